/*
 * Writes an analysis file with fixed catalog and analysis dates and runs the report step on it.
 * The tests check the stdout lines, one for each issue, and the HTML page in user_dir/report.
 * Options can suppress the stdout report when there are no issues, or skip the page altogether.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String report(String analysis, String options) throws Exception {
        // The two fixed dates let the test find them again in the page.
        File file = Fixtures.write(new File(tmp.getRoot(), "analysis.xml"),
            "<analyses xmlVer=\"4\">\n<catalogDate value=\"2026-12-01T06:00:00Z\"/>\n"
            + "<analysisDate value=\"2026-12-12T10:00:00Z\"/>\n" + analysis + "</analyses>\n");
        String[] args = ("steps report -x analysis=" + file + " -x user_dir=" + tmp.getRoot() + " " + options)
            .trim().split(" ");
        return Fixtures.stdout(new SSWA(), args);
    }

    private File page() {
        return new File(tmp.getRoot(), "report/swa_report.html");
    }

    @Test
    public void writesThePageAndOneLineAnIssue() throws Exception {
        String out = report("<analysis system=\"h1\" os=\"hpux:11.31\">\n"
            + "<issue id=\"SEC:PHKL_40001\" type=\"SEC\" patch=\"PHKL_40001\" description=\"Kernel &amp; boot\"/>\n"
            + "<issue id=\"PCW:PHKL_30001\" type=\"PCW\" patch=\"PHKL_30001\" description=\"Old kernel\"/>\n"
            + "</analysis>\n<analysis system=\"h2\" os=\"hpux:11.31\">\n"
            + "<issue id=\"SEC:PHNE_40003\" type=\"SEC\" patch=\"PHNE_40003\" description=\"Net fix\"/>\n"
            + "</analysis>\n", "");
        // Each line gives system, type, patch and description, in document order, with &amp;
        // decoded to &.
        assertEquals("h1 SEC PHKL_40001 Kernel & boot\nh1 PCW PHKL_30001 Old kernel\nh2 SEC PHNE_40003 Net fix\n", out);
        String html = Fixtures.read(page());
        assertTrue(html.contains("2026-12-01T06:00:00Z") && html.contains("2026-12-12T10:00:00Z"));
        assertTrue(html.contains("System h2 (hpux:11.31)"));
        assertTrue(html.contains("<td>PCW</td><td>PHKL_30001</td><td>Old kernel</td>"));
        // The page escapes the ampersand again.
        assertTrue(html.contains("<td>Kernel &amp; boot</td>"));
    }

    @Test
    public void withNoIssuesTheStdoutReportCanBeLeftOut() throws Exception {
        String none = "<analysis system=\"h1\" os=\"hpux:11.31\">\n</analysis>\n";
        // With stdout_report=html and stdout_report_when_no_issues=false, stdout stays empty,
        // while the page still says there were no issues.
        assertEquals("", report(none, "-x stdout_report_when_no_issues=false -x stdout_report=html"));
        assertTrue(Fixtures.read(page()).contains("No issues found."));

        assertTrue(page().delete());
        // report=none writes no page.
        assertEquals("", report(none, "-x report=none -x stdout_report=none"));
        assertFalse(page().exists());
    }
}
