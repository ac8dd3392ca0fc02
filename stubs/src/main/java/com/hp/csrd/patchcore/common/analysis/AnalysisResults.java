// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.analysis;

import java.util.List;
import java.util.Vector;

/**
 * The issues of an analysis, and those an ignore file took out of it.
 */
public class AnalysisResults {
    private List issues = new Vector();
    private List filteredIssues = new Vector();

    public List getIssues() {
        return issues;
    }

    public List getFilteredIssues() {
        return filteredIssues;
    }
}
