package com.hp.swa.exception;

/**
 * A required argument was missing for the option
 *
 */
public class RequiredArgumentException extends SWAException {
   /**
    * Error code for an option given without the argument it needs.
    */
   public final static int ERROR_CODE = 13;

   public RequiredArgumentException(String desc) {
      // desc is the option name, and a full stop is appended.
      super("The following option requires an argument: " + desc + ".");
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
