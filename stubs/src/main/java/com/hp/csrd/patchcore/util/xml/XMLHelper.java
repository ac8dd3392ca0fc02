// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util.xml;

import com.hp.csrd.patchcore.exception.PatchException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the library's XML files, and its dates, which are UTC in the form 2026-12-01T06:00:00Z.
 */
public class XMLHelper {
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * The date written in the text, or null when it is not one.
     */
    public static Date toDateTime(String text) {
        if (text == null)
            return null;
        try {
            return dateFormat().parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String fromDateTime(Date date) {
        return dateFormat().format(date);
    }

    public static Document parse(File file) throws PatchException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new PatchException(PatchException.BUSINESS, file + " is not a readable XML file: " + e.getMessage());
        }
    }

    /**
     * The attribute's value, or null when the element has none or an empty one.
     */
    public static String getAttribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value.length() == 0 ? null : value;
    }
}
