// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.analysis.issue;

import com.hp.csrd.patchcore.util.codec.Codable;
import com.hp.csrd.patchcore.util.codec.CodecHelper;

import java.io.PrintWriter;

/**
 * An issue found on a system: its type (SEC, CRIT, QPK, APPLIC, PATCH, CHAIN, PCW, PW) and the
 * patch it is about. Its id is TYPE:PATCH.
 */
public class PatchIssue implements Codable {
    private String type;
    private String patchId;
    private String descriptionEN;

    public PatchIssue(String type, String patchId, String descriptionEN) {
        this.type = type;
        this.patchId = patchId;
        this.descriptionEN = descriptionEN;
    }

    public String getId() {
        return type + ":" + patchId;
    }

    public String getPatchId() {
        return patchId;
    }

    public String getDescriptionEN() {
        return descriptionEN;
    }

    public void encode(String tag, PrintWriter out) {
        out.println("<" + tag + CodecHelper.attribute("id", getId()) + CodecHelper.attribute("type", type)
                + CodecHelper.attribute("patch", patchId) + CodecHelper.attribute("description", descriptionEN) + "/>");
    }
}
