package com.hp.swa.exception;

/**
 * Exception to indicate an unrecognized item, such as a patch ID.
 */
public class UnrecognizedItemException extends SWAException {
   /**
    * Error code for an identifier, such as a patch ID, that matches nothing.
    */
   public final static int ERROR_CODE = 6;

   public UnrecognizedItemException(String item) {
      super("Unrecognized item: " + item);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
