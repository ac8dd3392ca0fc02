/*
 * Signals a usage problem, such as FileHelper's unspecified or non-directory path; error code 2.
 */
package com.hp.swa.exception;

/**
 * Exception to indicate USAGE problems
 */
public class UsageException extends SWAException {
   public final static int ERROR_CODE = 2;

   public UsageException(String message) {
      super(message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }

}
