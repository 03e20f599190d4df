/*
 * Describes one open port of an HttpServer as listed by getPortStates; host and statistics may be
 * null.
 */
package com.calnolio.http_server;

import com.calnolio.base.collection.list.IList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of a port.
 */
public interface PortState {
    @Nullable
    String host();
    int port();
    boolean isTlsPort();
    @NotNull
    IList<String> protocols();
    @NotNull
    String state();
    int acceptQueueSize();
    int acceptors();
    @Nullable
    PortStatistics statistics();
}
