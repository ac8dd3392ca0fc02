// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.bean.patch;

import com.hp.csrd.patchcore.cbo.data.CBODiagnosis;
import com.hp.csrd.patchcore.cbo.data.CBOSearchResult;
import com.hp.csrd.patchcore.common.id.Identifier;
import com.hp.csrd.patchcore.common.patch.Patch;
import com.hp.csrd.patchcore.common.shared.DataLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The patches of the loaded catalog, in catalog order, and who supersedes whom.
 */
public class PatchCBO {
    private static PatchCBO instance = null;

    private Map patches = new LinkedHashMap();
    // patch id to the ids of the patches that name it in their supersedes
    private Map supersededBy = new HashMap();

    public static synchronized PatchCBO create() {
        if (instance == null)
            instance = new PatchCBO();
        return instance;
    }

    public void reloadCache() {
        patches.clear();
        supersededBy.clear();
        for (Iterator it = DataLoader.getInstance().getElements("patch").iterator(); it.hasNext(); ) {
            Patch p = Patch.fromElement((Element) it.next());
            if (p == null)
                continue;
            patches.put(p.getId(), p);
            for (Iterator s = p.getSupersedes().iterator(); s.hasNext(); ) {
                String old = ((Identifier) s.next()).getId();
                if (!supersededBy.containsKey(old))
                    supersededBy.put(old, new Vector());
                ((List) supersededBy.get(old)).add(p.getId());
            }
        }
    }

    public Patch getPatch(String id) {
        return (Patch) patches.get(id);
    }

    public List getPatches() {
        return new Vector(patches.values());
    }

    /**
     * The ids of the patches that supersede the patch, directly or not, the nearest first.
     */
    public List getSuccessors(String id) {
        List res = new Vector();
        // res is also the walk's queue: step i looks at who supersedes res[i], step -1 at the id's
        for (int i = -1; i < res.size(); i++) {
            List next = (List) supersededBy.get(i < 0 ? id : res.get(i));
            if (next == null)
                continue;
            for (Iterator it = next.iterator(); it.hasNext(); ) {
                Object s = it.next();
                if (!res.contains(s) && !s.equals(id))
                    res.add(s);
            }
        }
        return res;
    }

    /**
     * True when the installed ids hold the patch or a patch that supersedes it, directly or not.
     */
    public boolean isInstalled(String id, Set installed) {
        if (installed.contains(id))
            return true;
        for (Iterator it = getSuccessors(id).iterator(); it.hasNext(); ) {
            if (installed.contains(it.next()))
                return true;
        }
        return false;
    }

    /**
     * Finds the Identifiers that the catalog lacks; the options are not used.
     */
    public CBOSearchResult locatePatchIds(List ids, Object options) {
        CBOSearchResult res = new CBOSearchResult();
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            Identifier id = (Identifier) it.next();
            if (!patches.containsKey(id.getId()))
                res.getNotFound().add(id);
        }
        return res;
    }

    public CBODiagnosis diagnose() {
        return new CBODiagnosis("PatchCBO: " + patches.size() + " patches, " + supersededBy.size() + " superseded");
    }
}
