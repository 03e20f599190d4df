package com.calnolio.http_server.portconfig;

import com.calnolio.http_server.Address;
import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server.portconfig._internal.AbstractReconfigurationAction;
import com.calnolio.http_server.portconfig._internal.ReconfigurationExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specifies an action to perform reconfiguring the bound address.<br />
 * Use one of the static builder methods to create an instance of this.
 */
public final class AddressReconfigurationAction extends AbstractReconfigurationAction<Address> {
    /**
     * Shared by every caller of throwException(); it holds no state, so one instance serves all.
     * The executor never returns: it always throws, wrapping the bind failure as the cause.
     */
    private static AddressReconfigurationAction throwExceptionAction = new AddressReconfigurationAction((config, e) -> {
        throw new ServerStartException(ServerStartException.Reason.UNRESOLVABLE_ADDRESS, e);
    });
    /**
     * Returns the address from the config at the time of the failure, so a retry binds to the same
     * address again; that address may be null.
     */
    private static AddressReconfigurationAction retryAction = new AddressReconfigurationAction((config, e) -> {
        return config.address();
    });

    private AddressReconfigurationAction(@NotNull ReconfigurationExecutor<Address> executor) {
        super(executor);
    }

    /**
     * Specifies to throw an exception when the requested address could not be bound.
     *
     * @return shared action to use in the reconfiguration callback
     */
    public static @NotNull AddressReconfigurationAction throwException() {
        return throwExceptionAction;
    }

    /**
     * Specifies to retry binding to the originally requested address.
     *
     * @return shared action to use in the reconfiguration callback
     */
    public static @NotNull AddressReconfigurationAction retry() {
        return retryAction;
    }

    /**
     * Specifies to change the bound address.
     *
     * @param address new address to bind to; null to use the default address
     * @return new action to use in the reconfiguration callback
     */
    public static @NotNull AddressReconfigurationAction changeAddress(@Nullable Address address) {
        // Captures the given address, and a later failure returns that same value no matter what
        // the config holds. A null address passes through as null.
        return new AddressReconfigurationAction((config, e) -> {
            return address;
        });
    }
}
