/*
 * Checks server-side web sockets end to end with the JDK WebSocket client: echoed text and binary
 * messages, close handshakes from either side, an idle timeout and an authenticator that refuses
 * the upgrade. Server callbacks push strings into serverEvents, and the client listener pushes
 * into clientEvents. Tests take those strings in order, waiting up to five seconds for each, so
 * every assertion matches the next event. Before each test, a fresh server with three factories is
 * started, and it is stopped after.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.http.HttpStatus;
import com.calnolio.http.websocket.RWebSocket;
import com.calnolio.http.websocket.WWebSocket;
import com.calnolio.http_server.authentication.Authenticator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebSocketTest {
    /** What the server side saw, and what the client received. */
    private final BlockingQueue<String> serverEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> clientEvents = new LinkedBlockingQueue<>();
    private HttpServer server;

    /** Echoes text and binary messages; the text "bye" makes it close the connection. */
    private final class Echo implements RWebSocket {
        @Override
        public void onConnect(WWebSocket socket) {
            serverEvents.add("connect");
        }

        @Override
        public void onDisconnect(int statusCode, String reason) {
            serverEvents.add("disconnect " + statusCode + " " + reason);
        }

        @Override
        public void onText(WWebSocket socket, String text) {
            try {
                // 4000 lies in the range of close codes left for applications, and the client
                // reports it as "close 4000 bye".
                if (text.equals("bye")) {
                    socket.close(4000, "bye");
                } else {
                    socket.writeText(text);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void onBinary(WWebSocket socket, ByteBuffer binary) {
            try {
                socket.writeBinary(binary);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private final WebSocket.Listener listener = new WebSocket.Listener() {
        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            clientEvents.add("text " + data);
            // The JDK client hands over messages only as they are requested; request(1) asks for
            // the next one, and without it later messages would not arrive.
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
            // Decoding consumes the buffer; the echoed bytes come back as the text "bytes".
            clientEvents.add("binary " + StandardCharsets.UTF_8.decode(data));
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            clientEvents.add("close " + statusCode + " " + reason);
            return null;
        }
    };

    @BeforeEach
    void start() throws ServerStartException {
        // /short is given 300 as an extra argument; the idle test shows its connection being
        // closed by timeout within the five-second wait.
        server = TestHttp.start(HttpServer.create()
            .addWebSocketFactory("/echo", Authenticator.grant(), Echo::new)
            .addWebSocketFactory("/short", Authenticator.grant(), Echo::new, 300)
            .addWebSocketFactory("/denied", Authenticator.deny(HttpStatus.FORBIDDEN, null), Echo::new));
    }

    @AfterEach
    void stop() throws IOException {
        server.stop();
    }

    private WebSocket connect(String path) throws Exception {
        // Reuses TestHttp's address and swaps the scheme to ws.
        final URI uri = URI.create(TestHttp.uri(server, path).toString().replace("http:", "ws:"));
        // Asks for the subprotocol "text", which the first test expects back from the server; the
        // handshake is awaited for at most five seconds.
        return HttpClient.newHttpClient().newWebSocketBuilder().subprotocols("text").buildAsync(uri, listener).get(5, TimeUnit.SECONDS);
    }

    private String next(BlockingQueue<String> events) throws InterruptedException {
        // poll returns null after five seconds without an event, so the assertion fails instead of
        // hanging.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void messagesAreEchoedAndClosesReachTheOtherSide() throws Exception {
        final WebSocket socket = connect("/echo");
        assertEquals("text", socket.getSubprotocol());
        assertEquals("connect", next(serverEvents));

        socket.sendText("hello", true);
        assertEquals("text hello", next(clientEvents));
        socket.sendBinary(ByteBuffer.wrap("bytes".getBytes(StandardCharsets.UTF_8)), true);
        assertEquals("binary bytes", next(clientEvents));

        // The server first sees the client's code and reason, and then the client gets a close
        // carrying the same code and reason.
        socket.sendClose(1000, "done");
        assertEquals("disconnect 1000 done", next(serverEvents));
        assertEquals("close 1000 done", next(clientEvents));

        // A second connection sends "bye", so this time the close starts on the server side.
        connect("/echo").sendText("bye", true);
        assertEquals("close 4000 bye", next(clientEvents));
    }

    @Test
    void idleConnectionIsClosedAfterItsTimeout() throws Exception {
        connect("/short");
        assertEquals("connect", next(serverEvents));

        // The server closes with 1001, and the reason holds the text of the idle-timeout
        // exception.
        assertTrue(next(clientEvents).startsWith("close 1001 java.util.concurrent.TimeoutException: Idle timeout expired"));
    }

    @Test
    void denyingAuthenticatorRefusesTheUpgrade() {
        final ExecutionException failure = assertThrows(ExecutionException.class, () -> connect("/denied"));

        // The refused handshake reaches the caller through the future as an ExecutionException; it
        // wraps a WebSocketHandshakeException whose response carries the 403.
        assertEquals(403, assertInstanceOf(WebSocketHandshakeException.class, failure.getCause()).getResponse().statusCode());
    }
}
