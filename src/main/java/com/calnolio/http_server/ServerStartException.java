package com.calnolio.http_server;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exception thrown if the {@link HttpServerBuilder#start()} method failed.
 */
public final class ServerStartException extends IOException {

    @NotNull
    private final Reason reason;

    /**
     * Creates a new ServerStartException.
     *
     * @param reason The reason for the server failure that should be human-readable.
     */
    public ServerStartException(@NotNull Reason reason, @Nullable Throwable cause) {
        // The reason's enum name becomes part of the exception message.
        super("Server start failed. Reason: " + reason, cause);

        this.reason = reason;
    }

    /**
     * Creates a new ServerStartException without a human readable reason, just the cause, resulting in the
     * {@link Reason#UNKNOWN} reason.
     *
     * @param cause The underlying cause.
     */
    public ServerStartException(@NotNull final Throwable cause) {
        super(cause);

        // A cause with no reason always maps to UNKNOWN, so callers should inspect getCause.
        this.reason = Reason.UNKNOWN;
    }

    /**
     * The reason for the http server startup failure that should be human-readable.
     *
     * @return Reason.
     */
    @NotNull
    public Reason getReason() {
        return reason;
    }

    /**
     * Possible human-readable reasons for an http server startup {@link IOException}.
     */
    public enum Reason {

        /**
         * An configured servlet cannot be mapped, because it is not configured correctly (check {@link HttpServerBuilder#addServlet}).
         */
        SERVLET_CONFIGURATION_FAILED,

        /**
         * {@link HttpServerBuilder#addPort} failed due to a configured port being already in use.
         */
        PORT_ALREADY_USED,

        /**
         * {@link HttpServerBuilder#addPort} failed due to configured unresolvable address.
         */
        UNRESOLVABLE_ADDRESS,

        /**
         * {@link HttpServerBuilder#addPort} failed due to a configured port being invalid.
         */
        INVALID_PORT,

        /**
         * The reason is unknown (see {@link Throwable#getCause()} of the exception).
         */
        UNKNOWN
    }
}
