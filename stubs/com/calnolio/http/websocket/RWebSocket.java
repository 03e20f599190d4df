// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http.websocket;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the events of one WebSocket connection.
 */
public interface RWebSocket {
    void onConnect(@NotNull WWebSocket socket);

    void onDisconnect(int statusCode, String reason);

    void onText(@NotNull WWebSocket socket, @NotNull String text);

    void onBinary(@NotNull WWebSocket socket, @NotNull ByteBuffer binary);
}
