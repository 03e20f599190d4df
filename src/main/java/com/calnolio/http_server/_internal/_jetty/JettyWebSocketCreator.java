/*
 * Creates one server-side socket per WebSocket upgrade request. The creator picks a subprotocol
 * from those the client offers, and wraps a new handler from the factory in a
 * JettyWebSocketAdapter.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.http.websocket.WebSocketFactory;

import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapter implementation of {@link WebSocketCreator} backed by a {@link WebSocketFactory}.
 *
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class JettyWebSocketCreator implements WebSocketCreator {
    
    @NotNull
    private final WebSocketFactory factory;
    
    @Override
    public Object createWebSocket(final ServletUpgradeRequest req, final ServletUpgradeResponse response) {
        val subProtocol = extractSubProtocol(req.getSubProtocols());
        if (subProtocol != null) {
            // When the client offers neither supported subprotocol, none is set and the upgrade
            // still goes ahead.
            response.setAcceptedSubProtocol(subProtocol);
        }
        return new JettyWebSocketAdapter(factory.createWebSocket());
    }
    
    /**
     * Returns the first entry that is "text" or "binary", in the client's order. For example,
     * ["chat", "binary", "text"] gives "binary".
     */
    private static @Nullable String extractSubProtocol(final @NotNull List<String> subProtocols) {
        for (val sp : subProtocols) {
            if (sp.equals("text") || sp.equals("binary")) {
                return sp;
            }
        }
        return null;
    }
}
