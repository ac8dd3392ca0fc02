package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.util.SWAProperties;

/**
 * The interface of modules.
 * <p>
 * This interface specifies the methods that every
 * command in the {@link com.hp.swa.command} 
 * package should provide to manage execution.
 */

public interface IModule {
  /**
   * swa version 1.0
   */
  public static final String SWA_VERSION = "1.0";  // SWA version
  // Below outlines the various variable and type names
  // used by the command line arguments and also by 
  // various configuration files.

  // Names of values usable in ${...} references
  public static final String USER_HOME  = "HOME";
  /**
   * Used in ${PID} references alongside HOME.
   */
  public static final String PID        = "PID";

  public static final String       FFS_DEF = "ftp://ftp.vendor.example";

  public static final String  VERBOSE       = "verbose";
  public static final String  VERBOSE_FLAG  = "verbose_flag";
  public static final String  VERBOSE_FLAG_ALIAS = "-v";

  public static final String  USER_DIR      = "user_dir";
  /**
   * Resolved through ${HOME}. CATALOG_DEF and the other cache paths depend on this through
   * ${user_dir}.
   */
  public static final String  USER_DIR_DEF  = "${HOME}/.swa";

  public static final String  STAGE_DIR = "stage_dir";      // local patch cache
  public static final String  STAGE_DIR_DEF = "/var/opt/swa/stage";

  public static final String  DOWNLOAD_CONTENTS_NAME = "download.contents";

  public static final String  CATALOG     = "catalog";    // patches and their info
  public static final String  CATALOG_DEF = "${user_dir}/cache/swa_catalog.xml";

  public static final String  INVENTORY     = "inventory";  // target system state
  public static final String  INVENTORY_DEF = "${user_dir}/cache/swa_inventory.xml";

  public static final String  ANALYSIS     = "analysis";   //  analysis results
  public static final String  ANALYSIS_DEF = "${user_dir}/cache/swa_analysis.xml";

  public static final String  SELECTION     = "selections"; // patch selections
  /**
   * This is a reference, not a path: it picks up the current value of the analysis option.
   */
  public static final String  SELECTION_DEF = "${analysis}";

  public static final String  TARGET_DEPOT  = "target_depot";     // the merged depot
  public static final String  HOST_DEPOT_LIST     = "host_depot_list"; 
  public static final String  INVENTORY_MAX_AGE = "inventory_max_age";
  public static final String  INVENTORY_MAX_AGE_DEF = "24";

  /**
   * This has the same key string as HOST_DEPOT_LIST, so both names set the same property.
   */
  public static final String  SOURCE        = "host_depot_list";  // source system for inventory
  public static final String  SOURCE_DEF    = "localhost";
	
  public static final String  OPTIONS 			= "swlist_options";
  public static final String  SSHOPTIONS     = "ssh_options";     // list of SSH options
  
  public static final String  SOFTWARE_SOURCE     = "software_source";  // software repository
  /**
   * Entries are separated by spaces. Fetch tries them in order for each artifact, and a path is
   * resolved against each base with URL resolution rules.
   */
  public static final String  SOFTWARE_SOURCE_DEF =
                                   "ftp://ftp.vendor.example " +
                                   "ftp://ftp.vendor.example/superseded_patches/ " +
                                   "ftp://ftp.vendor.example/patches_with_warnings/";
  public static final String  BUNDLE_NAME         = "bundle_name";
  public static final String  BUNDLE_NAME_DEF     = "HPUXPatchBundle";

  /**
   * Signs up the command allowable options for a given 
   * command.
   * @param props	An argument list the command is expected to
   *              support.
   * @throws SWAException	Results in a class specific SWAException should
   *                      there be any issues with command creation.
   */
  public void setup (SWAProperties props) 
  	throws SWAException;

  /**
   * Set the default values for the given command.
   * 
   * @param props	An argument list the command is expected to
   *              support.
   * 
   * @throws SWAException Results in a class specific SWAException should
   *                      there be any issues with command creation.
   */
  
  public void loadDefaults (SWAProperties props) 
  	throws SWAException;

  /**
   * Execute the command, running through any sub modules and returning
   * error codes when things go wrong.
   * 
   * @return error code (0 if no error occurs)
   * @throws SWAException
   */
  public int execute () throws SWAException;
}
