// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.common.analysis.issue;

import com.hp.csrd.patchcore.exception.PatchException;
import com.hp.csrd.patchcore.util.log.PatchLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The issue ids (SEC:PHKL_40001) and patch ids (PHKL_40001) of the ignore files, one a line; blank
 * lines and lines starting with # are skipped.
 */
public class IgnoreFilter {
    private List files;
    private Set ids = new HashSet();

    public IgnoreFilter(List files) throws PatchException {
        this.files = files;
        for (Iterator it = files.iterator(); it.hasNext(); ) {
            File file = (File) it.next();
            try {
                BufferedReader in = new BufferedReader(new FileReader(file));
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        line = line.trim();
                        if (line.length() > 0 && !line.startsWith("#"))
                            ids.add(line);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PatchException(PatchException.BUSINESS, file + ": " + e.getMessage());
            }
            PatchLog.debug("Loaded ignore file " + file);
        }
    }

    public List getFiles() {
        return files;
    }

    public boolean isIgnored(PatchIssue issue) {
        return ids.contains(issue.getId()) || ids.contains(issue.getPatchId());
    }
}
