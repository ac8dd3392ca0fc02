// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util.codec;

import java.io.PrintWriter;

/**
 * An object of the library that CodecHelper writes as an XML element of the given tag.
 */
public interface Codable {
    void encode(String tag, PrintWriter out);
}
