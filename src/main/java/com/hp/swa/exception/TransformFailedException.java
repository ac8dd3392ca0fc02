/*
 * Reports a failed transform and names both the input file and the transform file in the message,
 * where a null file prints as "null"; error code 15.
 */
package com.hp.swa.exception;

import java.io.File;

/**
 * Exception to indicate error on transforming file
 */
public class TransformFailedException extends SWAException {
   public final static int ERROR_CODE = 15;

   public TransformFailedException(File inFile, File transFile) {
      super("Transform failed: input file " + inFile
            + " transform file "
            + transFile + ".");
   }
   public int getErrorCode() {
      return ERROR_CODE;
   }
}
