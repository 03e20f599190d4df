/*
 * Holds a strategy that takes a failed bind's PortConfig and cause and returns a replacement value
 * or throws; the port and address action classes supply fixed strategies through their
 * constructors.
 */
package com.calnolio.http_server.portconfig._internal;

import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server.portconfig.PortConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractReconfigurationAction<T> {

    private final ReconfigurationExecutor<T> executor;

    public AbstractReconfigurationAction(ReconfigurationExecutor<T> executor) {
        this.executor = executor;
    }

    /**
     * Package-private, so only code in this _internal package can run the action.
     */
    @Nullable
    T reconfigure(@NotNull PortConfig config, @NotNull Throwable e) throws ServerStartException {
        return executor.reconfigure(config, e);
    }
}
