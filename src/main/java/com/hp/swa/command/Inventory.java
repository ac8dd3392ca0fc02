package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.util.Log;
import com.hp.swa.util.SWAProperties;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * swainv will inventory the respective targets
 * <p>
 * This module runs the inventory command for the listed hosts
 * and writes the result to the inventory file.
 */

public class Inventory extends ShellModule implements IModule {

    public static final String INV_CMD = 
	Environment.swaHome + "/bin/swainv";

    private List sources = null;
    private String inventoryFile = null;
    
    /**
     * Constructor.
     */
    
    public Inventory() { }

    /**
     * Setup the command-line options for the usage statement.
     * 
     * @param props	The properties object handling the command-line
     *              arguments.
     * @throws SWAException Error resulting from command-line issues.
     */
	
	public void setup(SWAProperties props) 
	    throws SWAException {
	    
	    // These option values are passed through as raw strings and appended after -x in
	    // getCommand.
	    props.allowOption("string", SSHOPTIONS);
		props.allowOption("string", OPTIONS);
		props.allowOption("list", SOURCE);
		// The alias lets "-h host" supply entries to SOURCE, which is the host_depot_list
		// property.
		props.setAlias("-h", SOURCE);
		props.allowOption("list", INVENTORY );
		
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
    
    public void loadDefaults(SWAProperties props) throws SWAException {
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

		sources = props.getList(SOURCE);

		String filename = null;
		
		filename = props.getProperty(INVENTORY);
		if (filename != null) {
		    inventoryFile = filename;
		    // An inventory filename is required. getCommand passes it to -N.
		    return;			
		}
		
		throw new UsageException("Inventory not specified");
	}
	
	/**
	 * Take in a command-line and determine which system
	 * call will collect the inventory from all of the machines
	 * in question.
	 * 
	 * @return System command invoked to perform the inventory.
	 */
	
	public String[] getCommand() 
	    throws SWAException {
	    Log.log(Log.INFO, "Gathering Inventory for Host(s)");
	    
	    SWAProperties props  = SWAProperties.getSWAProperties();
	    Vector collectArgs = new Vector();
	    
	    // The order is fixed: the flags and -N file come first, then -h pairs per host. The
	    // command name is inserted at index 0 after these arguments are built.
	    collectArgs.add("-q");
	    collectArgs.add("-N");
	    collectArgs.add(inventoryFile);

	    // A null source list adds no -h arguments at all.
	    if (sources != null) {
		// add the host or hosts to get inventory from
		for (Iterator it = sources.iterator(); it.hasNext(); ) {
		    String source = (String) it.next();  // set of hosts
		    collectArgs.add("-h");
		    collectArgs.add(source);
		}
	    }
	    
        // insert the command name into the final string array
	    collectArgs.insertElementAt(INV_CMD, 0); 
	    
	    if(props.getProperty(OPTIONS) != null)
		{
		  collectArgs.add("-x");
		  collectArgs.add("swlist_options=" + props.getProperty(OPTIONS));
		}
	    
	    if(props.getProperty(SSHOPTIONS) != null)
		{
		  collectArgs.add("-x");
		  collectArgs.add("ssh_options=" + props.getProperty(SSHOPTIONS));
		}
	    
		String[] fullCmd = new String[collectArgs.size()];
		int      count   = 0;
			
		for (Iterator it = collectArgs.iterator(); it.hasNext(); count++)
		    fullCmd[count] = (String) it.next();
		
		return fullCmd;
	}

	/**
	 * Program entry point.
	 * 
	 * @param args  program input.
	 */
	
	public static void main(String[] args) {
	    ModuleHelper.execModule(args, new Inventory());
	}
}
