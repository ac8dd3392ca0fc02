package com.hp.swa.util;

import com.hp.swa.exception.ReadFailedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * A command runner that starts an external process and runs as a thread that copies the process's
 * stderr to this program's stderr and logs how the process ended.
 */
public class RunCommand extends Thread {
    BufferedReader stderrReader = null;
    PrintStream stderr = null;
    String commandString = null;
    String[] commandArray = null;
    Process process = null;

    /**
     * Create a RunCommand object that may be used to retrieve the output
     * of a command executed as a separate process.
     *
     * @param cmd The command line, as would be passed directly
     *        to the Runtime.exec command.
     */
    public RunCommand(String cmd) {
	commandString = cmd;
	stderr = new PrintStream(System.err);
    }
    public RunCommand(String[] cmdArray) {
	// Convert the array into a single String, each element followed
	// by a space.
	commandString = "";
	// Each element is followed by one space, so {"ls", "-l"} becomes "ls -l " with a trailing
	// space; the string is only shown, and the array itself is executed.
	for(int i = 0; i < cmdArray.length; i++) {
	    commandString = commandString + cmdArray[i] + " ";
	}
	commandArray = cmdArray;

	stderr = new PrintStream(System.err);
    }

    /**
     * Get the output of the command as an input stream.
     *
     * @return  An InputStream from which the output of the command may be read.
     *
     * @exception ReadFailedException the process cannot be started.
     */
    public InputStream getInputStream() throws ReadFailedException {
	Log.log(Log.INFO, "Calling external command '" + commandString + "'");
	Runtime runtime = Runtime.getRuntime();
	try {
	    // This must succeed before start() is called, because run() reads stderrReader and would
	    // fail on null if no process had been started.
	    process = ( commandArray != null ) ? runtime.exec( commandArray ) : runtime.exec( commandString );
	    stderrReader = new BufferedReader(
		  new InputStreamReader(
		  process.getErrorStream() ) );
	    return process.getInputStream();
	} catch(IOException e) {
	    Log.log(Log.DEBUG, e);
	    process = null;
	    throw new ReadFailedException(e.getMessage());
	}
    }
    /**
     * Read the stderr of the process and copy it to the stderr of this
     * program.  This thread should be run after the method getInputStream
     * is called.
     *
     * When the stderr stream ends, the thread waits for the process to exit
     * and logs an error as follows:
     * <ul>
     * <li>If an IOException is encountered while reading stderr, the
     *     command is reported as terminated prematurely.</li>
     * <li>If the exit value is 255 or -1, the command may be a script
     *     that Java(TM) is unable to start.</li>
     * <li>If the exit value is any other non-zero value, it is reported.</li>
     * <li>If the wait is interrupted, the interruption is reported.</li>
     * </ul>
     */
    public void run() {
	// Put out all stderr

	String message = null;

	try {
	    String line;
	    while ((line = stderrReader.readLine()) != null) {
		stderr.println( line );
		stderr.flush();
	    }
	} catch( IOException e ) {
	    Log.log( Log.DEBUG, e );
	    message = e.getMessage();
	    // Clearing the process here sends the wait step to the "terminated prematurely" branch
	    // instead of waiting for an exit value.
	    process = null;
	} finally {
	    try {
		stderrReader.close();
	    } catch( IOException e ) {
	    }
	}

	try {
	    if( null != process ) {
		// This only runs after stderr has reached end of stream, so stderr is fully drained before
		// waiting and the child cannot block on a full error pipe.
		int retval = process.waitFor();
		if( 255 == retval || -1 == retval) {
		    Log.log(Log.WARN, "External command '"
			    + commandString
			    + "' returned an exit value of "
			    + retval
			    + ".  This "
			    + "may indicate that the command is a script "
			    + "that does not start with #!, "
			    + "and Java(TM) is unable to start it.");
		}
		else if( 0 != retval ) {
		    Log.log(Log.WARN, "External command '"
			    + commandString
			    + "' returned an exit value of "
			    + retval
			    + ".");
		}
	    } else {
		Log.log(Log.WARN, "External command '"
			+ commandString
			+ "' terminated prematurely with message '"
			+ message
			+ "'.");
	    }
	} catch( InterruptedException e ) {
	    Log.log(Log.WARN, "External command '"
		    + commandString
		    + "' was interrupted with message '"
		    + e.getMessage()
		    + "'.");
	}
	// The process reference is dropped once the run has ended, so a second run cannot wait on it
	// again.
	process = null;
    }
}
