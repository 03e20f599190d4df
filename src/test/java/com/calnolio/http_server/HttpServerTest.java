/*
 * Exercises the core request path of HttpServer. It covers how a servlet sees an incoming request
 * and shapes its response, how plain javax servlets with init parameters and filters are hosted,
 * and the error pages for unmapped paths. It also covers the port lifecycle (statistics, stop,
 * closePorts) and a failed start. Most tests start a server through TestHttp on a loopback port.
 * The teardown stops the server only when a test left one in the field, because some tests clear
 * it themselves or never get one.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.PortConfig;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpRequest.BodyPublishers;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HttpServerTest {
    private HttpServer server;

    @AfterEach
    void stop() throws IOException {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Packs what the request exposes into one pipe-separated line, so a single body comparison
     * checks the method, URI, path info, raw query, decoded parameter b, the X-Test header, the
     * remote host and whether a remote port was seen. Two tests share it, and it keeps no state.
     */
    private static final HttpServlet DESCRIBING_SERVLET = new HttpServlet() {
        @Override
        public HttpResponse onGet(HttpRequest req) {
            final String description = String.join("|", req.method().name(), req.uri(), req.pathInfo(), req.query(),
                req.urlProperties().getProperty("b"), req.header().firstValue("x-test").orElse(""), req.remoteAddress().host(),
                String.valueOf(req.remotePort() > 0));
            // The status 201 and the header calls check that appendHeaderValue adds a further
            // value while forceHeaderValue replaces the earlier ones.
            return HttpResponse.of(HttpStatus.CREATED)
                .appendHeaderValue("X-Multi", "1").appendHeaderValue("X-Multi", "2")
                .appendHeaderValue("X-Forced", "old").forceHeaderValue("X-Forced", "new")
                .messageContentHandler(tunnel -> tunnel.write(description.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public HttpResponse onPost(HttpRequest req) throws IOException {
            // Puts Content-Type and Content-Length ahead of the body it reads back, so the POST
            // assertion expects "text/plain|5|hello".
            final String head = req.contentType() + "|" + req.contentLength() + "|";
            return HttpResponse.ok(HttpMessageContentHandler.of(RamTunnels.wrap((head + new String(req.content().readRemaining(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8))));
        }
    };

    @Test
    void httpServletGetsTheRequestAndAnswersWithItsResponse() throws Exception {
        server = TestHttp.start(HttpServer.create().addServlet("/s/*", Authenticator.grant(), DESCRIBING_SERVLET));

        final java.net.http.HttpResponse<String> get = TestHttp.get(server, "/s/info?a=1&b=x+y", "X-Test", "v");
        assertEquals(201, get.statusCode());
        assertEquals("GET|/s/info|/info|a=1&b=x+y|x y|v|127.0.0.1|true", get.body());
        assertEquals(List.of("1", "2"), get.headers().allValues("X-Multi"));
        assertEquals(List.of("new"), get.headers().allValues("X-Forced"));

        final java.net.http.HttpResponse<String> post = TestHttp.send(server, "POST", "/s/", BodyPublishers.ofString("hello"), "Content-Type", "text/plain");
        assertEquals(200, post.statusCode());
        assertEquals("text/plain|5|hello", post.body());

        // The servlet overrides only onGet and onPost, and a PUT gets 405.
        assertEquals(405, TestHttp.send(server, "PUT", "/s/", BodyPublishers.ofString("x")).statusCode());
    }

    @Test
    void plainServletReadsItsInitParametersBehindItsFilter() throws Exception {
        final javax.servlet.http.HttpServlet servlet = new javax.servlet.http.HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print(getInitParameter("greeting"));
            }
        };
        final Filter filter = new Filter() {
            @Override
            public void init(FilterConfig filterConfig) {
            }

            @Override
            public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
                ((HttpServletResponse) resp).setHeader("X-Filtered", "yes");
                chain.doFilter(req, resp);
            }

            @Override
            public void destroy() {
            }
        };
        // The map entry becomes the servlet's init parameter "greeting", which doGet prints.
        server = TestHttp.start(HttpServer.create().addServlet("/plain", Authenticator.grant(), servlet, Map.of("greeting", "hi"), filter));

        final java.net.http.HttpResponse<String> response = TestHttp.get(server, "/plain");
        assertEquals("hi", response.body());
        assertEquals("yes", response.headers().firstValue("X-Filtered").orElse(null));
    }

    @Test
    void traceIsRefused() throws Exception {
        server = TestHttp.start(HttpServer.create().addServlet("/s/*", Authenticator.grant(), DESCRIBING_SERVLET));

        // The mapped servlet exists, yet TRACE is still answered with 405.
        assertEquals(405, TestHttp.send(server, "TRACE", "/s/", BodyPublishers.noBody()).statusCode());
    }

    @Test
    void unmappedPathGetsTheErrorPageInTheAcceptedFormat() throws Exception {
        // With no servlets added, every path falls to the default 404 mapping, whose body follows
        // the Accept header: HTML, a JSON errors array or plain text.
        server = TestHttp.start(HttpServer.create());

        final java.net.http.HttpResponse<String> html = TestHttp.get(server, "/none", "Accept", "text/html");
        assertEquals(404, html.statusCode());
        assertTrue(html.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(html.body().contains("<h1>Error 404</h1>"), html.body());
        assertTrue(TestHttp.get(server, "/none", "Accept", "application/json").body().startsWith("{\"errors\":[{\"status\": 404, "));
        assertTrue(TestHttp.get(server, "/none", "Accept", "text/plain").body().startsWith("Error 404: "));
    }

    @Test
    void portStatesShowTheBoundPortAndStatisticsWhenRecorded() throws Exception {
        // Two ports, each on a free number; only the first records statistics, so the second
        // reports null statistics.
        server = HttpServer.create()
            .addPort(PortConfig.usePort(0).bindToAddress(Address.LOCAL_HOST).recordStatistics(true))
            .addPort(PortConfig.usePort(0).bindToAddress(Address.LOCAL_HOST))
            .start();

        // A request is sent before the states are read, so the first port (the one TestHttp
        // addresses) has at least one connection counted.
        TestHttp.get(server, "/");
        final PortState recorded = server.getPortStates().get(0);
        assertTrue(recorded.port() > 0);
        assertEquals("127.0.0.1", recorded.host());
        assertTrue(recorded.statistics().totalConnections() >= 1);
        assertNull(server.getPortStates().get(1).statistics());
    }

    @Test
    void stopFreesThePort() throws Exception {
        server = TestHttp.start(HttpServer.create());
        // Reads the actual bound port, since port 0 asked for any free one.
        final int port = server.getPortStates().get(0).port();
        server.stop();
        // Clearing the field keeps the teardown from stopping the server a second time.
        server = null;

        // Binding a new socket to the same loopback port succeeds only if stop released it;
        // otherwise the constructor throws and the test fails.
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
    }

    @Test
    void closePortsRefusesNewConnections() throws Exception {
        server = TestHttp.start(HttpServer.create());
        final int port = server.getPortStates().get(0).port();
        // closePorts shuts the listeners while the server field stays set, so the teardown still
        // calls stop.
        server.closePorts();

        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
    }

    @Test
    void badServletMappingFailsTheStart() {
        // A servlet mapping without a leading slash makes start fail, with the reason
        // SERVLET_CONFIGURATION_FAILED.
        final ServerStartException failure = assertThrows(ServerStartException.class,
            () -> TestHttp.start(HttpServer.create().addServlet("no-slash", Authenticator.grant(), DESCRIBING_SERVLET)));

        assertEquals(ServerStartException.Reason.SERVLET_CONFIGURATION_FAILED, failure.getReason());
    }
}
