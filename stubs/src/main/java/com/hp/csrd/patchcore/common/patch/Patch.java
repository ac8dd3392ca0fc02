// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.patch;

import com.hp.csrd.patchcore.util.log.PatchLog;
import com.hp.csrd.patchcore.util.xml.XMLHelper;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A patch element of the catalog.
 */
public class Patch {
    private String id;
    private String os;
    private String product;
    private List supersedes;
    private boolean security;
    private boolean critical;
    private boolean qpk;
    private String warning;
    private String artifact;
    private String description;

    /**
     * The patch of the element, or null, logged as a data error, when it lacks its id or os.
     */
    public static Patch fromElement(Element e) {
        Patch p = new Patch();
        p.id = XMLHelper.getAttribute(e, "id");
        p.os = XMLHelper.getAttribute(e, "os");
        if (p.id == null || p.os == null) {
            PatchLog.dataError("Skipping patch element without id or os: " + p.id);
            return null;
        }
        p.product = XMLHelper.getAttribute(e, "product");
        p.supersedes = PatchId.parse(e.getAttribute("supersedes"));
        p.security = "true".equals(e.getAttribute("security"));
        p.critical = "true".equals(e.getAttribute("critical"));
        p.qpk = "true".equals(e.getAttribute("qpk"));
        p.warning = XMLHelper.getAttribute(e, "warning");
        if ("none".equals(p.warning))
            p.warning = null;
        p.artifact = XMLHelper.getAttribute(e, "artifact");
        p.description = XMLHelper.getAttribute(e, "description");
        return p;
    }

    public String getId() {
        return id;
    }

    public String getOs() {
        return os;
    }

    /**
     * The software it patches, or null when it applies to every system of its OS.
     */
    public String getProduct() {
        return product;
    }

    /**
     * The PatchIds of the patches that this one supersedes.
     */
    public List getSupersedes() {
        return supersedes;
    }

    public boolean isSecurity() {
        return security;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isQpk() {
        return qpk;
    }

    /**
     * "critical", "noncritical", or null for none.
     */
    public String getWarning() {
        return warning;
    }

    /**
     * The id of the artifact that delivers it, or null.
     */
    public String getArtifact() {
        return artifact;
    }

    public String getDescription() {
        return description;
    }
}
