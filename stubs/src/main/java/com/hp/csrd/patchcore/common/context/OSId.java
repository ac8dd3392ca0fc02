// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.context;

import com.hp.csrd.patchcore.common.id.Identifier;

/**
 * An operating system of the catalog, such as hpux:11.31.
 */
public class OSId extends Identifier {
    public OSId(String id) {
        super(id);
    }
}
