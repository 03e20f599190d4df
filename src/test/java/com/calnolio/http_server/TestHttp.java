/*
 * Shared helpers for the other tests. start adds a loopback port on a free number to a builder and
 * starts the server; get and send address the first port by reading its bound number back from
 * getPortStates. One HttpClient is reused for every request.
 */
package com.calnolio.http_server;

import com.calnolio.http_server.portconfig.PortConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;

/**
 * Starts servers on a free loopback port and sends requests to them.
 */
final class TestHttp {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private TestHttp() {
    }

    static HttpServer start(HttpServerBuilder builder) throws ServerStartException {
        return builder.addPort(PortConfig.usePort(0).bindToAddress(Address.LOCAL_HOST)).start();
    }

    /**
     * Always takes the port at index 0 of the port states, so requests go to the first port the
     * server reports.
     */
    static URI uri(HttpServer server, String path) {
        return URI.create("http://127.0.0.1:" + server.getPortStates().get(0).port() + path);
    }

    static java.net.http.HttpResponse<String> get(HttpServer server, String path, String... headers) throws Exception {
        return send(server, "GET", path, BodyPublishers.noBody(), headers);
    }

    /** Headers are given as name, value pairs. */
    static java.net.http.HttpResponse<String> send(HttpServer server, String method, String path, BodyPublisher body, String... headers) throws Exception {
        final java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(uri(server, path)).method(method, body);
        // Steps by two over name, value pairs; an odd count makes headers[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // The body is decoded as a String; the JDK client returns error statuses rather than
        // throwing, so tests can assert on them.
        return CLIENT.send(request.build(), BodyHandlers.ofString());
    }
}
