/*
 * Configures Jetty's WebSocket servlet factory with a fixed idle timeout, and registers a creator
 * that builds sockets from the given WebSocketFactory.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.http.websocket.WebSocketFactory;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.jetbrains.annotations.NotNull;

final class JettyWebSocketServlet extends WebSocketServlet {
    
    @NotNull private final WebSocketFactory factory;
    private final long idleTimeout;
    
    JettyWebSocketServlet(final @NotNull WebSocketFactory factory, final long idleTimeout) {
        this.factory = factory;
        this.idleTimeout = idleTimeout;
    }
    
    @Override
    public void configure(final @NotNull WebSocketServletFactory factory) {
        // The configure parameter shadows the field, which is why this.factory is used on the next
        // line.
        factory.getPolicy().setIdleTimeout(idleTimeout);
        factory.setCreator(new JettyWebSocketCreator(this.factory));
    }
}
