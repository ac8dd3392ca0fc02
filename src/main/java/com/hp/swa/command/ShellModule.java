/*
 * Runs an external command and copies its output into this process's own stdout and stderr. After
 * that it waits for the command and returns its exit code. The execute method calls
 * processArguments and then executeCommandAndWait. Subclasses supply the real command by
 * overriding getCommand, which by default lists the current directory with "/bin/ls -l".
 */
package com.hp.swa.command;

import com.hp.swa.exception.BusinessException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.SystemException;
import com.hp.swa.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public abstract class ShellModule {

    public void processArguments() throws SWAException {

    }

    public String[] getCommand() throws SWAException {
        String retString[] = {"/bin/ls", "-l"};
        return retString;
    }

    protected Process executeCommand() throws SWAException {
        String[] cmd = getCommand();
        Process process = null;
        Log.log(Log.DEBUG, "Command = "+Arrays.toString(cmd));

        try {
            Runtime runtime = Runtime.getRuntime();
            // The command array is passed straight to exec, so there is no shell and no expansion
            // of wildcards or variables.
            process = runtime.exec(cmd);
            // stderr is copied by its own thread while stdout is read here, so a command that
            // fills one pipe cannot block while the other is being read.
            final BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Thread stderrCopy = new Thread() {
                public void run() {
                    try {
                        String line;
                        while ((line = stderr.readLine()) != null) {
                            System.err.println(line);
                        }
                        stderr.close();
                    } catch (IOException e) {
                    }
                }
            };
            // The copier thread must start before stdout is read, or a command with a lot of
            // stderr output could block while stdout is still open.
            stderrCopy.start();
            String line;
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = stdout.readLine()) != null) {
                System.out.println(line);
            }
            stdout.close();
            // The join makes sure every stderr line has been printed before the process is
            // returned and waited on.
            stderrCopy.join();
        } catch (IOException e) {
            // Kills the child if reading its output fails, so it is not left running without a
            // reader.
            if (process != null)
                process.destroy();
            throw new SystemException("Command failed " + Arrays.toString(cmd) + " details: " + e.getMessage());
        } catch (InterruptedException e) {
            throw new BusinessException("Collection Interrupted");
        }
        return process;
    }

    protected int executeCommandAndWait() throws SWAException {
        Process process = executeCommand();

        if (process != null) {
            try {
                // executeCommand returns only after both streams hit end of file, so this wait
                // normally just collects the exit value that execute returns.
                return process.waitFor();
            } catch (InterruptedException e) {
                throw new BusinessException("Collection Interrupted");
            }
        } else {
            throw new SystemException("Failed to execute command");
        }
    }

    public int execute() throws SWAException {
        processArguments();
        return executeCommandAndWait();
    }
}
