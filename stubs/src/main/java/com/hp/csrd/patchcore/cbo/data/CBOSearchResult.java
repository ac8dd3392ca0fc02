// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.data;

import java.util.List;
import java.util.Vector;

/**
 * The ids of a search that the catalog has, and those it lacks.
 */
public class CBOSearchResult {
    private List found = new Vector();
    private List notFound = new Vector();

    public List getFound() {
        return found;
    }

    public List getNotFound() {
        return notFound;
    }
}
