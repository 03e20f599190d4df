/*
 * Exercises duplex connections over a raw socket, so the test controls exactly when each request
 * chunk is sent and reads the chunked reply byte by byte. Each test opens one socket with open,
 * which sends only the request head; the AfterEach closes that socket and stops the server. The
 * port's 300 ms idle timeout is set far below the 1500 ms of /idle, so the second test can tell
 * which timeout closed the connection.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.PortConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DuplexConnectionTest {
    private static final DuplexConnectionFactory ECHO = (input, output) -> {
        final byte[] buffer = new byte[1024];
        // Writes back each read at once, up to 1024 bytes, until the input reports its end.
        for (int n; (n = input.read(buffer, 0, buffer.length)) >= 0; ) {
            output.write(buffer, 0, n);
        }
    };

    private HttpServer server;
    private Socket socket;

    @BeforeEach
    void start() throws ServerStartException {
        server = HttpServer.create()
            .addDuplexConnectionFactory("/echo", Authenticator.grant(), ECHO)
            .addDuplexConnectionFactory("/idle", Authenticator.grant(), ECHO, 1500)
            .addPort(PortConfig.usePort(0).bindToAddress(Address.LOCAL_HOST).idleTimeout(Duration.ofMillis(300)))
            .start();
    }

    @AfterEach
    void stop() throws IOException {
        socket.close();
        server.stop();
    }

    private OutputStream open(String path) throws IOException {
        socket = new Socket("127.0.0.1", server.getPortStates().get(0).port());
        socket.setSoTimeout(5000);
        final OutputStream out = socket.getOutputStream();
        // Only the head is sent; the server dispatches without waiting for content and commits the
        // 200 status at once.
        send(out, "POST " + path + " HTTP/1.1\r\nHost: localhost\r\nTransfer-Encoding: chunked\r\n\r\n");
        return out;
    }

    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Reads until the text has come, or the stream ends; gives all read. */
    private String readUntil(String expected) throws IOException {
        final InputStream in = socket.getInputStream();
        final StringBuilder read = new StringBuilder();
        // The expected text is checked before each read, so nothing past it is consumed. Casting
        // bytes to chars is enough for the ASCII this test exchanges.
        for (int b; !read.toString().contains(expected) && (b = in.read()) >= 0; ) {
            read.append((char) b);
        }
        return read.toString();
    }

    @Test
    void eachChunkIsEchoedBeforeTheNextIsSent() throws IOException {
        final OutputStream out = open("/echo");
        assertTrue(readUntil("\r\n\r\n").startsWith("HTTP/1.1 200 "));

        send(out, "5\r\nhello\r\n");
        // The reply is chunked too; reading stops at hello and leaves that chunk's closing line
        // break for the next call.
        assertTrue(readUntil("hello").endsWith("5\r\nhello"));
        send(out, "6\r\n world\r\n");
        assertTrue(readUntil(" world").endsWith("6\r\n world"));
        send(out, "0\r\n\r\n");
        // The last chunk ends the input, so ECHO returns and the server ends the reply. What
        // remains is the previous chunk's line break followed by the terminating chunk.
        assertEquals("\r\n0\r\n\r\n", readUntil("0\r\n\r\n"));
    }

    @Test
    void silentConnectionIsClosedAfterItsOwnIdleTimeoutNotThePorts() throws IOException {
        open("/idle");
        final long start = System.nanoTime();
        assertTrue(readUntil("\r\n\r\n").startsWith("HTTP/1.1 200 "));

        socket.setSoTimeout(1000);
        // A read that is still waiting after 1000 ms proves the 300 ms port timeout no longer
        // applies while the connection lasts.
        assertThrows(SocketTimeoutException.class, () -> socket.getInputStream().read());
        socket.setSoTimeout(5000);
        assertEquals(-1, socket.getInputStream().read());
        final long elapsed = System.nanoTime() - start;
        // Timed from just after the request was sent, the close must come after about the 1500 ms
        // idle timeout and well before 4 s.
        assertTrue(elapsed > 1_400_000_000L && elapsed < 4_000_000_000L, "closed after " + elapsed + " ns");
    }
}
