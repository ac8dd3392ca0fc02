// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.system;

import com.hp.csrd.patchcore.common.context.OSId;
import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.csrd.patchcore.util.log.PatchLog;
import com.hp.csrd.patchcore.util.xml.XMLHelper;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatchSystemHelper {
    /**
     * One PatchSystem for each system element of the inventory file.
     */
    public static List createPatchSystems(File file) throws PatchException {
        Document doc = XMLHelper.parse(file);
        if (!"inventory".equals(doc.getDocumentElement().getTagName()))
            throw new PatchException(PatchException.BUSINESS, file + " is not an inventory.");
        List res = new Vector();
        NodeList list = doc.getElementsByTagName("system");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String id = XMLHelper.getAttribute(e, "id");
            String os = XMLHelper.getAttribute(e, "os");
            if (id == null || os == null) {
                PatchLog.dataError("Skipping system element without id or os in " + file + ": " + id);
                continue;
            }
            res.add(new PatchSystem(new SystemId(id), new OSId(os), ids(e, "product"), ids(e, "patch")));
        }
        PatchLog.debug("Loaded inventory " + file + ": " + res.size() + " systems");
        return res;
    }

    private static Set ids(Element system, String tag) {
        Set res = new LinkedHashSet();
        NodeList list = system.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
            res.add(((Element) list.item(i)).getAttribute("id"));
        return res;
    }
}
