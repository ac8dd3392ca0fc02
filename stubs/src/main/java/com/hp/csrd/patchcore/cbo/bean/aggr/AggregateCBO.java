// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.bean.aggr;

import com.hp.csrd.patchcore.cbo.bean.patch.PatchCBO;
import com.hp.csrd.patchcore.cbo.data.CBODiagnosis;
import com.hp.csrd.patchcore.common.patch.Patch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The quality pack of the loaded catalog: its qpk patches. Built from PatchCBO, so reloaded after
 * it.
 */
public class AggregateCBO {
    private static AggregateCBO instance = null;

    private Set qualityPack = new HashSet();

    public static synchronized AggregateCBO create() {
        if (instance == null)
            instance = new AggregateCBO();
        return instance;
    }

    public void reloadCache() {
        qualityPack.clear();
        for (Iterator it = PatchCBO.create().getPatches().iterator(); it.hasNext(); ) {
            Patch p = (Patch) it.next();
            if (p.isQpk())
                qualityPack.add(p.getId());
        }
    }

    public boolean isInQualityPack(String patchId) {
        return qualityPack.contains(patchId);
    }

    public CBODiagnosis diagnose() {
        return new CBODiagnosis("AggregateCBO: " + qualityPack.size() + " quality pack patches");
    }
}
