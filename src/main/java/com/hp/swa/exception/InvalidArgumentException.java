package com.hp.swa.exception;

/**
 * An argument to an option was invalid.
 */
public class InvalidArgumentException extends SWAException {
   /**
    * Error code for a bad argument given to an option.
    */
   public final static int ERROR_CODE = 7;

   public InvalidArgumentException(String desc) {
      // desc should name the option and the rejected value.
      super("Invalid Argument: " + desc);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
