/*
 * Builds the shared test inputs: an inventory, a catalog and artifact elements that use the same
 * patch ids, and the patch files those artifacts describe. Files are written and read as UTF-8 and
 * can be gzipped. run executes a module in this JVM after resetting the shared option state, and
 * stdout captures what such a run prints.
 */
package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.util.Log;
import com.hp.swa.util.ParseOptions;
import com.hp.swa.util.SWAProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Files for the tests, and a run of a module as ModuleHelper.execModule does it, short of ending
 * the JVM.
 */
public class Fixtures {
    /** Two systems: h1 has OS-Core, PHKL_30001 and PHCO_30002; h2 has Networking and PHCO_40002. */
    public static final String INVENTORY =
        "<inventory>\n"
        + "<system id=\"h1\" os=\"hpux:11.31\"><product id=\"OS-Core\"/>"
        + "<patch id=\"PHKL_30001\"/><patch id=\"PHCO_30002\"/></system>\n"
        + "<system id=\"h2\" os=\"hpux:11.31\"><product id=\"Networking\"/>"
        + "<patch id=\"PHCO_40002\"/></system>\n"
        + "</inventory>\n";

    /** The patch files of the catalog, by artifact id, and their contents. */
    public static final String[][] PATCH_FILES = {
        { "PHKL_40001", "kernel fix" },
        { "PHCO_40002", "core fix, newer" },
        { "PHNE_40003", "net fix" },
    };

    public static int run(IModule module, String[] args) throws SWAException {
        // SWAProperties is a shared instance, so it and the parsed options are cleared first;
        // without that, options from an earlier test would carry into this run.
        SWAProperties props = SWAProperties.getSWAProperties();
        props.clear();
        ParseOptions.reset();
        // Keeps log output at the NOTE level for every run.
        Log.setMaxLevel(Log.NOTE);
        ModuleHelper.setArgs(props, args, module);
        ModuleHelper.processArguments(props);
        // Returns the module's exit code; exceptions reach the caller rather than becoming a code.
        return module.execute();
    }

    /** What a run writes on stdout. */
    public static String stdout(IModule module, String[] args) throws SWAException {
        // System.out is restored in finally even when the run throws; the bytes are decoded with
        // the platform's default charset.
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run(module, args);
        } finally {
            System.setOut(saved);
        }
        return out.toString();
    }

    public static String date(Date date) {
        // A UTC timestamp such as 2026-12-01T06:00:00Z, the form the catalog and analysis dates
        // use.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * The artifact elements of the patch files, each with its size and MD5 fingerprint, and the
     * files themselves under sourceDir/11.31.
     */
    public static String artifacts(File sourceDir) throws Exception {
        String xml = "";
        for (int i = 0; i < PATCH_FILES.length; i++) {
            // The size attribute is the UTF-8 byte count, e.g. "net fix" gives 7.
            byte[] data = PATCH_FILES[i][1].getBytes("UTF-8");
            write(new File(sourceDir, "11.31/" + PATCH_FILES[i][0] + ".depot"), PATCH_FILES[i][1]);
            StringBuffer md5 = new StringBuffer();
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            // Two lowercase hex digits per byte, giving the 32-character MD5 string.
            for (int j = 0; j < digest.length; j++)
                md5.append(String.format("%02x", digest[j]));
            xml += "<artifact id=\"" + PATCH_FILES[i][0] + "\" path=\"11.31/" + PATCH_FILES[i][0]
                + ".depot\" size=\"" + data.length + "\" protocol=\"ftp\">\n"
                + "<fingerprint type=\"MD5\" value=\"" + md5 + "\"/>\n</artifact>\n";
        }
        return xml;
    }

    /**
     * A catalog dated date: PHKL_40001 (security, for OS-Core) supersedes PHKL_30001 (critical
     * warning); PHCO_40002 (critical, quality pack) supersedes PHCO_30002 (warning); PHNE_40003
     * (security, for Networking).
     */
    public static File catalog(File dir, Date date) throws Exception {
        // Also calls artifacts, which writes the patch files under dir/src, so each catalog call
        // fills that directory too.
        return write(new File(dir, "catalog.xml"),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items version=\"1.0\">\n"
            + "<catalogDate value=\"" + date(date) + "\"/>\n"
            + "<os id=\"hpux:11.31\"/>\n"
            + "<patch id=\"PHKL_30001\" os=\"hpux:11.31\" warning=\"critical\" description=\"Old kernel\"/>\n"
            + "<patch id=\"PHKL_40001\" os=\"hpux:11.31\" product=\"OS-Core\" supersedes=\"PHKL_30001\""
            + " security=\"true\" artifact=\"PHKL_40001\" description=\"Kernel panic\"/>\n"
            + "<patch id=\"PHCO_30002\" os=\"hpux:11.31\" warning=\"noncritical\" description=\"Old core\"/>\n"
            + "<patch id=\"PHCO_40002\" os=\"hpux:11.31\" supersedes=\"PHCO_30002\" critical=\"true\""
            + " qpk=\"true\" artifact=\"PHCO_40002\" description=\"Core fix\"/>\n"
            + "<patch id=\"PHNE_40003\" os=\"hpux:11.31\" product=\"Networking\" security=\"true\""
            + " artifact=\"PHNE_40003\" description=\"Net fix\"/>\n"
            + artifacts(new File(dir, "src")) + "</items>\n");
    }

    public static File gzip(File file) throws Exception {
        File res = new File(file.getPath() + ".gz");
        OutputStream out = new GZIPOutputStream(new FileOutputStream(res));
        out.write(Files.readAllBytes(file.toPath()));
        // Closing writes the gzip trailer; the file is incomplete until then.
        out.close();
        return res;
    }

    public static File write(File file, String text) throws Exception {
        // Creates missing parent directories so callers can write into nested paths; an existing
        // file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
