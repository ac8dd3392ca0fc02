// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util.log;

/**
 * The library's log. Items go to the logger set by setLogger, and nowhere while none is set.
 */
public class PatchLog {
    private static LoggerBase logger = null;
    private static boolean debug = false;

    public static void setLogger(LoggerBase newLogger) {
        logger = newLogger;
    }

    public static void turnOnDebug() {
        debug = true;
    }

    public static void turnOffDebug() {
        debug = false;
    }

    public static boolean isDebugOn() {
        return debug;
    }

    public static void debug(String text) {
        log("debug", text);
    }

    /**
     * An element of the input that is skipped.
     */
    public static void dataError(String text) {
        log("dataerror", text);
    }

    private static void log(final String channel, final String text) {
        if (logger == null)
            return;
        logger.log(new ILogable() {
            public String getChannel() {
                return channel;
            }

            public String getText() {
                return text;
            }
        });
    }
}
