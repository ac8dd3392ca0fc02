// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.system;

import com.hp.csrd.patchcore.common.context.OSId;

import java.util.HashSet;

/**
 * A system of the OS with nothing installed on it.
 */
public class SimplePatchSystem extends PatchSystem {
    public SimplePatchSystem(SystemId id, OSId osId) {
        super(id, osId, new HashSet(), new HashSet());
    }
}
