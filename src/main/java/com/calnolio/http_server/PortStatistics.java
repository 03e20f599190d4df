/*
 * Connection counts and durations for one port, exposed through PortState.statistics.
 */
package com.calnolio.http_server;

public interface PortStatistics {
    long openConnections();
    long totalConnections();
    long maxConnections();
    double meanConnectionDuration();
    long maxConnectionDuration();
}
