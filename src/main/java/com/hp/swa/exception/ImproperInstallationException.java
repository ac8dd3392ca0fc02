/*
 * Reports a broken installation with code 16; the reinstall request is appended with no separator,
 * so the caller's message supplies any trailing space.
 */
package com.hp.swa.exception;

/**
 * SWA was improperly installed.
 */
public class ImproperInstallationException extends SWAException {
   public final static int ERROR_CODE = 16;

   public ImproperInstallationException(String message) {
      super(message + "Please reinstall Software Assistant.");
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
