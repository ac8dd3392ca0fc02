// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.patch;

import com.hp.csrd.patchcore.common.id.Identifier;

import java.util.StringTokenizer;
import java.util.Vector;

public class PatchId extends Identifier {
    public PatchId(String id) {
        super(id);
    }

    /**
     * The PatchIds of a comma-separated list such as "PHKL_40001,PHCO_40002".
     */
    public static Vector parse(String ids) {
        Vector res = new Vector();
        for (StringTokenizer st = new StringTokenizer(ids, ", "); st.hasMoreTokens(); )
            res.add(new PatchId(st.nextToken()));
        return res;
    }
}
