/*
 * Runs the inventory step for the hosts named by -h and checks the XML it writes. A system appears
 * with its OS, then its products, then its patches. An unknown host makes the step exit with 1
 * without creating the file.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The hosts are src/test/resources/hosts, which the build hands to the inventory command as
 * SWA_HOSTS.
 */
public class InventoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOneSystemAHostAndFailsOnAnUnknownHost() throws Exception {
        File inventory = new File(tmp.getRoot(), "inv/inventory.xml");
        String[] args = { "steps", "inventory", "-h", "h1", "-h", "h2", "-x", "inventory=" + inventory,
                          "-x", "swlist_options=-l" };
        assertEquals(0, Fixtures.run(new SSWA(), args));
        String xml = Fixtures.read(inventory);
        // h1's system lists its product before its patches, with one element per line.
        assertTrue(xml, xml.contains("<system id=\"h1\" os=\"hpux:11.31\">\n<product id=\"OS-Core\"/>\n"
                                     + "<patch id=\"PHKL_30001\"/>\n<patch id=\"PHCO_30002\"/>\n</system>"));
        assertTrue(xml, xml.contains("<system id=\"h2\" os=\"hpux:11.31\">"));

        File none = new File(tmp.getRoot(), "none.xml");
        assertEquals(1, Fixtures.run(new SSWA(), new String[] { "steps", "inventory", "-h", "nosuch",
                                                                "-x", "inventory=" + none }));
        // A failed inventory leaves no partial file behind.
        assertFalse(none.exists());
    }
}
