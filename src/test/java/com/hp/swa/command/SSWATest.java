/*
 * Runs SSWA with several steps and checks that they execute in the order given. A step that fails
 * stops the later ones. An unknown step, or missing steps, is rejected before any step runs.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.swa.exception.InvalidArgumentException;
import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.UsageException;

import java.io.File;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSWATest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String[] args(String steps) throws Exception {
        File dir = tmp.getRoot();
        File remote = Fixtures.gzip(Fixtures.catalog(new File(dir, "remote"), new Date()));
        File inventory = Fixtures.write(new File(dir, "inventory.xml"), Fixtures.INVENTORY);
        // The shared catalog, inventory and user directory options for both tests; the paths must
        // contain no spaces.
        return (steps + " -x remote_catalog=file:" + remote + " -x inventory=" + inventory
                + " -x user_dir=" + dir + "/user").split(" ");
    }

    @Test
    public void runsTheStepsInTheOrderGiven() throws Exception {
        File catalog = new File(tmp.getRoot(), "user/cache/swa_catalog.xml");
        File analysis = new File(tmp.getRoot(), "user/cache/swa_analysis.xml");
        try {
            // analyze fails because no catalog exists yet, and the catalog step after it never
            // runs, so no catalog file appears.
            Fixtures.run(new SSWA(), args("steps analyze steps catalog"));
            fail("analyze ran before its catalog was fetched");
        } catch (ReadFailedException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Catalog file"));
        }
        assertFalse(catalog.exists());

        assertEquals(0, Fixtures.run(new SSWA(), args("steps catalog steps analyze")));
        assertTrue(catalog.exists());
        // Without an analysis option the analysis goes to user/cache/swa_analysis.xml.
        assertTrue(Fixtures.read(analysis).contains("<issue id=\"SEC:PHKL_40001\""));
    }

    @Test
    public void aMissingOrUnknownStepStopsTheRunBeforeAnyStep() throws Exception {
        try {
            // The unknown step is rejected with code 7 before catalog runs, so no user directory
            // is created.
            Fixtures.run(new SSWA(), args("steps catalog steps clean2"));
            fail();
        } catch (InvalidArgumentException e) {
            assertEquals("Invalid Argument: clean2 is not a valid step.", e.getMessage());
            assertEquals(7, e.getErrorCode());
        }
        assertFalse(new File(tmp.getRoot(), "user").exists());

        try {
            // With no arguments at all the run fails with usage error code 2.
            Fixtures.run(new SSWA(), new String[0]);
            fail();
        } catch (UsageException e) {
            assertEquals("Missing required option 'steps'.", e.getMessage());
            assertEquals(2, e.getErrorCode());
        }
    }
}
