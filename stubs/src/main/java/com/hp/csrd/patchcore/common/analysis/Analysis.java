// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.analysis;

import com.hp.csrd.patchcore.common.system.PatchSystem;
import com.hp.csrd.patchcore.util.codec.Codable;
import com.hp.csrd.patchcore.util.codec.CodecHelper;

import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

/**
 * The analysis of one system: its issues, then the artifacts of the patches they recommend.
 */
public class Analysis implements Codable {
    private PatchSystem system;
    private AnalysisResults results = new AnalysisResults();
    private List artifacts = new Vector();

    public Analysis(PatchSystem system) {
        this.system = system;
    }

    public AnalysisResults getAnalysisResults() {
        return results;
    }

    public List getArtifacts() {
        return artifacts;
    }

    public void encode(String tag, PrintWriter out) {
        out.println("<" + tag + CodecHelper.attribute("system", system.getSystemId())
                + CodecHelper.attribute("os", system.getOSId()) + ">");
        for (int i = 0; i < results.getIssues().size(); i++)
            ((Codable) results.getIssues().get(i)).encode("issue", out);
        for (int i = 0; i < artifacts.size(); i++)
            ((Codable) artifacts.get(i)).encode("artifact", out);
        out.println("</" + tag + ">");
    }
}
