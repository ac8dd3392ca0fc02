/*
 * Reports read failures with error code 4 and offers static checks that throw it before a caller
 * opens input. validateReadableFile tests in a fixed order (null, existence, directory,
 * readability, plain file), so the message names the first condition that fails.
 * validateReadableFiles runs the same check on each list element in order and stops at the first
 * failure.
 */
package com.hp.swa.exception;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Exception to indicate read problems.
 */
public class ReadFailedException extends SWAException {
   public final static int ERROR_CODE = 4;

   public ReadFailedException(String message) {
      super(message);
   }

   public ReadFailedException(URL url, String message) {
       super("Failed to read: " + url + " Message: " + message);
   }

   public ReadFailedException(File file, String message) {
       super("Failed to read: " + file + " Message: " + message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }

   /**
    * Every message starts with desc; for example, desc "input" and a missing /tmp/a give "input:
    * /tmp/a does not exist."
    */
   public static void validateReadableFile(String desc, File file) 
      throws ReadFailedException
   {                                                                  
      if (file == null) {                                             
         throw new ReadFailedException(desc + ": not specified.");
      }

      if (!file.exists()) {                                                  
         throw new ReadFailedException(desc + ": " + file + " does not exist.");
      }
                                                                        
      // Tested ahead of canRead so that a directory gets its own message instead of a readability
      // one.
      if (file.isDirectory())                                      
         throw new ReadFailedException(desc + ": " + file + " is a directory.");
                                                            
      if (!file.canRead())                                        
         throw new ReadFailedException(desc + ": " + file + " cannot read.");
                                           
      // Catches entries that exist and are readable but are neither a directory nor a plain file,
      // such as special files.
      if (!file.isFile())                                             
          throw new ReadFailedException(desc + ": " + file + " is not a normal file.");
   }                                                
                               
   public static void validateReadableFiles(String desc, List files) 
      throws ReadFailedException
   {                                          
      // A null list fails, but an empty list passes because the loop has nothing to check.
      if (files == null) {
         throw new ReadFailedException(desc + ": not specified.");
      }

      for (Iterator i = files.iterator(); i.hasNext(); ) {
         // Elements must be File instances, or the cast throws ClassCastException; a null element
         // is reported as "not specified".
         File file = (File) i.next();
         validateReadableFile(desc, file);
      }
   }
}
