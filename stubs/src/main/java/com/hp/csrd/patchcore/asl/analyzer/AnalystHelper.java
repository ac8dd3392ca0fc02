// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.asl.analyzer;

import com.hp.csrd.patchcore.cbo.bean.aggr.AggregateCBO;
import com.hp.csrd.patchcore.cbo.bean.artifact.ArtifactCBO;
import com.hp.csrd.patchcore.cbo.bean.context.ContextCBO;
import com.hp.csrd.patchcore.cbo.bean.patch.PatchCBO;
import com.hp.csrd.patchcore.cbo.bean.rule.RuleCBO;
import com.hp.csrd.patchcore.common.analysis.Analysis;
import com.hp.csrd.patchcore.common.analysis.issue.IgnoreFilter;
import com.hp.csrd.patchcore.common.analysis.issue.PatchIssue;
import com.hp.csrd.patchcore.common.artifact.Artifact;
import com.hp.csrd.patchcore.common.id.Identifier;
import com.hp.csrd.patchcore.common.patch.Patch;
import com.hp.csrd.patchcore.common.strategy.IStrategy;
import com.hp.csrd.patchcore.common.system.PatchSystem;
import com.hp.csrd.patchcore.common.target.TargetSystem;
import com.hp.csrd.patchcore.exception.InvalidFieldException;
import com.hp.csrd.patchcore.exception.ObjectNotLocatedException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Analyses a system against the catalog held by the caches (ContextCBO, PatchCBO, RuleCBO,
 * AggregateCBO, ArtifactCBO).
 */
public class AnalystHelper {
    /**
     * The resource of the InvalidFieldException for a system whose OS the catalog lacks.
     */
    public static final String INVENTORY_OS = "inventory.os";

    private static final String[] APP_PROPERTIES = { "java.version", "java.vendor", "os.name", "os.arch" };

    /**
     * The properties of this run that an analysis records.
     */
    public static List getAnalysisAppProps() {
        List res = new Vector();
        for (int i = 0; i < APP_PROPERTIES.length; i++)
            res.add(new AppProperty(APP_PROPERTIES[i], System.getProperty(APP_PROPERTIES[i])));
        return res;
    }

    /**
     * The issues of the system for the target. A patch applies when its OS is the system's and it
     * has no product, the system has its product, or the mode is APPLIC_ALL; it is installed when
     * the system has it or a patch that supersedes it. The first flag is kept for the callers and
     * not used.
     */
    public static Analysis assessSystemAgainstTarget(boolean unused, PatchSystem system, TargetSystem target,
                                                     IgnoreFilter ignore) throws InvalidFieldException {
        String os = system.getOSId().getId();
        try {
            ContextCBO.create().getOS(system.getOSId());
        } catch (ObjectNotLocatedException e) {
            throw new InvalidFieldException("System " + system.getSystemId() + " has OS " + os
                    + ", which the catalog lacks.", INVENTORY_OS, os);
        }
        PatchCBO patches = PatchCBO.create();
        Analysis analysis = new Analysis(system);
        for (Iterator it = patches.getPatches().iterator(); it.hasNext(); ) {
            Patch p = (Patch) it.next();
            boolean applies = os.equals(p.getOs()) && (p.getProduct() == null
                    || system.getProducts().contains(p.getProduct()) || target.getApplicMode() == IStrategy.APPLIC_ALL);
            if (!applies || patches.isInstalled(p.getId(), system.getPatches()))
                continue;
            if (target.isSecurity() && p.isSecurity())
                add(analysis, ignore, "SEC", p.getId(), p.getId(), "Security patch " + p.getId() + " is not installed");
            if (target.isCritical() && p.isCritical())
                add(analysis, ignore, "CRIT", p.getId(), p.getId(), "Critical patch " + p.getId() + " is not installed");
            if (target.isQpk() && AggregateCBO.create().isInQualityPack(p.getId()))
                add(analysis, ignore, "QPK", p.getId(), p.getId(), "Quality pack patch " + p.getId() + " is not installed");
            if (target.isApplic())
                add(analysis, ignore, "APPLIC", p.getId(), p.getId(), "Applicable patch " + p.getId() + " is not installed");
        }
        for (Iterator it = target.getExact().iterator(); it.hasNext(); ) {
            String id = ((Identifier) it.next()).getId();
            if (!system.getPatches().contains(id))
                add(analysis, ignore, "PATCH", id, id, "Requested patch " + id + " is not installed");
        }
        for (Iterator it = target.getChain().iterator(); it.hasNext(); ) {
            String id = ((Identifier) it.next()).getId();
            if (!patches.isInstalled(id, system.getPatches()))
                add(analysis, ignore, "CHAIN", id, id, "Requested patch " + id + ", or one superseding it, is not installed");
        }
        for (Iterator it = patches.getPatches().iterator(); it.hasNext(); ) {
            String id = ((Patch) it.next()).getId();
            String warning = RuleCBO.create().getWarning(id);
            if (!system.getPatches().contains(id) || warning == null)
                continue;
            if ("critical".equals(warning) && target.isCriticalWarnings())
                add(analysis, ignore, "PCW", id, successor(id), "Installed patch " + id + " has a critical warning");
            else if ("noncritical".equals(warning) && target.isNonCriticalWarnings())
                add(analysis, ignore, "PW", id, successor(id), "Installed patch " + id + " has a warning");
        }
        return analysis;
    }

    /**
     * The nearest patch that supersedes the patch and has no warning, or null.
     */
    private static String successor(String id) {
        for (Iterator it = PatchCBO.create().getSuccessors(id).iterator(); it.hasNext(); ) {
            String next = (String) it.next();
            if (RuleCBO.create().getWarning(next) == null)
                return next;
        }
        return null;
    }

    /**
     * Adds the issue once, with the artifact of the patch it recommends, or files it as filtered
     * when an ignore file lists it.
     */
    private static void add(Analysis analysis, IgnoreFilter ignore, String type, String id, String recommended,
                            String text) {
        Patch p = PatchCBO.create().getPatch(id);
        if (p != null && p.getDescription() != null)
            text = text + ": " + p.getDescription();
        if (!id.equals(recommended))
            text = text + (recommended == null ? "; no patch without a warning supersedes it."
                    : "; recommended: " + recommended + ".");
        PatchIssue issue = new PatchIssue(type, id, text);
        List issues = analysis.getAnalysisResults().getIssues();
        List filtered = analysis.getAnalysisResults().getFilteredIssues();
        if (contains(issues, issue) || contains(filtered, issue))
            return;
        if (ignore != null && ignore.isIgnored(issue)) {
            filtered.add(issue);
            return;
        }
        issues.add(issue);
        Patch rec = recommended == null ? null : PatchCBO.create().getPatch(recommended);
        Artifact a = rec == null || rec.getArtifact() == null ? null : ArtifactCBO.create().getArtifact(rec.getArtifact());
        if (a != null && !analysis.getArtifacts().contains(a))
            analysis.getArtifacts().add(a);
    }

    private static boolean contains(List issues, PatchIssue issue) {
        for (Iterator it = issues.iterator(); it.hasNext(); ) {
            if (((PatchIssue) it.next()).getId().equals(issue.getId()))
                return true;
        }
        return false;
    }
}
