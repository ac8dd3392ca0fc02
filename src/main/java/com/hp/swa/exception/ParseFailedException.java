/*
 * Reports parse failures with error code 17. The URL and File constructors build "Failed to parse:
 * <source> Message: <detail>", with the source rendered by string concatenation, so a null source
 * prints as "null".
 */
package com.hp.swa.exception;

import java.io.File;
import java.net.URL;

/**
 * Exception to indicate parsing problems.
 */
public class ParseFailedException extends SWAException {
   public final static int ERROR_CODE = 17;

   public ParseFailedException(String message) {
      super(message);
   }

   public ParseFailedException(URL url, String message) {
       super("Failed to parse: " + url + " Message: " + message);
   }

   public ParseFailedException(File file, String message) {
       super("Failed to parse: " + file + " Message: " + message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }
}
