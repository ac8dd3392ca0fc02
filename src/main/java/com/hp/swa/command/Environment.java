package com.hp.swa.command;

import com.hp.csrd.patchcore.util.log.PatchLog;
import com.hp.swa.util.Log;
import com.hp.swa.util.PatchLogBridge;

/**
 *	Anything about the environment that we need to keep up top won't change.
 */
public abstract class Environment
{
    public Environment()
    {
		// The static swaHome is replaced by "." only once an instance is constructed; static use
		// before that may see null.
		if (swaHome == null)
			swaHome = ".";
	}

	/**
	 *	Home directory, taken from the SWA_HOME system property.
	 */
	public static String swaHome = System.getProperty("SWA_HOME");

	public static void configPatchCoreEnv()
	{
		PatchLog.setLogger( new PatchLogBridge() );
		// PatchLog debug output follows the level-6 setting of Log, so both logs agree on
		// verbosity.
		if(Log.wouldLog(Log.DEBUG))
			PatchLog.turnOnDebug();
		else
			PatchLog.turnOffDebug();
		Log.log(Log.DEBUG, "installSWAEnvironment complete");
	}
}
