// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.system;

import com.hp.csrd.patchcore.common.id.Identifier;

/**
 * The name of an analysed system, such as its host name.
 */
public class SystemId extends Identifier {
    public SystemId(String id) {
        super(id);
    }
}
