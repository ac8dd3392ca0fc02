package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.ValidationException;

import java.io.File;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File local() {
        return new File(tmp.getRoot(), "user/cache/swa_catalog.xml");
    }

    private int fetch(String remote, String maxAge) throws Exception {
        String[] args = { "steps", "catalog", "-x", "remote_catalog=" + remote,
                          "-x", "user_dir=" + tmp.getRoot() + "/user", "-x", "catalog_max_age=" + maxAge };
        return Fixtures.run(new SSWA(), args);
    }

    @Test
    public void fetchesAndUnpacksAGzippedCatalogAndKeepsAFreshOne() throws Exception {
        File catalog = Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date());
        String nowhere = "file:" + tmp.getRoot() + "/nosuch.xml.gz";

        assertEquals(0, fetch("file:" + Fixtures.gzip(catalog), "24"));
        assertEquals(Fixtures.read(catalog), Fixtures.read(local()));

        // fresh: kept, so the missing remote is never opened
        assertEquals(0, fetch(nowhere, "24"));
        try {
            fetch(nowhere, "0");
            fail("a max age of 0 fetches again");
        } catch (ReadFailedException e) {
        }

        Fixtures.catalog(new File(tmp.getRoot(), "user/cache"), new Date(System.currentTimeMillis() - 25 * 3600000L))
            .renameTo(local());
        try {
            fetch(nowhere, "24");
            fail("a catalog older than the max age fetches again");
        } catch (ReadFailedException e) {
        }
    }

    @Test
    public void acceptsACatalogWrittenOnOneLine() throws Exception {
        File catalog = Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date());
        Fixtures.write(catalog, Fixtures.read(catalog).replace("\n", ""));
        assertEquals(0, fetch("file:" + catalog, "24"));
    }

    @Test
    public void refusesAnInvalidCatalogAndTriesTheNextURL() throws Exception {
        File good = Fixtures.gzip(Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date()));
        File undated = Fixtures.gzip(Fixtures.write(new File(tmp.getRoot(), "undated.xml"),
            "<?xml version=\"1.0\"?>\n<items version=\"1.0\">\n<os id=\"hpux:11.31\"/>\n</items>\n"));
        try {
            fetch("file:" + undated, "24");
            fail();
        } catch (ValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to validate catalog file"));
            assertEquals(14, e.getErrorCode());
        }

        assertEquals(0, fetch("file:" + tmp.getRoot() + "/nosuch.xml.gz file:" + undated + " file:" + good, "24"));
        assertTrue(Fixtures.read(local()).contains("<catalogDate"));
    }
}
