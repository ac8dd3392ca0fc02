/*
 * Carries HTTPS authentication failures with error code 4, the same code ReadFailedException
 * returns; the URL form puts the URL before the detail message.
 */
package com.hp.swa.exception;

import java.net.URL;

/**
 * Exception to indicate https authentication failures.
 */
public class HTTPSAuthenticationException extends SWAException {
   public final static int ERROR_CODE = 4;

   public HTTPSAuthenticationException(String message) {
      super(message);
   }
   public HTTPSAuthenticationException(URL url, String message) {
       super("Failed to authenticate: " + url + " Message: " + message);
   }

   public int getErrorCode() {
       return ERROR_CODE;
   }
}
