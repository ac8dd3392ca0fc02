/*
 * Reports an unknown command-line option by prefixing its text with a fixed sentence; error code
 * 12.
 */
package com.hp.swa.exception;

public class InvalidOptionException extends SWAException {
   public final static int ERROR_CODE = 12;

   public InvalidOptionException(String desc) {
      super( "The following is not a valid option: " + desc);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
