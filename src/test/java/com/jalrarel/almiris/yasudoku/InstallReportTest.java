/*
 * Checks the install report against an HttpServer bound to the loopback address, on the port and
 * path of HttpInstallLogTask's report URL. The handler records each request's query string in
 * order and replies with whatever status the test last set, so a test can make the report fail and
 * then succeed. The tests launch the game to trigger the report, then read the uuid stored in
 * shared preferences to match it in the query.
 */
package com.jalrarel.almiris.yasudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrarel.almiris.util.HttpInstallLogTask;
import com.jalrarel.almiris.util.HttpReader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The install report, against a loopback server at install.log.url. */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {
    private static final URI URL = URI.create(HttpInstallLogTask.ANDROID_INSTALL_LOG_URL);
    /**
     * The server's handler thread adds to the list while the test thread reads it, hence a
     * thread-safe list; status is volatile for the same reason.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URL.getPort()), 0);
        server.createContext(URL.getPath(), exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // The body carries the count of requests so far, so the first read in the HttpReader
            // test gets report 1.
            byte[] body = ("report " + queries.size()).getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String uuid(Activity a) {
        return a.getSharedPreferences("android_install_prefs", 0).getString("android.install.log.uuid", null);
    }

    @Test
    public void aFirstStartReportsOnceAndLaterStartsSendNothing() throws Exception {
        Activity a = Host.launch().get();
        // The first launch sends exactly one request, and its query carries the uuid just stored.
        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).matches("board=robolectric&model=.+&product=.+&tags=.+"
                + "&appname=YaSudoku&version=1\\.0&uuid=" + uuid(a)));
        assertFalse(HttpInstallLogTask.shouldRun(a));
        // A second launch on the same preferences must send nothing, as the unchanged count shows.
        Host.launch();
        assertEquals(1, queries.size());
    }

    @Test
    public void aFailedReportIsSentAgainWithTheSameUuid() throws Exception {
        // With a 500 reply the report counts as unsent, so shouldRun stays true and the next
        // launch tries again.
        status = 500;
        Activity a = Host.launch().get();
        assertTrue(HttpInstallLogTask.shouldRun(a));
        status = 200;
        Host.launch();
        assertEquals(2, queries.size());
        // The retry repeats the query exactly, so the uuid kept after the failure is the one first
        // sent.
        assertEquals(queries.get(0), queries.get(1));
        assertTrue(queries.get(1).endsWith("&uuid=" + uuid(a)));
        assertFalse(HttpInstallLogTask.shouldRun(a));
    }

    @Test
    public void httpReaderGivesTheBodyOrKeepsTheStatusOrTheFailure() {
        HttpReader reader = new HttpReader();
        assertEquals("report 1", reader.read(URL.toString()));
        assertEquals(200, reader.getStatusCode());
        status = 404;
        assertNull(reader.read(URL.toString()));
        assertEquals(404, reader.getStatusCode());
        // With the server stopped the connection fails; the reader then gives null and a status
        // code of 1.
        server.stop(0);
        assertNull(reader.read(URL.toString()));
        assertEquals(1, reader.getStatusCode());
    }
}
