/*
 * Checks how start handles ports that cannot be bound: a port already taken, an address that does
 * not resolve and a number out of range. It also checks the request-header size limit on a bound
 * port. Before each test, a loopback ServerSocket takes a port, so blockedPort can point at it;
 * the socket is closed afterwards. Without a ReconfigurationCallback, start fails with a reason
 * code. With one, the callback's answer decides whether to change the port or address, or to
 * retry.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.http_server.portconfig.AddressReconfigurationAction;
import com.calnolio.http_server.portconfig.PortConfig;
import com.calnolio.http_server.portconfig.PortReconfigurationAction;
import com.calnolio.http_server.portconfig.ReconfigurationCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortBindingTest {
    private ServerSocket blocker;

    @BeforeEach
    void holdAPort() throws IOException {
        // Port 0 lets the system pick a free port, which stays busy until releaseThePort.
        blocker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @AfterEach
    void releaseThePort() throws IOException {
        blocker.close();
    }

    /**
     * Builds a callback from two functions; a test passes null for the one it expects never to be
     * called, so calling it would throw NullPointerException.
     */
    private static ReconfigurationCallback callback(Function<PortConfig, PortReconfigurationAction> port,
                                                    Function<PortConfig, AddressReconfigurationAction> address) {
        return new ReconfigurationCallback() {
            @Override
            public PortReconfigurationAction reconfigurePort(PortConfig config) {
                return port.apply(config);
            }

            @Override
            public AddressReconfigurationAction reconfigureAddress(PortConfig config) {
                return address.apply(config);
            }
        };
    }

    private static ServerStartException failedStart(PortConfig config) {
        return assertThrows(ServerStartException.class, () -> HttpServer.create().addPort(config).start());
    }

    private PortConfig blockedPort() {
        return PortConfig.usePort(blocker.getLocalPort()).bindToAddress(Address.LOCAL_HOST);
    }

    @Test
    void portInUseFollowsTheCallback() throws Exception {
        // With no callback, the taken port ends start with PORT_ALREADY_USED.
        assertEquals(ServerStartException.Reason.PORT_ALREADY_USED, failedStart(blockedPort()).getReason());

        final HttpServer changed = HttpServer.create()
            .addPort(blockedPort().reconfigurationCallback(callback(config -> PortReconfigurationAction.changePort(0), null)))
            .start();
        assertNotEquals(blocker.getLocalPort(), changed.getPortStates().get(0).port());
        changed.stop();

        final AtomicInteger asked = new AtomicInteger();
        // The callback is asked after each failed bind. The first call just answers retry, and the
        // bind fails again. The second call closes the blocker before answering retry, so the next
        // bind gets the freed port; asked ends at 2, and the bound port equals the blocker's port.
        final HttpServer retried = HttpServer.create().addPort(blockedPort().reconfigurationCallback(callback(config -> {
            if (asked.incrementAndGet() == 2) {
                try {
                    blocker.close();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return PortReconfigurationAction.retry();
        }, null))).start();
        assertEquals(2, asked.get());
        assertEquals(blocker.getLocalPort(), retried.getPortStates().get(0).port());
        retried.stop();
    }

    @Test
    void unresolvableAddressFollowsTheCallback() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so start meets
        // UNRESOLVABLE_ADDRESS.
        final PortConfig unresolvable = PortConfig.usePort(0).bindToAddress(Address.of("no-such-host.invalid"));
        assertEquals(ServerStartException.Reason.UNRESOLVABLE_ADDRESS, failedStart(unresolvable).getReason());

        final HttpServer server = HttpServer.create()
            .addPort(unresolvable.reconfigurationCallback(callback(null, config -> AddressReconfigurationAction.changeAddress(Address.LOCAL_HOST))))
            .start();
        assertEquals("127.0.0.1", server.getPortStates().get(0).host());
        server.stop();
    }

    @Test
    void portOutOfRangeIsInvalid() {
        // 65536 is one past the largest TCP port, 65535.
        assertEquals(ServerStartException.Reason.INVALID_PORT, failedStart(PortConfig.usePort(65536)).getReason());
    }

    @Test
    void requestHeaderPastTheLimitIsRefused() throws Exception {
        final HttpServer server = HttpServer.create()
            .addPort(PortConfig.usePort(0).bindToAddress(Address.LOCAL_HOST).maxRequestHeaderSize(1024))
            .start();
        try {
            // With a 1024-byte header limit, a 100-byte header passes and gets the default 404,
            // while a 2000-byte header is refused with 431.
            assertEquals(404, TestHttp.get(server, "/", "X-Small", "x".repeat(100)).statusCode());
            assertEquals(431, TestHttp.get(server, "/", "X-Large", "x".repeat(2000)).statusCode());
        } finally {
            server.stop();
        }
    }
}
