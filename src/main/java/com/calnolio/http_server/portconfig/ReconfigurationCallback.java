package com.calnolio.http_server.portconfig;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for querying the port/address reconfiguration.
 * Its methods are called if the requested port/address could not be bound. Based on the
 * fault this callback will tell the server what to do.
 */
public interface ReconfigurationCallback {
    /**
     * Default callback, which simply throws exceptions when the requested port or address
     * cannot be bound.
     */
    ReconfigurationCallback DEFAULT = new ReconfigurationCallback() {
        // Always ends startup with PORT_ALREADY_USED; it never retries and never picks another
        // port.
        @Override
        public PortReconfigurationAction reconfigurePort(@NotNull PortConfig config) {
            return PortReconfigurationAction.throwException();
        }

        // Always ends startup with UNRESOLVABLE_ADDRESS.
        @Override
        public AddressReconfigurationAction reconfigureAddress(@NotNull PortConfig config) {
            return AddressReconfigurationAction.throwException();
        }
    };

    /**
     * Action to execute in case the requested port is already used.
     *
     * @param config HTTP port configuration causing the exception
     * @return an action to execute to reconfigure the port or rethrow an exception
     */
    @NotNull PortReconfigurationAction reconfigurePort(@NotNull PortConfig config);

    /**
     * Action to execute in case the requested address cannot be resolved.
     *
     * @param config HTTP port configuration causing the exception
     * @return an action to execute to reconfigure the address or rethrow an exception
     */
    @NotNull AddressReconfigurationAction reconfigureAddress(@NotNull PortConfig config);
}
