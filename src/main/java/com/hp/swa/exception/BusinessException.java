package com.hp.swa.exception;

/**
 * Exception to indicate business rule violations.
 */
public class BusinessException extends SWAException {
   /**
    * Returned by getErrorCode so callers can tell a business rule violation apart from other
    * failures.
    */
   public final static int ERROR_CODE = 5;

   public BusinessException(String message) {
      super(message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
