// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.data;

/**
 * What a cache holds, for the debug log.
 */
public class CBODiagnosis {
    private String text;

    public CBODiagnosis(String text) {
        this.text = text;
    }

    public String getTextAsString() {
        return text;
    }
}
