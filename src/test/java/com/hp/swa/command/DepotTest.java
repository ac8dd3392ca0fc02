/*
 * makedepot copies the artifacts an analysis lists from stage_dir into a depot and writes a bundle
 * file naming them. install reads a depot's bundle and prints one line per entry. Missing input
 * makes either step exit with 1.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DepotTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void makesADepotFromTheCacheAndInstallsIt() throws Exception {
        File stage = new File(tmp.getRoot(), "stage");
        File depot = new File(tmp.getRoot(), "depot");
        // artifacts(stage) writes the three patch files into the stage, so they are already in
        // place for makedepot.
        File analysis = Fixtures.write(new File(tmp.getRoot(), "analysis.xml"),
            "<analyses xmlVer=\"4\">\n<analysis system=\"h1\" os=\"hpux:11.31\">\n"
            + Fixtures.artifacts(stage) + "</analysis>\n</analyses>\n");
        String[] make = { "steps", "makedepot", "-t", depot.toString(), "-x", "analysis=" + analysis,
                          "-x", "stage_dir=" + stage, "-x", "bundle_name=Mine" };
        Fixtures.stdout(new SSWA(), make);
        // Each bundle line holds an artifact id and its path inside the depot; the lines are
        // sorted by id, not kept in PATCH_FILES order.
        assertEquals("PHCO_40002 11.31/PHCO_40002.depot\nPHKL_40001 11.31/PHKL_40001.depot\n"
                     + "PHNE_40003 11.31/PHNE_40003.depot\n", Fixtures.read(new File(depot, "Mine.bundle")));
        assertEquals("net fix", Fixtures.read(new File(depot, "11.31/PHNE_40003.depot")));

        String out = Fixtures.stdout(new SSWA(), new String[] { "steps", "install", "-x", "target_depot=" + depot });
        assertTrue(out, out.contains("Installing " + depot + "/11.31/PHKL_40001.depot\n"));
        // Three bundle entries give three output lines.
        assertEquals(3, out.split("\n").length);
    }

    @Test(timeout = 20000)
    public void installsADepotWhoseListingFillsAPipe() throws Exception {
        String bundle = "";
        // About 28 bytes a line times 3000 lines, roughly 80 KB, more than a pipe buffer usually
        // holds; the timeout turns a hang into a failure.
        for (int i = 0; i < 3000; i++)
            bundle += "P" + i + " 11.31/PHXX_" + i + ".depot\n";
        File depot = Fixtures.write(new File(tmp.getRoot(), "depot/Big.bundle"), bundle).getParentFile();
        String out = Fixtures.stdout(new SSWA(), new String[] { "steps", "install", "-x", "target_depot=" + depot });
        assertEquals(3000, out.split("\n").length);
    }

    @Test
    public void failsOnWhatIsMissing() throws Exception {
        File analysis = Fixtures.write(new File(tmp.getRoot(), "analysis.xml"),
            "<analyses xmlVer=\"4\">\n<analysis system=\"h1\" os=\"hpux:11.31\">\n"
            + Fixtures.artifacts(new File(tmp.getRoot(), "src")) + "</analysis>\n</analyses>\n");
        File depot = new File(tmp.getRoot(), "depot");
        // The stage directory is empty, so the analysis' artifacts cannot be found and makedepot
        // exits with 1.
        assertEquals(1, Fixtures.run(new SSWA(), new String[] { "steps", "makedepot", "-t", depot.toString(),
            "-x", "analysis=" + analysis, "-x", "stage_dir=" + tmp.getRoot() + "/empty" }));
        // The depot was never made, so install exits with 1 as well.
        assertEquals(1, Fixtures.run(new SSWA(), new String[] { "steps", "install", "-x", "target_depot=" + depot }));
    }
}
