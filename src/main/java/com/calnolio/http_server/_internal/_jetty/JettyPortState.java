/*
 * Gives a live view of one Jetty ServerConnector as a PortState. No value is copied: each accessor
 * asks the connector when it is called, so results follow the connector's lifecycle. The
 * statistics accessor returns a wrapper only when a ConnectionStatistics bean is attached to the
 * connector.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.http_server.PortState;
import com.calnolio.http_server.PortStatistics;

import java.util.Objects;

import lombok.val;

import org.eclipse.jetty.io.ConnectionStatistics;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Jetty specific implementation of PortState.
 *
 */
final class JettyPortState implements PortState {
    
    private final ServerConnector connector;
    
    JettyPortState(final @NotNull ServerConnector connector) {
        this.connector = connector;
    }
    
    @Override
    public @Nullable String host() {
        return connector.getHost();
    }
    
    @Override
    public int port() {
        // The port actually bound. If the configured port was 0, this is the port the operating
        // system picked.
        return connector.getLocalPort();
    }
    
    @Override
    public boolean isTlsPort() {
        // The port counts as TLS only when an SslConnectionFactory is among the connector's
        // connection factories.
        return connector.getConnectionFactory(SslConnectionFactory.class) != null;
    }
    
    @Override
    public @NotNull IList<String> protocols() {
        return IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(connector.getProtocols()));
    }
    
    @Override
    public @NotNull String state() {
        // A null state from the connector is reported as "UNKNOWN".
        return Objects.requireNonNullElse(connector.getState(), "UNKNOWN");
    }
    
    @Override
    public int acceptQueueSize() {
        return connector.getAcceptQueueSize();
    }
    
    @Override
    public int acceptors() {
        return connector.getAcceptors();
    }
    
    @Override
    public @Nullable PortStatistics statistics() {
        // A new wrapper is created on each call, and returns null when no ConnectionStatistics
        // bean has been added to the connector.
        val csStats = connector.getBean(ConnectionStatistics.class);
        return csStats == null ? null : new JettyPortStatistics(csStats);
    }
}
