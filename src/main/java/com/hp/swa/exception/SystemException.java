/*
 * General system failure with error code 1; ValidationException extends it and overrides the code.
 */
package com.hp.swa.exception;

/**
 * Exception to indicate system problems.
 */
public class SystemException extends SWAException {
   public final static int ERROR_CODE = 1;

   public SystemException(String message) {
      super(message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }

}
