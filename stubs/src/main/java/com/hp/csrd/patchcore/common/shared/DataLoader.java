// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.shared;

import com.hp.csrd.patchcore.common.artifact.Artifact;
import com.hp.csrd.patchcore.exception.ObjectNotLocatedException;
import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.csrd.patchcore.util.log.PatchLog;
import com.hp.csrd.patchcore.util.xml.XMLHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the file last loaded, a catalog or an analysis, for the caches and the callers to read.
 */
public class DataLoader {
    private static DataLoader instance = null;

    private File file = null;
    private Document document = null;

    public static synchronized DataLoader getInstance() {
        if (instance == null)
            instance = new DataLoader();
        return instance;
    }

    public void clear() {
        file = null;
        document = null;
    }

    public void load(File newFile) throws PatchException {
        if (!newFile.isFile())
            throw new ObjectNotLocatedException("File " + newFile + " does not exist.");
        document = XMLHelper.parse(newFile);
        file = newFile;
        PatchLog.debug("Loaded " + diagnose());
    }

    /**
     * The elements of the tag in the loaded file, in document order.
     */
    public List getElements(String tag) {
        List res = new Vector();
        if (document == null)
            return res;
        NodeList list = document.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
            res.add(list.item(i));
        return res;
    }

    /**
     * The version of a loaded catalog's items, or null.
     */
    public String getCatalogVersion() {
        if (document == null || !"items".equals(document.getDocumentElement().getTagName()))
            return null;
        return XMLHelper.getAttribute(document.getDocumentElement(), "version");
    }

    public URL getCatalogURL() throws PatchException {
        try {
            return file == null ? null : file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new PatchException(PatchException.SYSTEM, e.getMessage());
        }
    }

    /**
     * The date of the first catalogDate element, or null.
     */
    public Date getCatalogDate() {
        List dates = getElements("catalogDate");
        if (dates.isEmpty())
            return null;
        return XMLHelper.toDateTime(((Element) dates.get(0)).getAttribute("value"));
    }

    /**
     * Every artifact element of the loaded file.
     */
    public List getAllArtifacts() {
        List res = new Vector();
        for (Iterator it = getElements("artifact").iterator(); it.hasNext(); ) {
            Artifact a = Artifact.fromElement((Element) it.next());
            if (a != null)
                res.add(a);
        }
        return res;
    }

    public String diagnose() {
        if (document == null)
            return "DataLoader: nothing loaded";
        return file + ": " + document.getDocumentElement().getTagName() + " version " + getCatalogVersion()
                + ", " + getElements("os").size() + " os, " + getElements("patch").size() + " patch, "
                + getElements("artifact").size() + " artifact, " + getElements("issue").size() + " issue elements";
    }
}
