// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.bean.context;

import com.hp.csrd.patchcore.cbo.data.CBODiagnosis;
import com.hp.csrd.patchcore.common.context.OSId;
import com.hp.csrd.patchcore.common.shared.DataLoader;
import com.hp.csrd.patchcore.exception.ObjectNotLocatedException;
import com.hp.csrd.patchcore.util.log.PatchLog;
import com.hp.csrd.patchcore.util.xml.XMLHelper;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The operating systems of the loaded catalog, from its os elements.
 */
public class ContextCBO {
    private static ContextCBO instance = null;

    private Set osIds = new LinkedHashSet();

    public static synchronized ContextCBO create() {
        if (instance == null)
            instance = new ContextCBO();
        return instance;
    }

    public void reloadCache() {
        osIds.clear();
        for (Iterator it = DataLoader.getInstance().getElements("os").iterator(); it.hasNext(); ) {
            String id = XMLHelper.getAttribute((Element) it.next(), "id");
            if (id == null)
                PatchLog.dataError("Skipping os element without id.");
            else
                osIds.add(new OSId(id));
        }
    }

    public OSId getOS(OSId os) throws ObjectNotLocatedException {
        if (!osIds.contains(os))
            throw new ObjectNotLocatedException("OS " + os + " is not in the catalog.");
        return os;
    }

    public CBODiagnosis diagnose() {
        return new CBODiagnosis("ContextCBO: " + osIds.size() + " OS " + osIds);
    }
}
