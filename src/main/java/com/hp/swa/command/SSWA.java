package com.hp.swa.command;

import com.hp.swa.exception.InvalidArgumentException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.util.Log;
import com.hp.swa.util.ParseOptions;
import com.hp.swa.util.SWAProperties;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is the meat of the software it implements the command line
 * interface to swa. It is responsible for processing the options given to
 * swa through the cli and invoking the modules that will complete the
 * specific tasks that the user requested.
 */

public class SSWA implements IModule {
    public static final String STEPS = "steps";
    /**
     * Null default: steps is required, and execute rejects a run where it was not given.
     */
    public static final String STEPS_DEF = null;

    private SWAProperties props = null;

    private Catalog catalog = null;
    private Inventory inventory = null;
    private Analyze analyze = null;
    private Report report = null;
    private Fetch fetch = null;
    private MKDepot makedepot = null;
    private Install install = null;

    /**
     * Create the modules which could be used in the steps of an execution of
     * SSWA.
     */
    public SSWA() {
        // Holds the shared properties object, the same one ModuleHelper passes to setup and
        // loadDefaults.
        props = SWAProperties.getSWAProperties();

        // Each module is created once. A step named twice adds the same instance twice, so it runs
        // twice with the same object.
        catalog = new Catalog();
        inventory = new Inventory();
        analyze = new Analyze();
        report = new Report();
        fetch = new Fetch();
        makedepot = new MKDepot();
        install = new Install();
    }

    /**
     * Set up the options accepted by the swa command.
     */
    public void setup(SWAProperties props) throws SWAException {
        props.allowOption("url", "user_dir");
        props.allowOption("url", "catalog");
        // this inventory option allows multiple versions of this option
        // the options values will be stored in a list and returned when requested
        props.allowOption("list", "inventory");
        props.allowOption("url", "analysis");
        props.allowOption("list", STEPS);
    }

    /**
     * Set up the defaults properties for the swa command and its steps.
     */
    public void loadDefaults(SWAProperties props) throws SWAException {
        // These defaults repeat the shared ones in ModuleHelper and resolve through ${user_dir}.
        props.setProperty("catalog", "${user_dir}/cache/swa_catalog.xml");
        props.setProperty("inventory", "${user_dir}/cache/swa_inventory.xml");
        props.setProperty("analysis", "${user_dir}/cache/swa_analysis.xml");

        // load the defaults from all of the modules that could be used
        // in the steps of this command
        catalog.loadDefaults(props);
        inventory.loadDefaults(props);
        analyze.loadDefaults(props);
        report.loadDefaults(props);
        fetch.loadDefaults(props);
        makedepot.loadDefaults(props);
        install.loadDefaults(props);
    }

    /**
     * Process the list of steps from command line option and return an array of
     * the IModule classes corresponding to the steps given by the user.
     *
     * @return a List of IModule objects that correspond to the names of the
     *         steps given by the user.
     */
    public List defineSteps() throws SWAException {
        // Steps keep the order given by the user. An unknown name stops the whole run before any
        // step executes, while "clean" is accepted and skipped.
        List stringSteps = props.getList(STEPS);
        List classSteps = new LinkedList();

        // go through each of the steps processing it's name into it's class
        // and store the class in the list
        for (Iterator step = stringSteps.iterator(); step.hasNext(); ) {
            String stringStep = (String) step.next();

            if ("clean".equals(stringStep)) {
                // the clean step module does not currently exist
                // add code to instantiate the step when it is implemented
                Log.log(Log.WARN, "The \"clean\" major mode is not yet implemented.  Doing nothing.");
            }
            else if ("inventory".equals(stringStep)) {
                classSteps.add(inventory);
            }
            else if ("catalog".equals(stringStep)) {
                classSteps.add(catalog);
            }
            else if ("analyze".equals(stringStep)) {
                classSteps.add(analyze);
            }
            else if ("report".equals(stringStep)) {
                classSteps.add(report);
            }
            else if ("fetch".equals(stringStep)) {
                classSteps.add(fetch);
            }
            else if ("makedepot".equals(stringStep)) {
                classSteps.add(makedepot);
            }
            else if ("install".equals(stringStep)) {
                classSteps.add(install);
            }
            else {
                throw new InvalidArgumentException(stringStep + " is not a valid step.");
            }
        }
        return classSteps;
    }

    /**
     * Execute the setup routines for all of the steps which will be executed
     *
     * @steps - the List containing the objects of the steps that will be
     *          executed
     * @throws SWAException
     */
    public void setupSteps(List steps) throws SWAException {
        Log.log(Log.DEBUG, "Steps defined for execution, about to run...");
        IModule currentstep;

        // go through each of the steps and run it's setup method
        for (Iterator step = steps.iterator(); step.hasNext(); ) {
            currentstep = (IModule) step.next();
            // Each chosen step adds its own options, which were unknown during the first parse.
            currentstep.setup(props);
        }

        // process the command line arguments with the new step options
        // added to the list of available options
        props.addLevel();
        ParseOptions parser = new ParseOptions(props);
        // Parses the command line again; this call is given no arguments.
        parser.parseCLI();

        List remainingOptions = parser.getUnprocessedOptions();
        if (remainingOptions.size() > 0) {
            // Options still left after this second parse are only logged at level 1; the run goes
            // on.
            Log.log(Log.WARN, "An internal consistency error was encountered regarding the following options.  \"" + join(remainingOptions, " ") + "\".  Reinstalling the entire SwAssistant bundle may help.");
        }

    }

    private String join(List list, String delim) {
        Iterator iter = list.iterator();
        String result = "";
        boolean first = true;
        while (iter.hasNext()) {
            if (first) {
                first = false;
            }
            else {
                result = result + delim;
            }
            String element = (String) iter.next();
            result = result + element;
        }
        return result;
    }

    /**
     * Execute the code of the steps that will be executed in this run of swa
     *
     * @param steps
     *            A List containing the modules that will be used (in order) to
     *            complete the actions needed to fulfill the user's request
     * @throws SWAException
     * @return a exit status code, returns zero for success
     */
    public int executeSteps(List steps) throws SWAException {
        IModule currentstep;
        int res = 0;

        // go through each of the steps in the list of steps and execute them
        // in order until the end of the list or an error occurs
        for (Iterator step = steps.iterator(); step.hasNext(); ) {
            currentstep = (IModule) step.next();
            res = currentstep.execute();
            // The first non-zero result stops the run and is returned; later steps are skipped.
            if (res != 0)
                break;
        }
        return res;
    }

    public int execute() throws SWAException {
        Log.log(Log.DEBUG, "Checking major mode.");
        int res = 0;

        // check that an execution mode was given, we cannot recover here
        // so gripe and exit
        if (!props.isDefined(STEPS)) {
            throw new UsageException("Missing required option 'steps'.");
        }
        // Steps must be defined and set up before any execute, since each step's processArguments
        // reads the options parsed in setupSteps.
        List steps = defineSteps();
        setupSteps(steps);
        res = executeSteps(steps);

        return res;
    }

    // invoke swa command
    public static void main(String[] args) {
        ModuleHelper.execModule(args, new SSWA());
    }

}
