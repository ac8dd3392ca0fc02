// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.strategy;

/**
 * The applicability modes of an analysis.
 */
public interface IStrategy {
    /**
     * Every patch of the system's OS applies, whatever products the system has.
     */
    int APPLIC_ALL = 1;
}
