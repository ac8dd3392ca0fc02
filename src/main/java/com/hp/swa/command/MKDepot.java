package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.util.Log;
import com.hp.swa.util.SWAProperties;

import java.io.File;

/**
 * swamkdepot will build the target depot.
 * <p>
 * This module runs the swmkdepot command to copy the analysed
 * software from the software cache into the target depot.
 */

public class MKDepot extends ShellModule implements IModule {

    public static final String MKDEPOT_CMD = 
	Environment.swaHome + "/lbin/swmkdepot";
    private File           analysisFile = null;
    private String         targetDepot  = null;
    private String         bundleName   = null;
    private String         cacheDir     = null;
    
    /**
     * Constructor.
     */
    
    public MKDepot() { }
    
	/**
	 * Setup the command-line options for the usage statement.
	 * 
	 * @param props	The properties object handling the command-line
	 *              arguments.
	 * @throws SWAException Error resulting from command-line issues.
	 */
	
	public void setup(SWAProperties props) 
	    throws SWAException {
	    props.allowOption("url", ANALYSIS);
		props.allowOption("string", TARGET_DEPOT);
		// "-t" is both the alias here and the flag used in the generated command line.
		props.setAlias("-t", TARGET_DEPOT); 
		props.allowOption("string", BUNDLE_NAME);
		props.allowOption("url", STAGE_DIR);

		return;
	}

    /**
     * Loads the default command-line arguments provided this 
     * command.
     * 
     * @param props	The properties object handling the command-line
     *              arguments.
     * @throws SWAException
     */
    
	public void loadDefaults(SWAProperties props) 
	    throws SWAException {
	    props.setProperty(ANALYSIS, ANALYSIS_DEF);		
		props.setProperty(BUNDLE_NAME, BUNDLE_NAME_DEF);
	}

    /**
     * Process the command-line arguments sent to this command.
     * 
     * @throws SWAException
     */
    
	public void processArguments() 
	    throws SWAException {
	    SWAProperties props = SWAProperties.getSWAProperties();
	    String        prop  = null;
	    
	    prop = props.getProperty(ANALYSIS);
	    // The analysis path has a default, so this is null only if that default was cleared.
	    if (prop != null)
		analysisFile = new File(prop);

	    if (analysisFile == null)
		throw new UsageException("Analysis not specified");

	    targetDepot = props.getProperty(TARGET_DEPOT);

	    if (targetDepot == null)
		throw new UsageException("Target depot not specified");
	    
	    bundleName  = props.getProperty(BUNDLE_NAME);
	    // There is no default for the stage directory in this module, so it must come from
	    // configuration or the command line.
	    cacheDir    = props.getProperty(STAGE_DIR);
	    
	    if (cacheDir == null)
		throw new UsageException("Software cache directory not specified");
		
	    return;
	}
    
	/**
	 * Builds the system package depot command.
	 * 
	 * @return the command and its arguments.
	 */
	
	public String[] getCommand() {
		Log.log(Log.INFO, "Copying Software into Target Depot");
		// The paths are passed as single arguments, not through a shell, so spaces are kept inside
		// each value.
		String[] fullCmd = {MKDEPOT_CMD,
							"-a", analysisFile.toString(),
							"-t", targetDepot,
							"-x", "cache_dir=" + cacheDir,
							"-x", "bundle_name=" + bundleName};
		
		return fullCmd;
	}
	
	/**
	 * Program entry point.
	 * 
	 * @param args program input.
	 */
	
	public static void main(String[] args) {
		ModuleHelper.execModule(args, new MKDepot());
	}
}
