// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.id;

import java.util.Iterator;
import java.util.List;

/**
 * The id of an object of the catalog; two identifiers of one kind are equal when their ids are.
 */
public class Identifier {
    private String id;

    public Identifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && id.equals(((Identifier) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }

    /**
     * The elements of the list, separated by ", ".
     */
    public static String toString(List list) {
        if (list == null)
            return "";
        StringBuffer text = new StringBuffer();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            text.append(it.next());
            if (it.hasNext())
                text.append(", ");
        }
        return text.toString();
    }
}
