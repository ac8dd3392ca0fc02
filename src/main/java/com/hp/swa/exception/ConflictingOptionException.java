/*
 * Reports that mutually exclusive options were set together, appending their names to a fixed
 * message; error code 11.
 */
package com.hp.swa.exception;

public class ConflictingOptionException extends SWAException {
   public final static int ERROR_CODE = 11;

   public ConflictingOptionException(String desc) {
      super("Option Conflict Error: Only one of the following Options may be set at a time:" + desc);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
