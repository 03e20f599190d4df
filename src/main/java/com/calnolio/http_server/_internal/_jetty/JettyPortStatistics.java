/*
 * Exposes a Jetty ConnectionStatistics bean as PortStatistics by forwarding each call to it.
 * Nothing is cached, so every value shows the bean's counters at the time of the call.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.http_server.PortStatistics;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.eclipse.jetty.io.ConnectionStatistics;

/**
 * Jetty specific implementation of PortStatistics.
 *
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
final class JettyPortStatistics implements PortStatistics {
    
    private final ConnectionStatistics connectionStatistics;
    
    @Override
    public long openConnections() {
        // Connections open right now, as opposed to the cumulative total below.
        return connectionStatistics.getConnections();
    }
    
    @Override
    public long totalConnections() {
        return connectionStatistics.getConnectionsTotal();
    }
    
    @Override
    public long maxConnections() {
        return connectionStatistics.getConnectionsMax();
    }
    
    @Override
    public double meanConnectionDuration() {
        return connectionStatistics.getConnectionDurationMean();
    }
    
    @Override
    public long maxConnectionDuration() {
        return connectionStatistics.getConnectionDurationMax();
    }
}
