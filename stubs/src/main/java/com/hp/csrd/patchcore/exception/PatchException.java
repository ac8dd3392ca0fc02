// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A failure of the patch library. Its type is "business" for a fault in the data given to it, and
 * "system" for one of the library or its surroundings.
 */
public class PatchException extends Exception {
    public static final String BUSINESS = "business";
    public static final String SYSTEM = "system";

    private String type;

    public PatchException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static String getStackTraceAsString(Exception e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
