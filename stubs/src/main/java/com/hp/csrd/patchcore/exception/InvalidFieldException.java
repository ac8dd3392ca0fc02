// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.exception;

/**
 * A field of the input holds a value that can't be used; the resource names the field.
 */
public class InvalidFieldException extends PatchException {
    private String resource;
    private String value;

    public InvalidFieldException(String message, String resource, String value) {
        super(BUSINESS, message);
        this.resource = resource;
        this.value = value;
    }

    public String getResource() {
        return resource;
    }

    public String getValue() {
        return value;
    }
}
