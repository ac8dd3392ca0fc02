// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.artifact;

import com.hp.csrd.patchcore.common.id.Identifier;
import com.hp.csrd.patchcore.common.sec.Fingerprint;
import com.hp.csrd.patchcore.util.codec.Codable;
import com.hp.csrd.patchcore.util.codec.CodecHelper;
import com.hp.csrd.patchcore.util.log.PatchLog;
import com.hp.csrd.patchcore.util.xml.XMLHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A downloadable file of the catalog: its path is relative to each software source and to the
 * software cache.
 */
public class Artifact implements Codable {
    private Identifier id;
    private String path;
    private String protocol;
    private long size;
    private List fingerprints;

    /**
     * The artifact of the element, or null, logged as a data error, when it lacks its id or path.
     */
    public static Artifact fromElement(Element e) {
        Artifact a = new Artifact();
        String id = XMLHelper.getAttribute(e, "id");
        a.path = XMLHelper.getAttribute(e, "path");
        if (id == null || a.path == null) {
            PatchLog.dataError("Skipping artifact element without id or path: " + id);
            return null;
        }
        a.id = new Identifier(id);
        a.protocol = XMLHelper.getAttribute(e, "protocol");
        try {
            a.size = Long.parseLong(e.getAttribute("size"));
        } catch (NumberFormatException ex) {
            PatchLog.dataError("Artifact " + id + " has no valid size.");
        }
        NodeList list = e.getElementsByTagName("fingerprint");
        for (int i = 0; i < list.getLength(); i++) {
            Element fp = (Element) list.item(i);
            if (a.fingerprints == null)
                a.fingerprints = new Vector();
            a.fingerprints.add(new Fingerprint(fp.getAttribute("type"), fp.getAttribute("value")));
        }
        return a;
    }

    public Identifier getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * The last part of the path.
     */
    public String getFilename() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getProtocol() {
        return protocol;
    }

    public long getSize() {
        return size;
    }

    /**
     * The fingerprints, or null when the catalog lists none.
     */
    public List getFingerprints() {
        return fingerprints;
    }

    public String toString() {
        return id.getId();
    }

    public void encode(String tag, PrintWriter out) {
        out.println("<" + tag + CodecHelper.attribute("id", id) + CodecHelper.attribute("path", path)
                + CodecHelper.attribute("size", Long.toString(size))
                + CodecHelper.attribute("protocol", protocol) + ">");
        if (fingerprints != null) {
            for (Iterator it = fingerprints.iterator(); it.hasNext(); ) {
                Fingerprint fp = (Fingerprint) it.next();
                out.println("<fingerprint" + CodecHelper.attribute("type", fp.getType())
                        + CodecHelper.attribute("value", fp.getValue()) + "/>");
            }
        }
        out.println("</" + tag + ">");
    }
}
