package com.hp.swa.exception;

/**
 * Options were provided, but one or more of them wasn't a legal option in this context. 
 */
public class IllegalOptionException extends SWAException {
   /**
    * Error code for an option that exists but is not legal in the current context.
    */
   public final static int ERROR_CODE = 19;

   public IllegalOptionException(String option, String type) {
      // Each inserted part carries an extra leading space, so the text shows two spaces before
      // option and before type.
      super("The following is an illegal option: " + " "
            + option + "\n because the following type is illegal: " + " "
            + type);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
