package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.util.SWAProperties;

/**
 * swainstall will install the respective software to target hosts.
 * <p>
 * This module runs the swainstall command for the target depot.
 */

public class Install extends ShellModule implements IModule {

    /**
     * Built once when the class loads, from Environment.swaHome as it is at that moment.
     */
    public static final String INSTALL_CMD = 
	Environment.swaHome + "/bin/swainstall";

    private String         targetDepot   = null;
    
    /**
     * Constructor.
     */
    
    public Install() {
	    return;
	}
    
    /**
     * Setup the command-line options for the usage statement.
     * 
     * @param props	The properties object handling the command-line
     *              arguments.
     * @throws SWAException Error resulting from command-line issues.
     */
    
    public void setup(SWAProperties props) 
	    throws SWAException {
	    props.allowOption("string", TARGET_DEPOT);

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
		return;
	}
	
    /**
	 * Process the command-line arguments sent to this command.
	 * 
	 * @throws SWAException
	 */
	
	public void processArguments() 
	    throws SWAException {
	    SWAProperties props = SWAProperties.getSWAProperties();
	    
	    targetDepot   = props.getProperty(TARGET_DEPOT);
	    
	    // There is no default for the target depot, so it has to be given or the command is
	    // refused.
	    if (targetDepot == null)
		    throw new UsageException("Target depot not specified");

	return;
	}
	
    /**
     * Builds the system package installation command.
     * 
     * @return the command and its arguments.
     */
    
	public String[] getCommand() {
		// build command line
		String[] fullCmd = {INSTALL_CMD,
							"-t", targetDepot};
		return fullCmd;
	}
	
	/**
	 * Program entry point.
	 * 
	 * @param args program input.
	 */
	
	public static void main(String[] args) {
		ModuleHelper.execModule(args, new Install());
	}
}
