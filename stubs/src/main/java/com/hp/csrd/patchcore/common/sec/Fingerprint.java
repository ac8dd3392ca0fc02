// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.sec;

/**
 * A digest of a file: the MessageDigest name (MD5, SHA-1, SHA-256) and its lowercase hex value.
 */
public class Fingerprint {
    private String type;
    private String value;

    public Fingerprint(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
