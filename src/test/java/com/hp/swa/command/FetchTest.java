/*
 * Runs the fetch step, which copies each artifact of an analysis from software_source into
 * stage_dir/11.31, checking size and MD5. The Before method writes the source files and a matching
 * analysis for each test. The tests check that a staged copy of the right size is reused, that a
 * wrong-size copy is replaced and kept aside as .bad, that listed artifacts are skipped, and that
 * an MD5 mismatch fails.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.swa.exception.ValidationException;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FetchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File source;
    private File stage;
    private File analysis;

    @Before
    public void files() throws Exception {
        source = new File(tmp.getRoot(), "src");
        stage = new File(tmp.getRoot(), "stage");
        // The artifact elements carry each file's size and MD5, taken from PATCH_FILES.
        analysis = Fixtures.write(new File(tmp.getRoot(), "analysis.xml"),
            "<analyses xmlVer=\"4\">\n<analysis system=\"h1\" os=\"hpux:11.31\">\n"
            + Fixtures.artifacts(source) + "</analysis>\n</analyses>\n");
    }

    private int fetch(String options) throws Exception {
        // The command line is split on single spaces, so none of the temporary paths may contain
        // one.
        String[] args = ("steps fetch -x analysis=" + analysis + " -x software_source=file:" + source
                         + "/ -x stage_dir=" + stage + " -x user_dir=" + tmp.getRoot() + " " + options).trim().split(" ");
        return Fixtures.run(new SSWA(), args);
    }

    private File cached(String id) {
        return new File(stage, "11.31/" + id + ".depot");
    }

    @Test
    public void downloadsEachArtifactOnceAndReplacesOneOfTheWrongSize() throws Exception {
        assertEquals(0, fetch(""));
        for (int i = 0; i < Fixtures.PATCH_FILES.length; i++)
            assertEquals(Fixtures.PATCH_FILES[i][1], Fixtures.read(cached(Fixtures.PATCH_FILES[i][0])));
        // download.contents gets one line for each of the three artifacts.
        assertEquals(3, Fixtures.read(new File(stage, "download.contents")).split("\n").length);

        // in place: nothing is fetched, so the source is not needed
        File moved = new File(tmp.getRoot(), "moved");
        assertTrue(source.renameTo(moved));
        assertEquals(0, fetch(""));
        assertTrue(moved.renameTo(source));

        // "short" is 5 bytes and "net fix" 7, so the staged copy fails the size check and is
        // fetched again.
        Fixtures.write(cached("PHNE_40003"), "short");
        assertEquals(0, fetch(""));
        assertEquals("net fix", Fixtures.read(cached("PHNE_40003")));
        String[] names = new File(stage, "11.31").list();
        // Three depots plus the replaced copy, renamed to PHNE_40003.depot.<number>.bad.
        assertEquals(4, names.length);
        assertTrue(String.join(" ", names).matches(".*PHNE_40003\\.depot\\.\\d+\\.bad.*"));
    }

    @Test
    public void skipsTheListedArtifacts() throws Exception {
        assertEquals(0, fetch("-x skip_download_list=PHNE_40003"));
        assertTrue(cached("PHKL_40001").exists());
        assertFalse(cached("PHNE_40003").exists());
    }

    @Test
    public void refusesAFileWhoseFingerprintDiffers() throws Exception {
        // same size, other bytes
        Fixtures.write(new File(source, "11.31/PHKL_40001.depot"), "kernel fiX");
        // (?s) lets .* span lines, and the greedy match drops the PHCO_40002 and PHNE_40003
        // artifacts, so only PHKL_40001 is fetched.
        Fixtures.write(analysis, Fixtures.read(analysis).replaceAll("(?s)<artifact id=\"PHCO.*</analysis>", "</analysis>"));
        try {
            fetch("");
            fail();
        } catch (ValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("has incorrect MD5 fingerprint."));
            assertEquals(14, e.getErrorCode());
        }
        // The file with the wrong fingerprint is not left under the staged name.
        assertFalse(cached("PHKL_40001").exists());
    }
}
