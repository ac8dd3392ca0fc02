// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.exception;

/**
 * A file or an object that was asked for is not there.
 */
public class ObjectNotLocatedException extends PatchException {
    public ObjectNotLocatedException(String message) {
        super(BUSINESS, message);
    }
}
