// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util.log;

/**
 * Receives the library's log items; PatchLog hands each one to the logger set on it.
 */
public abstract class LoggerBase {
    public abstract void log(ILogable item);

    /**
     * Errors are always on; debug only after PatchLog.turnOnDebug.
     */
    public boolean isChannelEnabled(String channel) {
        return "error".equals(channel) || "dataerror".equals(channel)
                || ("debug".equals(channel) && PatchLog.isDebugOn());
    }
}
