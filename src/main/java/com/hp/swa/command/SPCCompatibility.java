package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.util.SWAProperties;

/**
 * The class implements the command line options and arguments necessary to
 * provide backwards compatibility to the SPC depot migration tool
 */
public class SPCCompatibility implements IModule {

    /**
     * Setup the aliases and options that will be used to implement the
     * Compatibility for spc
     */
    public void setup(SWAProperties props) throws SWAException {

        // Set up the proper aliases
        props.setAlias("-a", "assumeAncestorInstalled");
        // These aliases map short flags to long option names; the options themselves are added
        // separately below.
        props.setAlias("-q", "quietMode");
        props.setAlias("-qq", "veryQuietMode");
        props.setAlias("-c", "catalogPath");
        props.setAlias("-f", "fetch");
        // The bare "-" is also an alias for fetch.
        props.setAlias("-", "fetch");
        props.setAlias("-h", "host");
        props.setAlias("-i", "ignoreFile");
        props.setAlias("-m", "machineParse");
        props.setAlias("-o", "columnOut");
        props.setAlias("-r", "retrieveCatalog");
        props.setAlias("-s", "osVersion");
        props.setAlias("-n", "noWarn");

        // Set up the proper options
        props.addOptions("flag", "-a");
        props.addOptions("flag", "-q");
        props.addOptions("flag", "-qq");
        // "argument" options take a value. "optArgument" (-r) may take one or not. "flag" options
        // take none.
        props.addOptions("argument", "-c");
        props.addOptions("argument", "-f");
        props.addOptions("argument", "-h");
        props.addOptions("argument", "-i");
        props.addOptions("flag", "-m");
        props.addOptions("argument", "-o");
        props.addOptions("optArgument", "-r");
        props.addOptions("argument", "-s");
        props.addOptions("flag", "-n");

    }

    /**
     * The SPC compatibility module has no default properties.
     */
    public void loadDefaults(SWAProperties props) {}

    /**
     * Execute the Compatibility module
     */
    public int execute() {
        // Currently does nothing and always returns 0; main is also empty, so this module has no
        // entry point.
        int res = 0;
        //TODO process the arguments and run consistency checks

        //TODO Execute the real functionality of depot tools, if possible
        // using appropriate CLI from ported code

        return res;
    }

    public static void main(String[] args) {
    }
}
