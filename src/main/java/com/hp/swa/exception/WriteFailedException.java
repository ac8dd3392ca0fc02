package com.hp.swa.exception;

import java.io.File;

/**
 * Exception to indicate write problems.
 */
public class WriteFailedException extends SWAException {
   public final static int ERROR_CODE = 3;

   public WriteFailedException(String message) {
      super(message);
   }

   public WriteFailedException(File file, String message) {
       super("Write failed: " + file + " Message: " + message);
   }

   public int getErrorCode() {
      return ERROR_CODE;
   }

   /**
    * The file need not exist. If it does exist, it must be a writable non-directory. In either
    * case the nearest existing ancestor must be writable.
    */
   public static void validateWritableFile(String desc, File file) 
      throws WriteFailedException
   {
      if (file == null) {                                             
         throw new WriteFailedException(desc + ": not specified.");
      }

      if (file.exists()) {                                                  
         if (file.isDirectory())                                      
            throw new WriteFailedException(desc + ": " 
                  + file + " is a directory.");
                                                            
         if (!file.canWrite())                                        
            throw new WriteFailedException(desc + ": " 
                  + file + " cannot write.");
      }

      /*
       * The closest existing parent directory of this file must be
       * writable for SWA to be able to write the file.
       */
      File dir = file.getAbsoluteFile().getParentFile();
      // Climbs to the first ancestor that exists. For a/b/c.txt where only a exists, it stops at
      // a.
      while ((dir != null) && (!dir.exists())) {
         dir = dir.getParentFile();
      }
      // A bare relative name like "out.txt" is taken in the working directory.
      if ((dir == null) || (!dir.canWrite())) {
         throw new WriteFailedException(desc + ": " 
               + file + " cannot write.");
      }
   }
}
