/*
 * SystemException subtype that reports code 14 instead of 1, so a catch of SystemException also
 * catches it.
 */
package com.hp.swa.exception;

public class ValidationException extends SystemException {
   public final static int ERROR_CODE = 14;

   public ValidationException(String message) {
      super(message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
