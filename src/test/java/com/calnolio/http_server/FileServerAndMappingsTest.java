/*
 * Checks that HttpServer serves a folder's files, lists its mappings under each MappingsFilter,
 * and can add and remove a servlet while it runs. Before each test, two files are written into a
 * fresh temporary folder. Each test then starts its own server on a loopback port through TestHttp
 * and stores it in the server field, so the shared teardown can stop it.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.file.DirectoryPath;
import com.calnolio.http.websocket.RWebSocket;
import com.calnolio.http_server.HttpServer.MappingsFilter;
import com.calnolio.http_server.authentication.Authenticator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jetty.servlet.DefaultServlet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServerAndMappingsTest {
    /**
     * JUnit gives each test a new empty folder here, so files written in writeFiles never carry
     * over from one test to another.
     */
    @TempDir
    Path dir;
    private HttpServer server;

    @BeforeEach
    void writeFiles() throws IOException {
        Files.writeString(dir.resolve("welcome.html"), "<p>welcome</p>");
        Files.writeString(dir.resolve("a.txt"), "file a");
    }

    @AfterEach
    void stop() throws IOException {
        // Runs after every test and expects that test to have set the server field.
        server.stop();
    }

    @Test
    void fileServerServesTheFolderAndItsWelcomeFile() throws Exception {
        server = TestHttp.start(HttpServer.create().configureFileServer(DirectoryPath.of(dir), "welcome.html"));

        assertEquals("file a", TestHttp.get(server, "/a.txt").body());
        // The root path answers with the welcome file named in configureFileServer.
        assertEquals("<p>welcome</p>", TestHttp.get(server, "/").body());
        // Accept text/plain selects the plain-text error body, so the exact string can be
        // compared.
        final java.net.http.HttpResponse<String> missing = TestHttp.get(server, "/missing.txt", "Accept", "text/plain");
        assertEquals(404, missing.statusCode());
        assertEquals("Error 404: Not Found\n", missing.body());
    }

    @Test
    void mappingsAreFiltered() throws Exception {
        server = TestHttp.start(HttpServer.create()
            .addServlet("/s", Authenticator.grant(), new HttpServlet() { })
            .addWebSocketFactory("/ws", Authenticator.grant(), () -> (RWebSocket) null));

        // Only a servlet and a web-socket factory are added, yet "/" is listed too; it is the
        // server's default 404 mapping, which FILTER_DEFAULT_404_MAPPING drops in the next line.
        assertEquals(Set.of("/s", "/ws", "/"), asSet(server.getMappings()));
        assertEquals(Set.of("/s", "/ws"), asSet(server.getMappings(MappingsFilter.FILTER_DEFAULT_404_MAPPING)));
        // FILTER_WEB_SOCKETS removes the web-socket path but keeps the default mapping, while
        // ONLY_WEB_SOCKETS keeps nothing else.
        assertEquals(Set.of("/s", "/"), asSet(server.getMappings(MappingsFilter.FILTER_WEB_SOCKETS)));
        assertEquals(Set.of("/ws"), asSet(server.getMappings(MappingsFilter.ONLY_WEB_SOCKETS)));
    }

    @Test
    void servletAddedAtRunTimeServesItsBaseUntilRemoved() throws Exception {
        server = TestHttp.start(HttpServer.create());

        // The extra string argument here is the folder path, and the DefaultServlet serves a.txt
        // from it; the same two values are later given to removeServlet to take this servlet out
        // again.
        server.addServlet("*.txt", dir.toString(), Authenticator.grant(), new DefaultServlet());
        assertEquals("file a", TestHttp.get(server, "/a.txt").body());

        server.removeServlet("*.txt", dir.toString());
        assertEquals(404, TestHttp.get(server, "/a.txt").statusCode());
    }

    /**
     * Copies the library's set into a JDK set, so assertEquals can compare it by content with
     * Set.of.
     */
    private static Set<String> asSet(ISet<String> mappings) {
        final Set<String> set = new TreeSet<>();
        mappings.forEach(set::add);
        return set;
    }
}
