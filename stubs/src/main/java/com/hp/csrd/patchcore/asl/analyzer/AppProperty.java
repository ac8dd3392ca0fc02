// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.asl.analyzer;

import com.hp.csrd.patchcore.util.codec.Codable;
import com.hp.csrd.patchcore.util.codec.CodecHelper;

import java.io.PrintWriter;

/**
 * A name and value of the program that made an analysis.
 */
public class AppProperty implements Codable {
    private String name;
    private String value;

    public AppProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void encode(String tag, PrintWriter out) {
        out.println("<" + tag + CodecHelper.attribute("name", name) + CodecHelper.attribute("value", value) + "/>");
    }
}
