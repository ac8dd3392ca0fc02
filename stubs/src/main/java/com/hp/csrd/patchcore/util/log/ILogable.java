// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util.log;

/**
 * One item of the library's log: the channel it is written on ("error", "dataerror", "debug")
 * and its text.
 */
public interface ILogable {
    String getChannel();

    String getText();
}
