/*
 * Runs the catalog step of SSWA and checks how it copies a remote catalog to
 * user_dir/cache/swa_catalog.xml. The tests cover unpacking gzip, keeping a catalog younger than
 * catalog_max_age hours, answering a proxy with Basic credentials, connecting over HTTPS with
 * trusted_hosts, and trying several URLs until one catalog validates. The proxy and HTTPS tests
 * change process-wide settings: proxy system properties, the default Authenticator and the default
 * SSL socket factory. They reset these in finally blocks so that later tests in the same JVM start
 * clean.
 */
package com.hp.swa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.ValidationException;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File local() {
        // The fetched catalog lands under user_dir, which fetch sets to tmp/user.
        return new File(tmp.getRoot(), "user/cache/swa_catalog.xml");
    }

    private int fetch(String remote, String maxAge) throws Exception {
        // remote may hold several URLs separated by spaces; it stays a single array element, so
        // the spaces survive. maxAge is in hours.
        String[] args = { "steps", "catalog", "-x", "remote_catalog=" + remote,
                          "-x", "user_dir=" + tmp.getRoot() + "/user", "-x", "catalog_max_age=" + maxAge };
        return Fixtures.run(new SSWA(), args);
    }

    @Test
    public void fetchesAndUnpacksAGzippedCatalogAndKeepsAFreshOne() throws Exception {
        File catalog = Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date());
        // No file exists at this URL, so any attempt to fetch from it throws ReadFailedException.
        String nowhere = "file:" + tmp.getRoot() + "/nosuch.xml.gz";

        // The gzipped remote is stored unpacked, identical to the plain catalog.
        assertEquals(0, fetch("file:" + Fixtures.gzip(catalog), "24"));
        assertEquals(Fixtures.read(catalog), Fixtures.read(local()));

        // fresh: kept, so the missing remote is never opened
        assertEquals(0, fetch(nowhere, "24"));
        try {
            // With a max age of 0 even a catalog just fetched is stale, so the missing remote is
            // opened and fails.
            fetch(nowhere, "0");
            fail("a max age of 0 fetches again");
        } catch (ReadFailedException e) {
        }

        // The catalog is written into user/cache and renamed over the local copy. Its file is new,
        // and only its catalogDate is 25 × 3600000 ms = 25 hours old, so the age is taken from
        // catalogDate, which is past the limit of 24.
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
        // Removing every newline puts the XML declaration and all elements on one line.
        Fixtures.write(catalog, Fixtures.read(catalog).replace("\n", ""));
        assertEquals(0, fetch("file:" + catalog, "24"));
    }

    @Test
    public void givesAProxyTheUserOfCredentialsWithoutAPassword() throws Exception {
        byte[] catalog = Files.readAllBytes(Fixtures.gzip(Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date())).toPath());
        // A Vector, whose methods are synchronized, because the handler runs on the server's own
        // thread.
        List<String> given = new Vector<>();
        // Port 0 asks for any free port, which is read back through getAddress().getPort().
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", x -> {
            String auth = x.getRequestHeaders().getFirst("Proxy-Authorization");
            // A request without credentials gets 407 and a Basic challenge; the retry carries
            // Proxy-Authorization and receives the catalog.
            if (auth == null) {
                x.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"swa\"");
                // A length of -1 sends no response body.
                x.sendResponseHeaders(407, -1);
            } else {
                given.add(auth);
                x.sendResponseHeaders(200, catalog.length);
                x.getResponseBody().write(catalog);
            }
            x.close();
        });
        proxy.start();
        try {
            // The host swa.example never answers; the request goes to the local proxy, which
            // serves the catalog for any URL. The proxy URL names a user but no password.
            assertEquals(0, Fixtures.run(new SSWA(), new String[] { "steps", "catalog",
                "-x", "remote_catalog=http://swa.example/catalog.xml.gz", "-x", "user_dir=" + tmp.getRoot() + "/user",
                "-x", "http_proxy=http://user@127.0.0.1:" + proxy.getAddress().getPort() }));
        } finally {
            proxy.stop(0);
            // The run may set these proxy properties and the default Authenticator, which would
            // otherwise apply to later tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            Authenticator.setDefault(null);
        }
        // Exactly one request was authorized, with user "user" and an empty password, i.e. Base64
        // of "user:".
        assertEquals("[Basic " + Base64.getEncoder().encodeToString("user:".getBytes("UTF-8")) + "]", given.toString());
    }

    @Test
    public void trustsAListedHostWhoseCertificateNamesItOnlyByCommonName() throws Exception {
        File store = new File(tmp.getRoot(), "server.p12");
        char[] password = "changeit".toCharArray();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
            store.toString(), "-storepass", "changeit", "-keyalg", "RSA", "-dname", "CN=swa.test").inheritIO().start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        // The same key store serves as the trust store, so the client accepts the server's
        // self-signed certificate.
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        byte[] catalog = Files.readAllBytes(Fixtures.gzip(Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date())).toPath());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, catalog.length);
            x.getResponseBody().write(catalog);
            x.close();
        });
        server.start();
        // The default factory is replaced so the client trusts this server, and the saved one is
        // put back in finally.
        SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        try {
            assertEquals(0, Fixtures.run(new SSWA(), new String[] { "steps", "catalog", "-x", "crl_check=false",
                "-x", "remote_catalog=https://127.0.0.1:" + server.getAddress().getPort() + "/catalog.xml.gz",
                "-x", "user_dir=" + tmp.getRoot() + "/user", "-x", "trusted_hosts=swa.test" }));
        } finally {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(saved);
        }
    }

    @Test
    public void refusesAnInvalidCatalogAndTriesTheNextURL() throws Exception {
        File good = Fixtures.gzip(Fixtures.catalog(new File(tmp.getRoot(), "remote"), new Date()));
        // A catalog without catalogDate, which the step rejects with validation error code 14.
        File undated = Fixtures.gzip(Fixtures.write(new File(tmp.getRoot(), "undated.xml"),
            "<?xml version=\"1.0\"?>\n<items version=\"1.0\">\n<os id=\"hpux:11.31\"/>\n</items>\n"));
        try {
            fetch("file:" + undated, "24");
            fail();
        } catch (ValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to validate catalog file"));
            assertEquals(14, e.getErrorCode());
        }

        // The first URL is missing, the second fails validation, and the third is stored; its
        // catalogDate shows the good catalog was kept.
        assertEquals(0, fetch("file:" + tmp.getRoot() + "/nosuch.xml.gz file:" + undated + " file:" + good, "24"));
        assertTrue(Fixtures.read(local()).contains("<catalogDate"));
    }
}
