/*
 * Maps a PortConfig and its bind failure to a replacement port or address, which may be null, or
 * throws ServerStartException.
 */
package com.calnolio.http_server.portconfig._internal;

import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server.portconfig.PortConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ReconfigurationExecutor<T> {
    @Nullable T reconfigure(@NotNull PortConfig config, @NotNull Throwable e) throws ServerStartException;
}
