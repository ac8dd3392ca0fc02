/*
 * Holds pairs of property names and their defaults, where each *_DEF constant is the default for
 * the name declared just before it. Input and output file names default to null, while the three
 * configuration files have fixed default paths.
 */
package com.hp.swa.command;

/**
 * Various constants/filenames for program execution.
 */

public interface ISWA {
    // Signup, in no particular order, all
    // of the fixed file names that SWA uses
    // throughout its implementation.
    public static final String CATALOG_INPUT = "catalog_input";
    /**
     * Null here, as for the other input and output names below, means no default value is given.
     */
    public static final String CATALOG_INPUT_DEF = null;

    public static final String CATALOG_OUTPUT = "catalog_output";
    public static final String CATALOG_OUTPUT_DEF = null;
    public static final String INVENTORY_INPUT = "inventory_input";
    public static final String INVENTORY_INPUT_DEF = null;

    public static final String INVENTORY_OUTPUT = "inventory_output";
    public static final String INVENTORY_OUTPUT_DEF = null;
    public static final String ANALYSIS_INPUT = "analysis_input";
    public static final String ANALYSIS_INPUT_DEF = null;

    public static final String ANALYSIS_OUTPUT = "analysis_output";
    public static final String ANALYSIS_OUTPUT_DEF = null;
    public static final String SELECTION_INPUT = "selection_input";
    public static final String SELECTION_INPUT_DEF = null;

    public static final String SPC_CONFIG = "spc_config";
    public static final String SPC_CONFIG_DEF = "/etc/opt/sec_mgmt/spc/config";

    public static final String SYSTEM_CONFIG = "system_config";
    public static final String SYSTEM_CONFIG_DEF = "/etc/opt/swa/swa.conf";

    public static final String USER_CONFIG = "user_config";
    /**
     * ${HOME} is the name IModule.USER_HOME declares, so this default sits under the same
     * ${HOME}/.swa directory as IModule.USER_DIR_DEF.
     */
    public static final String USER_CONFIG_DEF = "${HOME}/.swa/swa.conf";
}
