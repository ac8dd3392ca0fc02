// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.system;

import com.hp.csrd.patchcore.common.context.OSId;
import com.hp.csrd.patchcore.util.codec.Codable;
import com.hp.csrd.patchcore.util.codec.CodecHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

/**
 * A system to analyse: its OS, and the ids of the products and patches installed on it.
 */
public class PatchSystem implements Codable {
    private SystemId id;
    private OSId osId;
    private Set products;
    private Set patches;

    public PatchSystem(SystemId id, OSId osId, Set products, Set patches) {
        this.id = id;
        this.osId = osId;
        this.products = products;
        this.patches = patches;
    }

    public SystemId getSystemId() {
        return id;
    }

    public OSId getOSId() {
        return osId;
    }

    public void setOSId(OSId osId) {
        this.osId = osId;
    }

    public Set getProducts() {
        return products;
    }

    public Set getPatches() {
        return patches;
    }

    /**
     * What the system is, written as a system element of an inventory.
     */
    public Codable getPatchSystemDescription() {
        return this;
    }

    public void encode(String tag, PrintWriter out) {
        out.println("<" + tag + CodecHelper.attribute("id", id) + CodecHelper.attribute("os", osId) + ">");
        for (Iterator it = products.iterator(); it.hasNext(); )
            out.println("<product" + CodecHelper.attribute("id", it.next()) + "/>");
        for (Iterator it = patches.iterator(); it.hasNext(); )
            out.println("<patch" + CodecHelper.attribute("id", it.next()) + "/>");
        out.println("</" + tag + ">");
    }
}
