// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.bean.rule;

import com.hp.csrd.patchcore.cbo.bean.patch.PatchCBO;
import com.hp.csrd.patchcore.common.patch.Patch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The warnings on the patches of the loaded catalog; built from PatchCBO, so reloaded after it.
 */
public class RuleCBO {
    private static RuleCBO instance = null;

    private Map warnings = new HashMap();

    public static synchronized RuleCBO create() {
        if (instance == null)
            instance = new RuleCBO();
        return instance;
    }

    public void reloadCache() {
        warnings.clear();
        for (Iterator it = PatchCBO.create().getPatches().iterator(); it.hasNext(); ) {
            Patch p = (Patch) it.next();
            if (p.getWarning() != null)
                warnings.put(p.getId(), p.getWarning());
        }
    }

    /**
     * "critical", "noncritical", or null when the patch has no warning.
     */
    public String getWarning(String patchId) {
        return (String) warnings.get(patchId);
    }
}
