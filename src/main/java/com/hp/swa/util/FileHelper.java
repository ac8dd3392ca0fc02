/*
 * Makes sure a directory, or a file's parent directory, exists before anything is written there.
 * ensureParentDirectory takes the parent and hands it to ensureDirectory, which creates missing
 * levels with mkdirs and confirms the result is a directory. A null input or a non-directory path
 * raises UsageException, and a failed creation raises WriteFailedException.
 */
package com.hp.swa.util;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.WriteFailedException;

import java.io.File;

public class FileHelper {
   public static void ensureDirectory(String desc, File dir) 
      throws SWAException {
      if (dir == null)
         throw new UsageException(desc + " not specified.");
      if (!dir.exists()) {
         try {
            Log.log(Log.DEBUG, "Creating directory " + dir);
            dir.mkdirs();
         } catch (Exception e) {
            throw new WriteFailedException("Error creating " + desc + ": " 
                  + dir + " : " + e.getMessage() + ".");
         }
         // mkdirs signals failure by returning false rather than throwing, so existence is checked
         // again.
         if (!dir.exists())
            throw new WriteFailedException("Failed to create " + desc + ": " 
                  + dir + ".");
      }
      if (!dir.isDirectory())
         throw new UsageException(desc + ": " + dir + " is not a directory.");
   }

   public static void ensureParentDirectory(String desc, File file) 
      throws SWAException {
      if (file == null)
         throw new UsageException(desc + " not specified.");
      
      // A bare name such as "out.txt" has no parent, so this is null and ensureDirectory fails
      // with "not specified".
      File dir = file.getParentFile();
      ensureDirectory(desc, dir);
   }

}
