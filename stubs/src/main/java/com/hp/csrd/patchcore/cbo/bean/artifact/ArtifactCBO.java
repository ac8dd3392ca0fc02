// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.cbo.bean.artifact;

import com.hp.csrd.patchcore.cbo.data.CBODiagnosis;
import com.hp.csrd.patchcore.common.artifact.Artifact;
import com.hp.csrd.patchcore.common.shared.DataLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The artifacts of the loaded catalog by id.
 */
public class ArtifactCBO {
    private static ArtifactCBO instance = null;

    private Map artifacts = new HashMap();

    public static synchronized ArtifactCBO create() {
        if (instance == null)
            instance = new ArtifactCBO();
        return instance;
    }

    public void reloadCache() {
        artifacts.clear();
        for (Iterator it = DataLoader.getInstance().getAllArtifacts().iterator(); it.hasNext(); ) {
            Artifact a = (Artifact) it.next();
            artifacts.put(a.getId().getId(), a);
        }
    }

    public Artifact getArtifact(String id) {
        return (Artifact) artifacts.get(id);
    }

    public CBODiagnosis diagnose() {
        return new CBODiagnosis("ArtifactCBO: " + artifacts.size() + " artifacts");
    }
}
