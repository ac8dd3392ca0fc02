// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.data;

import java.util.List;
import java.util.Vector;

/**
 * The ids of a search that the catalog lacks.
 */
public class CBOSearchResult {
    private List notFound = new Vector();

    public List getNotFound() {
        return notFound;
    }
}
