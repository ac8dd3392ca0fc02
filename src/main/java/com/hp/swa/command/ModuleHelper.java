package com.hp.swa.command;

import com.hp.swa.exception.BusinessException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.util.Log;
import com.hp.swa.util.ParseOptions;
import com.hp.swa.util.SWAProperties;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class that provides some helper methods for the IModule classes of swa
 */
public class ModuleHelper {
    /**
     * Registers the options every module accepts, giving each a type ("string", "url", "flag") so
     * the parser knows how to read its value. "-v" is made a short form of verbose_flag.
     */
    public static void commonSetup(SWAProperties props) throws
            SWAException {
        props.allowOption("string", "HOME");
        props.allowOption("string", "PID");
        props.allowOption("url", "user_dir");
        props.allowOption("url", "stage_dir");
        props.allowOption("url", "spc_config");
        props.allowOption("url", "system_config");
        props.allowOption("url", "user_config");
        props.allowOption("string", "verbose");
        props.allowOption("flag", "verbose_flag");
        props.setAlias("-v", "verbose_flag");
    }

    /**
     * Sets the defaults shared by all modules. Values may use ${name} references to other
     * properties, so user_dir must stay defined for catalog, inventory and analysis to resolve.
     */
    public static void commonLoadDefaults(SWAProperties props) throws
            SWAException {
        // The one-argument form is given only a name; HOME and PID are referenced by later
        // defaults, so they are set before them.
        props.setProperty("HOME");
        props.setProperty("PID");
        props.setProperty("user_dir", "${HOME}/.swa");
        props.setProperty("stage_dir", "/var/opt/swa/stage");
        props.setProperty("catalog", "${user_dir}/cache/swa_catalog.xml");
        props.setProperty("inventory", "${user_dir}/cache/swa_inventory.xml");
        props.setProperty("analysis", "${user_dir}/cache/swa_analysis.xml");
        props.setProperty("spc_config", "/etc/opt/sec_mgmt/spc/config");
        props.setProperty("system_config",
                          "/etc/opt/swa/swa.conf");
        props.setProperty("user_config", "${HOME}/.swa/swa.conf");
    }

    /**
     * Maps the verbose option onto the log level: "0" to "5" set that level, and "D" in any case
     * sets 6, which shows the debug output logged at level 6. Any other value, including null,
     * leaves the level as it is.
     */
    public static void processArguments(SWAProperties props) throws
            SWAException {
        String verbose = props.getProperty("verbose");
        if ("0".equals(verbose)) {Log.setMaxLevel(0);}
        else if ("1".equals(verbose)) {Log.setMaxLevel(1);}
        else if ("2".equals(verbose)) {Log.setMaxLevel(2);}
        else if ("3".equals(verbose)) {Log.setMaxLevel(3);}
        else if ("4".equals(verbose)) {Log.setMaxLevel(4);}
        else if ("5".equals(verbose)) {Log.setMaxLevel(5);}
        else if ("D".equalsIgnoreCase(verbose)) {Log.setMaxLevel(Log.DEBUG);}

        // Applied after verbose, so -v sets level 5 and overrides any verbose value, including
        // "D".
        if ("true".equals(props.getProperty("verbose_flag"))) {
            Log.setMaxLevel(Log.VVERBOSE);
        }
    }

    /**
     * Defaults are loaded before options are allowed and the command line is parsed, so parsed
     * values replace the defaults. The shared calls come before the module's own, so a module can
     * override a shared setting.
     */
    public static void setArgs(SWAProperties props, String[] args,
                               IModule module) throws SWAException {

        commonLoadDefaults(props);
        module.loadDefaults(props);

        commonSetup(props);
        module.setup(props);

        ParseOptions parser = new ParseOptions(props);
        parser.parseCLI(args);
    }

    /**
     * Runs a module as a whole program and always ends the JVM with System.exit, so nothing after
     * this call runs. An SWAException exits with its own error code, any other exception exits
     * with 1, and success exits with the value returned by execute.
     */
    public static void execModule(String[] args, IModule module) {
        int res = 0;
        try {
            SWAProperties props = SWAProperties.getSWAProperties();
            setArgs(props, args, module);
            processArguments(props);
            // Level 6 is the debug level, so the full property set is logged only when verbose is
            // "D".
            Log.log(Log.DEBUG, "props = " + props);
            // Runs after options are processed and before the module executes.
            Environment.configPatchCoreEnv();
            res = module.execute();
        }
        catch (SWAException e) {
            Log.log(Log.ERROR, e.getMessage());
            System.exit(e.getErrorCode());
        }
        catch (Exception e) {
            Log.log(Log.ERROR, "Unexpected Internal Error.");
            Log.log(Log.DEBUG, e);
            System.exit(1);
        }
        System.exit(res);
    }

    /**
     * This method finds a given file using properties.
     * <p><br />
     * The location of the property is specified.
     *<ol><li>
     * If fileProp is null or of a size of zero then the location is
     * fileDefault which must be defined whether or not it is used.
     *</li><li>
     * If fileProp is the name of a property that is not present in props
     * then fileLoc is set to the value of fileDefault.
     *</li><li>
     * Otherwise the name of the value of the named property in for the value
     * of fileLoc.
     *</li><li>
     * If the locuname does not start with a '/' character then it is relative
     * to property directory dirProp. dirProp must be defined in props.
     *</li></ol>
     * <br />
     * For most files given by the property fileProp the use of defaults
     * should always be allowed.
     * <br />
     * The code for setting these properties should include lines such as:
     * <pre>
     *                 props.setProperty(Environment.SYSTEM_CONFIG,
     *                               Environment.SYSTEM_CONFIG_DEF);
     * </pre>
     * @param props This is the collection of properties used to store all properties
     * for all modules.
     * @param dirProp The name of the parent directory to be used if the property given in fileProp exists
     * but the value doesn't start with a '/' character.
     * @param fileProp The name of the property, the value of which is to be used as the name of the
     * file that is being found.  This can be null or "" to force the use of
     * fileDefault
     * @param fileDefault The default file location if fileProp is not defined in props or
     * if fileProp is null or empty "".
     * @return the absolute value descriped by props.
     * @throws SWAException
     */
    public static File getFileFromProps(SWAProperties props,
                             String dirProp,
                             String fileProp,
                             String fileDefault) throws SWAException {
        File res = null;
        String loc = fileDefault;
        if (fileProp != null && fileProp.length() > 0) {
            String prop = props.getProperty(fileProp);
            if (prop != null) {
                loc = prop;
            }
        }
        // fileDefault must not be null: when fileProp is null, empty or absent from props, trim is
        // called on fileDefault.
        loc = loc.trim();
        if (!loc.startsWith("/")) {
            // Only relative locations need dirProp; e.g. loc "cache/a.xml" with dirProp set to
            // "/home/u/.swa" gives "/home/u/.swa/cache/a.xml".
            File dir = new File(props.getProperty(dirProp));
            res = new File(dir, loc);
        }
        else {
            res = new File(loc);
        }
        return res;
    }

    /**
     * Given a URL or location of a file get that URL.
     * <p><br />
     * If the locuname is already a URL then return that URL.
     * Otherwise assume it is a file location on the file system.
     * If it does not start with a '/' character
     * then it is relative to property dirProp.
     * Otherwise it is absolute.
     *
     * @param props
     *            This is the collection of properties used to store all
     *            properties for all modules.
     * @param dirProp
     *            The name of the parent directory to be used if the property
     *            given in fileProp exists but the value doesn't start with a
     *            '/' character.
     * @param fileProp
     *            The name of the property, the value of which is to be used as
     *            the name of the file that is being found. This can be null or
     *            "" to force the use of fileDefault
     * @param fileDefault
     *            The default file location if fileProp is not defined in props
     *            or if fileProp is null or empty "".
     * @return the URL described by props.
     * @throws SWAException
     */
    public static URL getURLFromProps(SWAProperties props,
                                     String dirProp,
                                     String fileProp,
                                     String fileDefault) throws SWAException {
       URL res = null;
       String loc = fileDefault;
       if (fileProp != null && fileProp.length() > 0) {
           String prop = props.getProperty(fileProp);
           if (prop != null) {
               loc = prop;
           }
       }
       loc = loc.trim();
       try {
           res = new URL(loc);
       }
       catch (MalformedURLException e) {
           // This repeats the property lookup, so the same loc is resolved relative to dirProp
           // when it does not start with '/'.
           File file = getFileFromProps(props, dirProp, fileProp, fileDefault);
           try {
               res = file.toURI().toURL();
           }
           catch (MalformedURLException e1) {
                 throw new BusinessException(
                     "Failed to determine URL from " + loc);
           }
       }
        return res;
    }
}
