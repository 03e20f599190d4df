// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http.websocket;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the handler of each new WebSocket connection.
 */
@FunctionalInterface
public interface WebSocketFactory {
    @NotNull RWebSocket createWebSocket();
}
