/*
 * Connects Jetty WebSocket events to a calnolio RWebSocket handler, and offers itself to that
 * handler as the WWebSocket it writes through. Each callback runs Jetty's base handling first and
 * then notifies the handler. The write and close methods go through the session and remote
 * endpoint that the base class keeps.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.http.websocket.RWebSocket;
import com.calnolio.http.websocket.WWebSocket;

import java.io.IOException;
import java.nio.ByteBuffer;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.jetbrains.annotations.NotNull;

/**
 * WebSocket adapter implementation backed by a {@link RWebSocket} registered
 * as the handler of the connection.
 *
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
final class JettyWebSocketAdapter extends WebSocketAdapter implements WWebSocket {
    
    private final RWebSocket handler;
    
    @Override
    public void onWebSocketConnect(final Session sess) {
        // super runs first so the session is stored before the handler gets control. That way the
        // handler can write from onConnect.
        super.onWebSocketConnect(sess);
        handler.onConnect(this);
    }
    
    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        super.onWebSocketClose(statusCode, reason);
        handler.onDisconnect(statusCode, reason);
    }
    
    @Override
    public void onWebSocketText(String message) {
        super.onWebSocketText(message);
        handler.onText(this, message);
    }
    
    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        super.onWebSocketBinary(payload, offset, len);
        // wrap shares the payload array and does not copy it. With offset 4 and len 10, the
        // buffer's position is 4 and its limit is 14.
        handler.onBinary(this, ByteBuffer.wrap(payload, offset, len));
    }
    
    @Override
    public void writeText(final String text) throws IOException {
        // The remote endpoint comes from the session stored at connect time.
        getRemote().sendString(text);
    }
    
    @Override
    public void writeBinary(final @NotNull ByteBuffer binary) throws IOException {
        getRemote().sendBytes(binary);
    }
    
    @Override
    public void close(final int statusCode, final String reason) {
        getSession().close(statusCode, reason);
    }
}
