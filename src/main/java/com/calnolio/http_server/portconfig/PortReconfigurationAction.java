package com.calnolio.http_server.portconfig;

import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server.portconfig._internal.AbstractReconfigurationAction;
import com.calnolio.http_server.portconfig._internal.ReconfigurationExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Specifies an action to perform reconfiguring the bound port.<br />
 * Use one of the static builder methods to create an instance of this.
 */
public final class PortReconfigurationAction extends AbstractReconfigurationAction<Integer> {
    /**
     * Shared singleton that always throws, reporting the failure as PORT_ALREADY_USED with the
     * original error as its cause.
     */
    private static PortReconfigurationAction throwExceptionAction = new PortReconfigurationAction((config, e) -> {
        throw new ServerStartException(ServerStartException.Reason.PORT_ALREADY_USED, e);
    });
    /**
     * Reads the port from the config each time it is called, so a retry uses whatever port the
     * config holds at that moment.
     */
    private static PortReconfigurationAction retryAction = new PortReconfigurationAction((config, e) -> {
        return config.port();
    });

    private PortReconfigurationAction(@NotNull ReconfigurationExecutor<Integer> executor) {
        super(executor);
    }

    /**
     * Specifies to throw an exception when the requested port is already in use.
     *
     * @return shared action to use in the reconfiguration callback
     */
    public static @NotNull PortReconfigurationAction throwException() {
        return throwExceptionAction;
    }

    /**
     * Specifies to retry binding to the originally requested port.
     *
     * @return shared action to use in the reconfiguration callback
     */
    public static @NotNull PortReconfigurationAction retry() {
        return retryAction;
    }

    /**
     * Specifies to change the bound port.
     *
     * @param port new port to bind to
     * @return new action to use in the reconfiguration callback
     */
    public static @NotNull PortReconfigurationAction changePort(int port) {
        // Captures the given port. The lambda ignores both the config and the error and always
        // returns this fixed value, for example changePort(8081) gives 8081.
        return new PortReconfigurationAction((config, e) -> {
            return port;
        });
    }
}
