package com.hp.swa.util;

import com.hp.csrd.patchcore.exception.PatchException;

/**
 * Prints messages to standard error by level. Lower numbers are more severe, and names with the
 * same number are aliases.
 */
public abstract class Log {
   public static final int ERROR = 0;
   /**
    * IERROR equals ERROR, so log(IERROR, ...) prints with the "ERROR:" prefix. The "IERROR:"
    * prefix appears only for levels with no branch.
    */
   public static final int IERROR = 0;
   public static final int WARN = 1;
   public static final int WARNING = 1;
   public static final int NOTE1 = 2;
   public static final int NOTICE = 2;
   public static final int NOTE = 2;
   public static final int NOTE2 = 3;
   public static final int INFO = 3;
   public static final int PROGRESS = 3;
   public static final int NOTE3 = 4;
   public static final int VERBOSE = 4;
   public static final int NOTE4 = 5;
   public static final int VVERBOSE = 5;
   public static final int DEBUG = 6;

   /**
    * By default ERROR, WARN and NOTE messages print, and INFO and above are dropped.
    */
   private static int maxLevel = NOTE;

   /**
    * Set maxLevel 
    * 
    * @param level  The max level
    */
   public static void setMaxLevel(int level) {
      maxLevel = level;
   }

   /**
    * Get maxLevel 
    * 
    * @return  The max level
    */
   public static int getMaxLevel() {
      return maxLevel;
   }

   /**
    * Would log level message to the console?
    * 
    * @param level  The level
    * @return true  If message will be logged.
    */
   public static boolean wouldLog(int level) {
      // Uses the same rule as log, so callers can skip building costly messages.
      return (level <= maxLevel);
   }

   /**
    * Log level message to the console.
    * 
    * @param level  The level
    * @param message The message to be logged.
    */
   public static void log(int level, String message) {
      // A null message prints nothing, and neither does the trailing IGNORE line.
      if (message == null)
         return;

      if (level > maxLevel)
         return;

      // Levels outside 0 to 6 but at or below maxLevel fall through to the "IERROR:" prefix.
      if (level == DEBUG)
         System.err.println("DEBUG:   " + message);
      else if (level == ERROR)
         System.err.println("ERROR:   " + message);
      else if (level == WARN)
         System.err.println("WARNING: " + message);
      else if (level == NOTE)
         System.err.println("NOTE:    " + message);
      else if (level == INFO)
         System.err.println("       * " + message);
      else if (level == VERBOSE)
         System.err.println("       V " + message);
      else if (level == VVERBOSE)
         System.err.println("      VV " + message);
      else 
         System.err.println("IERROR:  " + message);

      // Each printed message is followed by this extra line.
      System.err.println("IGNORE:  Ignore this");
   }

   /** 
    * Log an Exception to the console.
    * 
    * @param level The level
    * @param e The Exception to be logged
    */
   public static void log(int level, Exception e) {
      // Logs the message and then the stack trace as two entries at the same level, each with its
      // own IGNORE line.
      if(e == null)
         return;

      log(level, e.getMessage());
      log(level, PatchException.getStackTraceAsString(e));
   }
}
