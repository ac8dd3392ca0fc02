package com.hp.swa.util;

import com.hp.swa.exception.ConflictingOptionException;
import com.hp.swa.exception.IllegalOptionException;
import com.hp.swa.exception.InvalidArgumentException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The purpose of this class is to act as a container for all of the
 * global options.  Values are kept in a stack of Properties levels,
 * where each new level falls back on the previous one.  Options are
 * looked up through their aliases, and references of the form ${name}
 * within a value are replaced by the value of the named option.
 */
public class SWAProperties {
    /**
     * This is the single shared instance created lazily by getSWAProperties; the constructor is
     * private.
     */
    private static SWAProperties ref = null;
    /**
     * Limits how far ${name} references are followed; because the depth is decremented before it
     * is checked, at most nine levels resolve before an exception is thrown.
     */
    private static final int MAXDEPTH = 10;
    // aliases (option, realname)
    Hashtable aliases;
    // properties
    Properties topLevel;
    /**
     * Levels in push order; the last element is always the same object as topLevel.
     */
    List propertiesList;
    // ( realname, OptionType )
    // this list is used to store the allowed options from the command line.
    Hashtable optionTypes;
    // ( name, optionType ) names and types of argument types
    static Hashtable typeNames;
    // list of conflicting options
    List conflictLists;
    /**
     * Names of options allowed with the "majormode", kept in the order they were allowed.
     */
    List majormodes;

    private SWAProperties( ) {
        clear();
    }

    /**
     * Resets every table and leaves a single empty level. typeNames is static but is still rebuilt
     * here, so types added through addType before this call are lost.
     */
    public void clear()  {
        aliases = new Hashtable();
        optionTypes = new Hashtable();
        typeNames = new Hashtable();
        conflictLists = new Vector();
        propertiesList = new Vector();
        majormodes = new Vector();

        topLevel = new Properties();
        // The first level has no defaults; every later level falls back on the one below it.
        propertiesList.add(topLevel);

        // list the allowable option types
        addType(
            new OptionType("optArgument", false, true, true));
        addType(
            new OptionType("optList", true, true, true));
        addType(
            new OptionType("flag", false, true, false));
        addType(
            new OptionType("majormode", false, false, false));
        addType(
            new OptionType("argument", false, false, false));
        addType(
            new OptionType("string", false, false, false));
        addType(
            new OptionType("list", true, false, false));
        addType(
            new OptionType("url", false, false, false));
        addType(
            new OptionType("int", false, false, false));
        addType(
            new OptionType("vector", true, false, false));
    }
    public static synchronized SWAProperties getSWAProperties() {
        if (ref == null) {
            ref = new SWAProperties();
        }
        return ref;
    }


    /**
     * Push a new properties level onto the stack.  The new level uses the
     * current top level as its defaults and becomes the new top level.
     */
    public void addLevel() {
        // Lookups on the new level fall through to the old top level, so values already set stay
        // visible until they are overridden.
        Properties newProp = new Properties(topLevel);
        propertiesList.add(newProp);
        topLevel = newProp;
    }

    /**
     *   set the option names that might be used.
     *   @param alias the argument seen on the command line
     *   @param realname the name that the argument should
     *          use for returning the property.
     */
    public void setAlias( String alias, String realname )
        throws com.hp.swa.exception.SWAException {
        aliases.put( alias, realname );
        // The real name is registered as an alias of itself, so both names resolve to the same
        // key.
        aliases.put( realname, realname );
	// A value already stored under the alias key is copied to the real name, so it is not lost
	// when the alias starts resolving to the real name.
	if(topLevel.getProperty(alias) != null) {
	    setProperty(realname, topLevel.getProperty(alias));
	}
    }
    /**
     *   get the real name registered for an alias.
     *   @param source an argument seen on the command line
     *   @return the real name, or null if it is not in the list.
     */
    public String getAlias ( String source) {
        return (String)aliases.get(source);
    }


    /**
     *   add another option to the list of allowed options.
     *   @param type  the type of option (included in typeNames)
     *   @param optionName the argument seen on the command line and
     *           used for querying the current class for the value.
     */
    public void allowOption(String type, String optionName)
        throws com.hp.swa.exception.SWAException {

        OptionType definedType;

        // ensure that the type is known, and report when optionName was
        // previously defined with a different type.
        if(! typeNames.containsKey( type ))
            throw new IllegalOptionException( optionName, type );

        // Redefining an option with another type is only logged; the new type still replaces the
        // old one below.
        if(aliases.containsKey( optionName )) {
            definedType = getType ( getAlias( optionName ));
            // An alias of a real name that has no type yet has nothing to compare.
            if(definedType != null && !type.equals(definedType.name())) {
                Log.log(Log.WARN, "Internal Problem, ["
                        + optionName
                        + "] has previously been defined.  "
                        + "Previous option type is: "
                        + definedType.name()
                        + "; Current option type is: "
                        + type
                        + ""
                );
            }
        }

        // The type is recorded before the alias is set.
        optionTypes.put(optionName, typeNames.get(type) );

        // set the alias
        setAlias(optionName, optionName);

        // if the option is a majormode, retain a list of defined options.
        if(type.equals("majormode")) {
            majormodes.add(optionName);
        }
    }

    public void addOptions(String type, String optionName)
        throws com.hp.swa.exception.SWAException{
        allowOption(type, optionName);
    }


    /**
     *  add a new option type to the typeNames pool.  This must be done
     *  before any options are defined.
     */
    public static void addType ( OptionType opt ) {
        // Type names are unique keys, so adding a type with an existing name replaces the earlier
        // one.
        typeNames.put( opt.name(), opt);
    }

    /**
     *   get the option type of the real name behind an alias.
     *   @param optionName argument seen on the command line of the
     *                     corresponding option.
     *   @return the option type, or null if the alias is unknown.
     */
    public OptionType getType( String optionName ) {
        String temp = (String)aliases.get(optionName);
        if(temp != null)
            return (OptionType)optionTypes.get(temp);
        else
            return null;
    }


    /**
     *  Identify if a given option may be used as a valid command line
     *  option.  That is, if it has been added to the allowed list of
     *  options previously.
     *  @param optionName check this option against the preset lists.
     */
    public boolean isAllowed( String optionName ) {
        // Returns true only when the name resolves through aliases and the real name has a
        // registered type.
        if(aliases.get(optionName) == null)
            return false;
        String temp = (String)aliases.get(optionName);
        if(optionTypes.containsKey(temp) )
            return true;
        else
            return false;
    }


    /**
     *   check whether an option has a value set.
     *   @param optionName an argument seen on the command line
     *                     if it is found, look it up and return
     *                     a true/false depending on if it has a value set.
     */
    public boolean isDefined( String optionName ) throws UsageException {
        if(optionName == null)
            return false;

        if(aliases.containsKey(optionName)) {
            String temp = getAlias(optionName);
            // A value from any level counts, including ${name} references resolved through
            // getProperty.
            if(getProperty(temp) != null)
                return true;
            else 
                return false;
        } else {
            return false;
        }
    }

    public List getMajorModes () {
        return majormodes;
    }


    /**
     *   check whether an option is set directly in the top level,
     *   without falling back on the lower levels.
     *   @param optionName an argument seen on the command line
     */
    public boolean isTopDefined( String optionName ) {
        if(optionName == null)
            return false;

        if(aliases.containsKey(optionName)) {
            String temp = getAlias(optionName);
            // containsKey looks only at the top level's own entries and ignores its defaults,
            // unlike getProperty.
            if(topLevel.containsKey(temp))
                return true;
        }
        return false;
    }

    /**
     * get the the option as a boolean property.  The current implementation
     * uses the String return type for properties.  Default return value is
     * false.
     * @param optionName an argument seen on the command line
     *                     representing a flag-type option.
     */
    public boolean getPropertyAsBool( String optionName ) 
                                                    throws UsageException {
        String value = getProperty( optionName );
        // allow default case to be false
        if(  "true".equalsIgnoreCase(value) ||
                "yes".equalsIgnoreCase(value) ||
                    "1".equalsIgnoreCase(value) )
            return true;
        else
            return false;
    }
    /**
     * get the the option as a literal file reference.
     * @param optionName an argument see on the command line represting 
     *                   a reference to an file name
     */
    public File getPropertyAsFile( String optionName )
        throws UsageException {
        // retrieve the optionName
        String value = getProperty( optionName );
        // throw an exception if it is null
        if (value == null)
            throw new UsageException("Argument "
                    + optionName
                    + " not specified.");
        // instantiate the file.
        File res = new File ( value );
        // A relative path is resolved against the current working directory at the time of the
        // call.
        return res.getAbsoluteFile();
    }

    /**
     * get the the option as a list of file references.  This routine will
     * return a list of absolute Files based on return value of the
     * getList function.
     * @param optionName an argument see on the command line represting 
     *                   a reference to an file name
     * @see com.hp.swa.util.SWAProperties#getList( String )
     */
    public List getFileList( String optionName ) 
                                throws UsageException{

        List values = getList ( optionName );
        List files = new LinkedList();
        // Null is returned, not an empty list, when the option is unset or set to "null" or "nil".
        if ( values == null ) // nothing set.
            return null;

        Iterator iter = values.iterator();

        while ( iter.hasNext()) {
            String filename = (String)iter.next();
            File file = new File (filename);
            files.add(file.getAbsoluteFile());
        }
        return files;
    }


    /**
     *   get the property for an option.
     *   @param optionName an argument seen on the command line
     */
    public String getProperty( String optionName ) 
                                          throws UsageException {
        String value = getPropertyRecurse(optionName, MAXDEPTH);
        Log.log(Log.DEBUG, "In getProperty, " + optionName 
                                                + " = " + value);
        return value;
    }


    private String getPropertyRecurse( String optionName, int currentDepth ) 
                                                    throws UsageException {
        // A top-level call with MAXDEPTH 10 starts at depth 9, and each nested ${name} uses one
        // more level until depth reaches 0.
        int depth = currentDepth - 1;
        if(depth < 1) {
            throw new UsageException(optionName 
                            + " appears to be defined recursively.");
        }
        if(aliases.get( optionName ) == null) {
            Log.log(Log.NOTE,
                        optionName + " is not set.");
            return null;
        }
        String tempOpt = (String) aliases.get( optionName );

        // \w* also matches an empty name, so "${}" looks up the empty string as an option name.
        String regex = "\\$\\{(\\w*)\\}";
        Pattern pattern = Pattern.compile(regex);

        // get the main property
        String currentString = 
            topLevel.getProperty( tempOpt );

        boolean matches = true;
        // did we get no data?
        if(currentString == null)
            matches = false;
            
        while( matches ) {
            Matcher matcher = pattern.matcher(currentString);
            matches = matcher.find();
            if( matches ) {

                String varName = matcher.group(1);
                String replaceVal =
                    getPropertyRecurse( varName, depth);

                if( replaceVal == null ) {
                    Log.log(Log.WARN,
                            "Variable "
                            + varName 
                            + " Undefined");
                    // An undefined variable is replaced with an empty string so the loop can
                    // continue; "a${x}b" with x unset becomes "ab".
                    replaceVal = "";
                }
                // this replaces the first occurance of the variable
                // wifh replaceVal, and stores that in 
                // currentString
                currentString = currentString.replaceFirst(regex, Matcher.quoteReplacement(replaceVal));
            }
        }

        return currentString;
    }


    /**
     *   get the property for an option as a list.
     *   @param optionName an argument seen on the command line
     */
    public List getList( String optionName ) throws UsageException {
        if( aliases.get( optionName ) == null ) {
            // Returns null when the option is unknown, when its value is the literal "null" or
            // "nil", or when it has no value.
            return null;
        } else if( "null".equals(getProperty( optionName ))
          || "nil".equals(getProperty(optionName)) ) {
            return null;
        }

        if( ! isDefined(optionName ))
           return null;

        // Splitting is on whitespace only, so "a b  c" gives [a, b, c] and file names with spaces
        // are split.
        StringTokenizer st =
            new StringTokenizer( getProperty(optionName) );
        List list = new LinkedList();
        while(st.hasMoreElements() ) {
            String temp = st.nextToken();
            list.add( temp );
        }
        return list;
    }


    /**
     *   define a set of conflicting Options
     */
    public void addConflict( List names ) {
        // The list is stored as given, so later changes to it affect conflict checks.
        conflictLists.add( names );
    }

    /**
     *   define a set of conflicting Options
     */
    public void addConflict( String[] names ) {
        List tempvec = new LinkedList( Arrays.asList( names ));
        addConflict( tempvec );
    }


    /**
     *   get the conflict sets for a given option name
     */
    public Vector getConflicts( String optionName ) 
        throws InvalidArgumentException {
        Iterator   i;

        Vector returnConfs = new Vector();
        // for each list of conflicting strings
        i = conflictLists.iterator();
        while(i.hasNext()) {
            // for each conflict list
            List tempList = ( List ) i.next();
            Iterator j = tempList.iterator();
            // for each item in the conflict list
            while(j.hasNext()) {
                String possibleOption = ( String ) j.next();
                // check if the item was previously defined as an alias,
                // if it's not, then we have a problem with making it
                // self consistant, as they might make an alias
                // a conflict
                if(! possibleOption.equals(getAlias(possibleOption)))
                    throw new InvalidArgumentException(possibleOption);
            }

            // if the tempList includes the optionName we're looking for,
            // add it to the list of conflicting strings
            if(tempList.contains(getAlias(optionName)))
                returnConfs.add( tempList );
        }
        return returnConfs;
    }


    /**
     *  Search the conflict lists for one that has more than one option
     *  set.  If such a list is found, return the options of it that are
     *  set and terminate.  If no conflicts are found, return an empty list.
     *
     *  @returns an empty list if there are no conflicts, or a list with 
     *     at least 2 items present.
     */
    public List getConflictList() throws UsageException {
        Iterator   list, entry;

        // iterate through each of the conflict lists
        list = conflictLists.iterator();
        while(list.hasNext()) {
            // define a working list and counter.
            int count = 0;
            List tempList = ( List ) list.next();
            List list2 = new LinkedList();

            // iterate through each entry in the list, and retrieve properties
            // for each of them.
            entry = tempList.iterator();
            while(entry.hasNext()) {
                String tempEntry = ( String ) entry.next();

                // for each value that is set, add it to the list,
                // and increment the count.
                if ( getProperty( tempEntry ) != null ) {
                    count++;
                    list2.add( tempEntry );
                }
            }

            // if we found more than one property defined in theline,
            // return that list.
            if( count > 1 ) {
                return list2;
            }
        }
        // default return value if there are NO conflicts
        List list2 = new LinkedList();
        return list2;
    }


    /**
     *   clear all previous entries in properties files, except for the
     *   top level.
     */
    private void clearPreviousSettings( List optionNames ) {
        Iterator i, j;
        Properties tempProp;
        String oldVal;
        String checkOption;
        String option;
        int checkSize = propertiesList.size();
        int count = 0;

        // for each of the properties on the stack, except for the last one
        i = propertiesList.iterator();
        while(i.hasNext()) {
            tempProp = (Properties) i.next();
            // The last element is the top level and is skipped, so only the levels under it lose
            // the conflicting options.
            if(count < checkSize - 1) {
                count++;
                // for each of the options to initialize
                j = optionNames.iterator();
                while(j.hasNext()) {
                    option = (String) j.next();
                    // An option without an alias gives a null key here, and Properties rejects
                    // null keys.
                    checkOption = (String) aliases.get( option );

                    oldVal = tempProp.getProperty( checkOption);
                    Log.log(Log.DEBUG, "Removing previous setting ("
                     + oldVal
                     + ") for option "
                     + option
                     + " (aka "
                     + checkOption
                     + ")");

                    if(tempProp.containsKey( checkOption ))
                        tempProp.remove( checkOption );
                }

            }
        }

    }


    /**
     *   load the settings of a properties file as a new level.
     */
    public void loadFile( String fileName )
        throws com.hp.swa.exception.SWAException, IOException{

        Log.log(Log.VERBOSE,
                "Loading options from " + fileName);

        Properties tempKeys = new Properties();
        FileInputStream in = new FileInputStream( fileName);
        try {
            tempKeys.load( in );
        } finally {
            in.close();
        }
        loadProperties( tempKeys );
    }

    public void loadProperties( Properties loadProps)
            throws com.hp.swa.exception.SWAException{

        Iterator i;
        // The file's values go into a new level on top, so they override earlier levels;
        // conflicting options are then removed from the lower levels.
        addLevel();
        String temp;
        String optName;

        // Remove conflicting or previous values, then set the new ones
        Enumeration e = loadProps.propertyNames();
        while(e.hasMoreElements()) {
            temp = (String)e.nextElement();

            // Keys that are not registered aliases are dropped without notice.
            if(aliases.containsKey( temp ) ) {
                optName = ( String ) aliases.get( temp );
                // find the conflict sets
                List confSet = getConflicts( optName );

                // for each of the items in the conflict list
                i = confSet.iterator();
                while(i.hasNext()) {
                    clearPreviousSettings(( List ) i.next());
                }
                // set the new property
                topLevel.setProperty( optName, loadProps.getProperty(temp) );
            }
        }

        List list = getConflictList();
        // A set of two or more conflicting options that are all still defined causes an exception
        // after the whole file has been applied.
        if(list.size() > 1)
            throw new ConflictingOptionException(list.toString());
    }


    /**
     * Set the property to be returned by the option name.  If a previous
     * value has been defined, that value is set to be overridden by the
     * properties definition.
     * @param option the option to set.
     * @param value the new value of the option.
     */
    public void setProperty( String option, String value)
        throws com.hp.swa.exception.SWAException{
        Log.log(Log.DEBUG,
                "Setting " + option + " to " + value);

        // clear a null option
        if (option == null)
            return;

        // set up internal parameters
        String realname;
        // test if the option is an alias
        // if it is, get the real name we're recording stuff under
        if( aliases.containsKey( option) ) {
            realname = ( String ) aliases.get( option );

        } else {
            Log.log(Log.DEBUG,    "option "
                            + option
                            + " missing from aliases list when setting it to "
                            + value);
            // An unregistered option is stored under its own name; getProperty still returns null
            // for it until it is made an alias.
            realname = option;
        }

        // positively record what's being done.
        Log.log(Log.DEBUG, "Setting " +
                option +
                "=" +
                value
                );

        // Conflicting options are removed from lower levels before the new value is set, so this
        // one takes precedence over anything set earlier in a lower level.
        handleConflicts(realname);

        // do the work
        if( value == null )
            topLevel.remove( realname );
        else
            topLevel.setProperty( realname, value );
    }

    private void handleConflicts (String realname)
            throws com.hp.swa.exception.SWAException
    {
        // find the conflict sets
        Vector confSet = getConflicts( realname );


        // for each of the items in the conflict list
        Iterator i = confSet.iterator();
        while(i.hasNext()) {
            clearPreviousSettings(( List ) i.next());
        }

    }

    /**
     * Attempt to add/override the prior definitions of the option with
     * a value retrieved from the system properties.
     * @param option the name of the system property and of the option.
     */
    public void setProperty( String option )
        throws com.hp.swa.exception.SWAException{
        // this method wont fail when the option isn't defined.
        String value = System.getProperty( option );
        Log.log(Log.DEBUG,
                "Retrieving option " + option + "=" + value +
                " from system environment.");

        // An unset system property gives null, which removes the top-level value.
        setProperty( option, value );
    }

    public String toString( ) {
        String returnString = "";

        returnString = returnString + "aliases = " + aliases + "\n\n"
            + "topLevel = " + topLevel + "\n\n"
            + "properties = " + propertiesList + "\n\n";

        return returnString;
    }

}
