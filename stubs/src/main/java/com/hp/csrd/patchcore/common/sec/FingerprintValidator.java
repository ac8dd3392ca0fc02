// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.sec;

import com.hp.csrd.patchcore.exception.PatchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FingerprintValidator {
    /**
     * True when the file's digest of the fingerprint's type is the fingerprint's value.
     */
    public static boolean isValid(Fingerprint fp, File file) throws PatchException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(fp.getType());
        } catch (NoSuchAlgorithmException e) {
            throw new PatchException(PatchException.BUSINESS, "Unknown fingerprint type " + fp.getType() + ".");
        }
        byte[] buf = new byte[4096];
        try {
            InputStream in = new FileInputStream(file);
            try {
                for (int n = in.read(buf); n > 0; n = in.read(buf))
                    md.update(buf, 0, n);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PatchException(PatchException.SYSTEM, "Failed to read " + file + ": " + e.getMessage());
        }
        StringBuffer hex = new StringBuffer();
        byte[] digest = md.digest();
        for (int i = 0; i < digest.length; i++)
            hex.append(String.format("%02x", digest[i]));
        return hex.toString().equalsIgnoreCase(fp.getValue());
    }
}
