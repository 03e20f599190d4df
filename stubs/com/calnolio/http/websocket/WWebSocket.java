// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http.websocket;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Writes to one WebSocket connection.
 */
public interface WWebSocket {
    void writeText(String text) throws IOException;

    void writeBinary(@NotNull ByteBuffer binary) throws IOException;

    void close(int statusCode, String reason);
}
