// Stand-in for the patch-analysis library, which can't be had: a small working replacement (see README).
package com.hp.csrd.patchcore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * True when the file starts with the gzip magic bytes 1f 8b.
     */
    public static boolean isCompressed(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return in.read() == 0x1f && in.read() == 0x8b;
        } finally {
            in.close();
        }
    }
}
