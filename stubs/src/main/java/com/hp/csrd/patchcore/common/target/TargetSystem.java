// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.target;

import com.hp.csrd.patchcore.common.id.Identifier;
import com.hp.csrd.patchcore.util.codec.Codable;
import com.hp.csrd.patchcore.util.codec.CodecHelper;

import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

/**
 * What an analysis looks for: the kinds of issue, and the patches asked for by id (exact) or
 * together with those that supersede them (chain).
 */
public class TargetSystem implements Codable {
    private boolean security;
    private boolean critical;
    private boolean criticalWarnings;
    private boolean nonCriticalWarnings;
    private boolean qpk;
    private boolean applic;
    private List exact;
    private List chain;
    // 0: a patch for a product applies only where the product is installed
    private int applicMode = 0;

    /**
     * The third flag is kept for the callers and not used.
     */
    public TargetSystem(boolean security, boolean critical, boolean third, boolean criticalWarnings,
                        boolean nonCriticalWarnings, boolean qpk, boolean applic, Vector exact, Vector chain) {
        this.security = security;
        this.critical = critical;
        this.criticalWarnings = criticalWarnings;
        this.nonCriticalWarnings = nonCriticalWarnings;
        this.qpk = qpk;
        this.applic = applic;
        this.exact = exact == null ? new Vector() : exact;
        this.chain = chain == null ? new Vector() : chain;
    }

    public boolean isSecurity() {
        return security;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isCriticalWarnings() {
        return criticalWarnings;
    }

    public boolean isNonCriticalWarnings() {
        return nonCriticalWarnings;
    }

    public boolean isQpk() {
        return qpk;
    }

    public boolean isApplic() {
        return applic;
    }

    public List getExact() {
        return exact;
    }

    public List getChain() {
        return chain;
    }

    public int getApplicMode() {
        return applicMode;
    }

    public void setApplicMode(int applicMode) {
        this.applicMode = applicMode;
    }

    /**
     * The exact and the chain ids.
     */
    public List getAllRequestedPatches() {
        List res = new Vector(exact);
        res.addAll(chain);
        return res;
    }

    public void encode(String tag, PrintWriter out) {
        out.println("<" + tag + CodecHelper.attribute("security", Boolean.valueOf(security))
                + CodecHelper.attribute("critical", Boolean.valueOf(critical))
                + CodecHelper.attribute("criticalWarnings", Boolean.valueOf(criticalWarnings))
                + CodecHelper.attribute("nonCriticalWarnings", Boolean.valueOf(nonCriticalWarnings))
                + CodecHelper.attribute("qpk", Boolean.valueOf(qpk))
                + CodecHelper.attribute("applic", Boolean.valueOf(applic))
                + CodecHelper.attribute("applicMode", Integer.valueOf(applicMode))
                + CodecHelper.attribute("exact", Identifier.toString(exact))
                + CodecHelper.attribute("chain", Identifier.toString(chain)) + "/>");
    }
}
