// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util.codec;

import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.csrd.patchcore.util.xml.XMLHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Writes objects as XML elements: nothing for null, each element of a List under the tag, a Date,
 * URL or String as <tag value="..."/>, and the library's own objects as their elements. The
 * options are not used.
 */
public class CodecHelper {
    public static void serialize(Object o, String tag, PrintWriter out, Object options)
            throws PatchException {
        if (o == null)
            return;
        if (o instanceof List) {
            for (Iterator it = ((List) o).iterator(); it.hasNext(); )
                serialize(it.next(), tag, out, options);
        } else if (o instanceof Date) {
            out.println("<" + tag + attribute("value", XMLHelper.fromDateTime((Date) o)) + "/>");
        } else if (o instanceof URL || o instanceof String) {
            out.println("<" + tag + attribute("value", o) + "/>");
        } else if (o instanceof Codable) {
            ((Codable) o).encode(tag, out);
        } else {
            throw new PatchException(PatchException.SYSTEM, "Cannot serialize " + o.getClass().getName() + ".");
        }
    }

    public static String serializeToString(Object o, String tag, Object options)
            throws PatchException {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        serialize(o, tag, out, options);
        out.flush();
        return text.toString();
    }

    /**
     * The attribute with a leading space, its value escaped; nothing for a null value.
     */
    public static String attribute(String name, Object value) {
        if (value == null)
            return "";
        String text = value.toString().replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
        return " " + name + "=\"" + text + "\"";
    }
}
