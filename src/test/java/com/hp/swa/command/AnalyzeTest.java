/*
 * Runs the analyze step over the two-system inventory and the catalog from Fixtures, then checks
 * the analysis XML it writes. Each test passes its own options to one of the analyze helpers,
 * which prepend the catalog, analysis and user directory options. The method found flattens the
 * written analysis into one string that a test can compare. The Before method creates fresh files
 * for each test, so a test may point the analysis field elsewhere before calling analyze, as the
 * write-failure test does.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.swa.exception.BusinessException;
import com.hp.swa.exception.InvalidArgumentException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.WriteFailedException;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalyzeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File catalog;
    private File inventory;
    private File analysis;

    @Before
    public void files() throws Exception {
        // Dated now, so the catalog is current for every test.
        catalog = Fixtures.catalog(tmp.getRoot(), new Date());
        inventory = Fixtures.write(new File(tmp.getRoot(), "inventory.xml"), Fixtures.INVENTORY);
        analysis = new File(tmp.getRoot(), "analysis.xml");
    }

    private void analyze(IModule module, String options) throws SWAException {
        // The command line is split on single spaces, so no path or value may contain one; trim
        // drops the trailing space when options is empty.
        String[] args = ("-x catalog=" + catalog + " -x analysis=" + analysis + " -x user_dir=" + tmp.getRoot()
                         + " " + options).trim().split(" ");
        // Fixtures.run returns the module's exit code; every run here must end with 0, and
        // failures reach the tests as exceptions instead.
        assertEquals(0, Fixtures.run(module, args));
    }

    private void analyze(String options) throws SWAException {
        // Runs analyze as a step of SSWA, which needs "steps analyze" ahead of the options.
        analyze(new SSWA(), "steps analyze " + options);
    }

    /**
     * Each system of the analysis with its issue ids and then its artifact ids, as
     * "h1: SEC:PHKL_40001 [PHKL_40001]; h2: ...".
     */
    private String found() throws Exception {
        String res = "";
        // Each match sets exactly one group: 1 for a system, 2 for an issue id, 3 for an artifact
        // id. For example, system h1, issue SEC:PHKL_40001 and artifact PHKL_40001 give "h1:
        // SEC:PHKL_40001 [PHKL_40001]".
        Matcher m = Pattern.compile("<analysis system=\"([^\"]*)\"|<issue id=\"([^\"]*)\"|<artifact id=\"([^\"]*)\"")
            .matcher(Fixtures.read(analysis));
        while (m.find()) {
            // A system opens a new part, with "; " before every part but the first; a system
            // without issues stays as a bare "h2:".
            if (m.group(1) != null)
                res += (res.length() > 0 ? "; " : "") + m.group(1) + ":";
            else
                res += m.group(2) != null ? " " + m.group(2) : " [" + m.group(3) + "]";
        }
        return res;
    }

    @Test
    public void findsWhatAppliesAndIsNotInstalled() throws Exception {
        analyze("-x inventory=" + inventory + " -Z SEC -Z PCW -Z APPLIC");
        // h1 lacks Networking, so PHNE_40003 doesn't apply; h2 has PHCO_40002, which supersedes
        // PHCO_30002
        assertEquals("h1: SEC:PHKL_40001 APPLIC:PHKL_40001 APPLIC:PHCO_40002 PCW:PHKL_30001 [PHKL_40001] [PHCO_40002];"
                     + " h2: APPLIC:PHKL_30001 SEC:PHNE_40003 APPLIC:PHNE_40003 [PHNE_40003]", found());
        // The analysis also records the date of the catalog it used.
        assertTrue(Fixtures.read(analysis).contains("<catalogDate value=\""));
    }

    @Test
    public void warningsRecommendTheNearestPatchWithoutOne() throws Exception {
        // The expected string shows that -Z PW reports both warning kinds. PHCO_30002 has a
        // noncritical warning, and the patch recommended for it is PHCO_40002, so that artifact is
        // listed; h2 has no installed patch with a warning.
        analyze("-x inventory=" + inventory + " -Z PW");
        assertEquals("h1: PCW:PHKL_30001 PW:PHCO_30002 [PHKL_40001] [PHCO_40002]; h2:", found());
        // The second run replaces the analysis file rather than adding to it, since found sees
        // only the PCW issue.
        analyze("-x inventory=" + inventory + " -Z PCW");
        assertEquals("h1: PCW:PHKL_30001 [PHKL_40001]; h2:", found());
    }

    @Test
    public void aFullReleaseIsOneEmptySystemThatEveryPatchAppliesTo() throws Exception {
        // The fullRelease system has no products or patches, so patches for OS-Core and Networking
        // both count. PHKL_30001 and PHCO_30002 are neither security, critical nor quality-pack
        // patches, and a warning counts only on an installed patch, so neither patch appears.
        analyze("-x full_release=11.31 -Z SEC -Z CRIT -Z QPK");
        assertEquals("fullRelease: SEC:PHKL_40001 CRIT:PHCO_40002 QPK:PHCO_40002 SEC:PHNE_40003"
                     + " [PHKL_40001] [PHCO_40002] [PHNE_40003]", found());
    }

    @Test
    public void patchAsksForTheIdAndChainForItOrASuccessor() throws Exception {
        // PATCH needs the exact id, while CHAIN also accepts a superseding patch. On h2,
        // PHCO_40002 satisfies CHAIN for PHCO_30002 but not PATCH. PHCO_30002 and PHKL_30001 have
        // no artifact in the catalog, so only [PHNE_40003] is listed.
        analyze("-x inventory=" + inventory + " -Z PATCH=PHCO_30002,PHKL_30001 -Z CHAIN=PHCO_30002,PHNE_40003");
        assertEquals("h1: CHAIN:PHNE_40003 [PHNE_40003]; h2: PATCH:PHCO_30002 PATCH:PHKL_30001 CHAIN:PHNE_40003 [PHNE_40003]",
                     found());
    }

    @Test
    public void ignoreFilesTakeIssuesOut() throws Exception {
        // The ignore file holds a comment line, an issue id, a blank line and a bare patch id. The
        // bare id removes PHNE_40003 under both SEC and APPLIC, and filtered issues add no
        // artifact, so [PHNE_40003] goes away too.
        File ignore = Fixtures.write(new File(tmp.getRoot(), "ignore"), "# by issue and by patch\nSEC:PHKL_40001\n\nPHNE_40003\n");
        analyze("-x inventory=" + inventory + " -Z SEC -Z APPLIC -x ignore=" + ignore);
        assertEquals("h1: APPLIC:PHKL_40001 APPLIC:PHCO_40002 [PHKL_40001] [PHCO_40002]; h2: APPLIC:PHKL_30001", found());
        // The analysis records the ignore file as a file: URL built from its path.
        assertTrue(Fixtures.read(analysis).contains("<ignoreURL value=\"file:" + ignore + "\"/>"));
    }

    @Test
    public void analyzeRunAloneUsesTheDefaultAnalyzers() throws Exception {
        // Analyze runs here without SSWA or any -Z; the output shows SEC, QPK and PCW as the
        // defaults. h2 has PHCO_40002, so it gets no QPK issue.
        analyze(new Analyze(), "-x inventory=" + inventory);
        assertEquals("h1: SEC:PHKL_40001 QPK:PHCO_40002 PCW:PHKL_30001 [PHKL_40001] [PHCO_40002];"
                     + " h2: SEC:PHNE_40003 [PHNE_40003]", found());
    }

    @Test
    public void failsWhenTheAnalysisCannotBeWritten() throws Exception {
        // /dev/full is a device on which every write fails for lack of space, so the analysis
        // cannot be written.
        analysis = new File("/dev/full");
        try {
            analyze("-x inventory=" + inventory);
            fail();
        } catch (WriteFailedException e) {
            assertEquals(3, e.getErrorCode());
        }
    }

    @Test
    public void refusesWhatTheCatalogLacks() throws Exception {
        try {
            // An OS version the catalog does not list fails as an invalid argument; the period
            // inside the quotes is part of the expected message.
            analyze("-x inventory=" + inventory + " -x os_version=11.99");
            fail();
        } catch (InvalidArgumentException e) {
            assertEquals("Invalid Argument: Unrecognized OS \"11.99.\"", e.getMessage());
        }
        try {
            // An unknown patch id fails as a usage error; only the start of the message, with its
            // two spaces, is compared.
            analyze("-x inventory=" + inventory + " -Z PATCH=PHKL_99999");
            fail();
        } catch (UsageException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The following patches are not recognized:  \"PHKL_99999"));
        }
        // The only system has an OS the catalog lacks, which fails with a BusinessException and
        // error code 5.
        File other = Fixtures.write(new File(tmp.getRoot(), "other.xml"), "<inventory><system id=\"h3\" os=\"hpux:11.11\"/></inventory>");
        try {
            analyze("-x inventory=" + other);
            fail();
        } catch (BusinessException e) {
            assertEquals("Cannot analyze inventory with specified OS \"hpux:11.11\".", e.getMessage());
            assertEquals(5, e.getErrorCode());
        }
    }
}
