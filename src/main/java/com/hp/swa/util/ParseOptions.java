/*
 * Turns command-line words into SWAProperties settings. On the first call after construction or
 * reset, parseCLI adds a property level and records a leading majormode word. It then appends the
 * words to a static list shared by all instances and walks it with processOption, which removes
 * each word it consumes. Words it cannot use stay for getUnprocessedOptions and are walked again
 * by the next parseCLI until reset. processExtendedOption handles the "name=value" text after -x,
 * and setOrAppendProperty joins repeated list options. Parsing ends by rejecting more than one
 * conflicting option.
 */
package com.hp.swa.util;

import com.hp.swa.exception.ConflictingOptionException;
import com.hp.swa.exception.InvalidArgumentException;
import com.hp.swa.exception.InvalidOptionException;
import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.RequiredArgumentException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ParseOptions {
   /**
    * Static, so leftovers from one parseCLI call persist across instances and are walked again by
    * later calls until reset clears them.
    */
   private static List unprocessed = new LinkedList();
   SWAProperties props = null;
   /**
    * Static; set true by the constructor and by reset, and cleared once parseCLI has added a level
    * and checked the first word.
    */
   static boolean levelNeeded;


   public ParseOptions(SWAProperties props) {
      this.props = props;
      levelNeeded = true;
   }

   public Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }

   /**
    * Parses the Command line options and adds a property level if necessary.
    * 
    * @param options  The list of options that need parsing
    */

   public synchronized void parseCLI(String[] options) throws SWAException {
      Log.log(Log.DEBUG,"parsing command line");
      // Replaces the instance given to the constructor with the shared one, which every later step
      // uses.
      props = SWAProperties.getSWAProperties();
      props.allowOption("argument", "-x");
      props.allowOption("argument", "-X");
      props.allowOption("flag", "-?");
      props.allowOption("flag", "printXoptionUsage");
      // Arrays.asList is fixed-size, so it is copied to allow removing the major-mode word.
      List optionList = new LinkedList(Arrays.asList(options));

   //what to do with the first option, which may be a major option like patch.
      if (levelNeeded == true) {
         props.addLevel();
         levelNeeded = false;

         if (options.length > 0) {    //first options needs to be dealt with specially
            OptionType type = props.getType(options[0]);

            // Only the first word must be a known option; later unknown words are left unprocessed
            // instead.
            if (type == null)
               throw new InvalidOptionException(options[0]);

            Log.log(Log.DEBUG, "First arg: " + options[0]);

            // E.g. for "patch -v" with patch typed majormode, this sets patch=true and
            // majormode=patch, and only "-v" is parsed further.
            if (type.name().equals("majormode")) {
               props.setProperty(options[0], "true");
               props.allowOption("string", "majormode");
               props.setProperty("majormode", options[0]);
               Log.log(Log.DEBUG, "majormode: " + options[0]);
               optionList.remove(0);
            }
         }
      }
      // Appended after any earlier leftovers, so the walk below retries those first.
      unprocessed.addAll(optionList);

      // processOption runs as the update step and consumes one or more words per call; the body
      // only logs what remains.
      for (ListIterator optionIter = unprocessed.listIterator(); optionIter.hasNext(); optionIter = processOption(optionIter)) {
         Log.log(Log.DEBUG,"Unprocessed options:" + unprocessed.toString());
      }

      List conflictingOptions = props.getConflictList();
      // Fails when the store reports two or more conflicting options set.
      if (conflictingOptions.size() > 1)
         throw new ConflictingOptionException(conflictingOptions.toString());

      Log.log(Log.DEBUG, "Finished parsing command line");
   }

   public void parseCLI() throws SWAException {
      parseCLI(new String[]{});
   }


   /**
    *Return the list of unprocessed Options.
    */

   public synchronized List getUnprocessedOptions() {
      return unprocessed;
   }

   /**
    * Process an individual option from the options list.
    */

   private ListIterator processOption(ListIterator optionIter) throws SWAException {
      props = SWAProperties.getSWAProperties();
      String currentOption = (String) optionIter.next();
      OptionType currentType;

      Log.log(Log.DEBUG,"current option:" + currentOption);

      // Both "-x" and its argument are removed first; if processExtendedOption returns false, "-x"
      // is reinserted before the argument and the cursor moves past it, leaving the pair
      // unprocessed. A trailing "-x" with nothing after it is simply dropped.
      if (currentOption.equals("-x")) {             //process "-x" option
         String argument = "";
         if (optionIter.hasNext()) {
            optionIter.remove();
            argument = (String) optionIter.next();
            Log.log(Log.DEBUG,"-x argument:" + argument);
            if (processExtendedOption(argument)) {
               optionIter.remove();            //only remove argument if the processing is ok.
            } else {
               optionIter.previous();
               optionIter.add("-x");
               optionIter.next();
            }
         } else {
            optionIter.remove();
         }

      } else {

         // "-X file" loads extra properties and removes both words; a trailing "-X" passes an
         // empty name, and the later remove then drops "-X" itself.
         if (currentOption.equals("-X")) {          // Process "-X" option
            String argument = "";
            if (optionIter.hasNext()) {
               optionIter.remove();
               argument = (String) optionIter.next();
               Log.log(Log.DEBUG,"-X argument:" + argument);
            }
            try {
               props.loadFile(argument);
               optionIter.remove();
            } catch(IOException e) {
               throw new ReadFailedException("Unusable extended option file:  " + argument);
            }

         } else {                    //process other options.
            currentType = props.getType(currentOption);
            // The unknown or not-yet-allowed option stays, and the next word is skipped too, so
            // "-foo bar" both remain unprocessed.
            if (currentType == null || !props.isAllowed(currentOption)) {     //don't know the type, or option not enabled
               if (optionIter.hasNext()) {
                  optionIter.next();
               }                          //the unknown option and the element after it are left unprocessed.
            } else {


               // The option word goes now; any argument it takes is removed separately below.
               optionIter.remove();
               
               // The next word is peeked with next/previous and consumed only if it doesn't start
               // with "-", though a lone "-" counts: "-o - -v" sets -o to "-", while "-o -v"
               // leaves -v alone.
               if (currentType.isOptional() == true) {
                  String argument = "--";     //its unlikely but we want to be sure not to blow away properties.
                  if (optionIter.hasNext()) {
                     argument = (String) optionIter.next();
                     optionIter.previous();
                     if (!argument.startsWith("-") || argument.equals("-")) {
                        optionIter.next();
                        optionIter.remove();
                        setOrAppendProperty(currentOption, argument, currentType);
                     }

                  }
                  // Flag-capable types also get "<alias>Flag"=true whether or not an argument was
                  // taken.
                  if (currentType.isFlag()) {
                     String flagName = props.getAlias(currentOption) + "Flag";
                     props.allowOption("flag", flagName);
                     props.setProperty(flagName, "true");
                  }
               } else {
                  // A plain flag is set true and takes no argument.
                  if (currentType.isFlag() && !currentType.isList()) {
                     props.setProperty(currentOption, "true");
                  } else {
                     String argument = "";
                     if (optionIter.hasNext()) {
                        argument = (String) optionIter.next();
                        optionIter.remove();
                     } else
                        throw new RequiredArgumentException(currentOption);

                     // The argument is already removed when this throws. E.g. "-d -v" fails for
                     // -d, unless the word is "-" or "-?" or printXoptionUsage is set.
                     if (argument.startsWith("-") && !argument.equals("-") && !argument.equals("-?") && props.getProperty("printXoptionUsage") == null)
                        throw new RequiredArgumentException(currentOption);
                     setOrAppendProperty(currentOption, argument, currentType);

                     if (currentType.isFlag()) {
                        String flagName = props.getAlias(currentOption) + "Flag";
                        props.allowOption("flag", flagName);
                        props.setProperty(flagName, "true");
                     }
                  }
               }
            }
         }
      }
      return optionIter;
   }


   private void setOrAppendProperty(String currentOption, String argument, OptionType type) throws SWAException {
      // List values accumulate: "a" then "b" becomes "a b" when isTopDefined is true for the
      // option; otherwise, and for non-list options, the new value replaces the old one.
      if (type.isList()) {     //append the list option to what it currently is.
         SWAProperties props = SWAProperties.getSWAProperties();
         String addArgument = argument;
         if (props.isTopDefined(currentOption))
            addArgument = props.getProperty(currentOption) + " " + addArgument;
         props.setProperty(currentOption, addArgument);
      } else
         props.setProperty(currentOption, argument);
   }

//-x option parsing.
   private boolean processExtendedOption(String argument) throws SWAException {
      // split drops trailing empty pieces, so "name=" yields one element and "k=v=" yields "k" and
      // "v".
      String[] optArray = argument.split("=");
      // "=" alone, or only "=" signs, splits into no element at all.
      String leftSide = (optArray.length > 0) ? optArray[0] : "";
      // Besides requesting usage output, this sets printXoptionUsage, which lets later
      // "-"-prefixed words serve as required arguments.
      if (leftSide.equals("-?")) {
         props.setProperty("-?", "true");
         props.setProperty("printXoptionUsage", "true");
         return true;
      }
      // One element means either a bare name or "name=", told apart by endsWith.
      if (optArray.length < 2) {
         OptionType currentType;
         Log.log(Log.DEBUG, "processing an extended argument of size 1");

         if (props.isAllowed(leftSide)) {
            currentType = props.getType(leftSide);
            // Optional flags get nameFlag=true plus a null value for "name="; list flags get only
            // nameFlag=true; other flags are set true directly.
            if (currentType.isFlag()) {      //maintains separate "Option" and "OptionFlag" properties.
               if (currentType.isOptional()) {
                  props.setProperty(leftSide + "Flag", "true");
                  if (argument.endsWith("="))
                     setOrAppendProperty(leftSide, null, currentType);
               } else if (currentType.isList()) {
                  props.setProperty(leftSide + "Flag", "true");
               } else {
                  props.setProperty(leftSide, "true");
               }
            } else {
               // A non-flag needs "=": "name=" stores null, while a bare name throws.
               if (argument.endsWith("="))
                  setOrAppendProperty(leftSide, null, currentType);
               else
                  throw new InvalidArgumentException(leftSide + " not set to any value.");
            }
            return true;
         }
      } else {
         // Pieces after the second are rejoined with "=", so "k=a=b" gives "a=b" and "k==b" gives
         // "=b".
         String rightSide = optArray[1];
         if (optArray.length >= 3)
            for (int i = 2; i < optArray.length; i++)
               rightSide += "=" + optArray[i];
         if (props.isAllowed(leftSide) && props.getType(leftSide) != null) {
            OptionType currentType = props.getType(leftSide);
            // A major mode can only come from the first word in parseCLI.
            if (currentType.name().equals("majormode"))
               throw new UsageException("Major mode " + leftSide + " cannot be set using -x.");

            if (currentType.isFlag()) {
               if (currentType.isOptional()) {
                  props.setProperty(leftSide + "Flag", "true");
                  setOrAppendProperty(leftSide, rightSide, currentType);
                  return true;
               } else {

                  // Only the exact strings "true" and "false" are accepted; "name=yes" throws.
                  if (!rightSide.equals("true") && !rightSide.equals("false"))
                     throw new InvalidArgumentException(rightSide + " for option:  " + leftSide);
                  props.setProperty(leftSide, rightSide);
                  return true;
               }
            } else {                                            //all other options get -x processed here.
               setOrAppendProperty(leftSide, rightSide, currentType);
               return true;
            }
         }
      }
      // Reached for a name that is not allowed or, with a value, has no type; the caller then
      // keeps "-x" and its argument unprocessed.
      return false;
   }

   /**
    * This static method sets levelNeeded to true, to create a new level,
    * and clears the unprocessed options.
    */
   public static void reset() {
      // Both fields are static, so this affects every ParseOptions instance.
      levelNeeded = true;
      unprocessed.clear();
   }

   /**
    * This static method takes a String, args and returns a URL by converting
    * the String, arg into a URL. 
    * 
    * @param arg  The String that is to be converted into a URL
    * @return url  The obtained URL
    */
   public static URL toURL(String arg)
      throws MalformedURLException  {

      if (arg == null) {
         return null;
      }

      URL url;

      try {
         // this will throw MalformedURLException if arg is of unknown protocol
         url = new URL(arg);
      } catch (MalformedURLException e) {
         // Text that new URL rejects, such as a plain path, is treated as a file; toURI makes it
         // absolute, so "data/a.xml" resolves against the working directory.
         File farg = new File(arg);
         url = farg.toURI().toURL();
      }

      return url;
   }
}
