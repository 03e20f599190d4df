package com.calnolio.http_server.portconfig;

import com.calnolio.base.crypto.Password;
import com.calnolio.http_server.Address;
import com.calnolio.http_server.CertificateStore;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable, fluent configuration for one listening port. Setters return this so calls can be
 * chained; there is no validation, so the port, header sizes and timeout are stored exactly as
 * given.
 */
public final class PortConfig {
    /**
     * Used for both the request and the response header limit, in bytes, when no size is set.
     */
    private static final int DEFAULT_HEADER_SIZE = 8192;
    private static final Duration DEFAULT_IDLE_TIMEOUT = Duration.ofSeconds(30L);

    private int port;
    private int maxRequestHeaderSize = DEFAULT_HEADER_SIZE;
    private int maxResponseHeaderSize = DEFAULT_HEADER_SIZE;
    private boolean recordStatistics;
    /**
     * Throws on any bind error unless it is replaced, so a port conflict or an unresolvable
     * address ends startup by default.
     */
    private @NotNull ReconfigurationCallback reconfigurationCallback = ReconfigurationCallback.DEFAULT;
    private @NotNull Duration idleTimeout = DEFAULT_IDLE_TIMEOUT;
    /**
     * Null means the default address is used.
     */
    private @Nullable Address address;
    /**
     * Null until useCertificate is called. Both this field and privateKeyPassword are always set
     * together, so either both are null or neither is.
     */
    private @Nullable CertificateStore certificateStore;
    private @Nullable Password privateKeyPassword;

    /**
     * Private, so instances come only from usePort, which always sets a port.
     */
    private PortConfig() {
    }

    /**
     * Creates a new configuration using the given port
     *
     * @param port port to use
     * @return new configuration
     */
    public static @NotNull PortConfig usePort(int port) {
        return new PortConfig().setPort(port);
    }

    /**
     * Changes the port on this same instance. A config already handed out sees the new port too.
     */
    public @NotNull PortConfig setPort(int port) {
        this.port = port;
        return this;
    }

    /**
     * Registers a provider for the certificate and private key to use for the TLS handshake in the given port.<br />
     * This certificate will be used to authenticate the server to the client. Therefore, it needs to, at least,
     * contain the server's hostname in the CN or as a subject alternative name entry.
     * <p>
     * Use openssl to create certificates:
     * <code>openssl req -newkey rsa:2048 -new -nodes -keyout key.pem -out csr.pem</code>
     * <code>openssl x509 -req -days 365 -in csr.pem -signkey key.pem -out cert.pem</code>
     * <code>openssl pkcs12 -export -in cert.pem -inkey key.pem -out store.p12 -name myalias</code>
     *
     * @param certificateStore provider to use to retrieve the certificate and private key
     * @param privateKeyPassword password to use to access the private key contained in {@code certificateStore}
     * @return this
     */
    public @NotNull PortConfig useCertificate(@NotNull CertificateStore certificateStore, @NotNull Password privateKeyPassword) {
        // Both references are stored as they are passed in. Any change made through the caller's
        // objects later is visible here.
        this.certificateStore = certificateStore;
        this.privateKeyPassword = privateKeyPassword;
        return this;
    }

    /**
     * Specifies the address to bind to
     *
     * @param address address to bind to, null if the default address should be used
     * @return this
     */
    public @NotNull PortConfig bindToAddress(@Nullable Address address) {
        this.address = address;
        return this;
    }

    /**
     * Specifies the maximum size, in bytes, for a request header
     *
     * @param maxRequestHeaderSize maximum request header size
     * @return this
     */
    public @NotNull PortConfig maxRequestHeaderSize(int maxRequestHeaderSize) {
        this.maxRequestHeaderSize = maxRequestHeaderSize;
        return this;
    }

    /**
     * Specifies the maximum size, in bytes, for a response header
     *
     * @param maxResponseHeaderSize maximum response header size
     * @return this
     */
    public @NotNull PortConfig maxResponseHeaderSize(int maxResponseHeaderSize) {
        this.maxResponseHeaderSize = maxResponseHeaderSize;
        return this;
    }

    /**
     * Specifies the timeout for idle HTTP connections
     *
     * @param idleTimeout timeout duration
     * @return this
     */
    public @NotNull PortConfig idleTimeout(@NotNull Duration idleTimeout) {
        // A null value breaks the @NotNull contract of idleTimeout(), because it is stored with no
        // check.
        this.idleTimeout = idleTimeout;
        return this;
    }

    /**
     * Enables or disables recording of connection statistics
     *
     * @param recordStatistics true to record statistics, false otherwise
     * @return this
     */
    public @NotNull PortConfig recordStatistics(boolean recordStatistics) {
        this.recordStatistics = recordStatistics;
        return this;
    }

    /**
     * Specifies a callback to query on port/address binding errors.<br />
     * The callback is queried to reconfigure the bound port/address in case the
     * requested port/address is already in use/cannot be resolved.
     *
     * @param reconfigurationCallback callback to query on bind errors
     * @return this
     */
    public @NotNull PortConfig reconfigurationCallback(@NotNull ReconfigurationCallback reconfigurationCallback) {
        // Replaces DEFAULT. The new callback is asked on every bind failure, so it must return a
        // non-null action.
        this.reconfigurationCallback = reconfigurationCallback;
        return this;
    }

    public int port() {
        return port;
    }

    public @Nullable Address address() {
        return address;
    }

    public int maxRequestHeaderSize() {
        return maxRequestHeaderSize;
    }

    public int maxResponseHeaderSize() {
        return maxResponseHeaderSize;
    }

    public @NotNull Duration idleTimeout() {
        return idleTimeout;
    }

    public boolean isRecordStatistics() {
        return recordStatistics;
    }

    public @Nullable CertificateStore certificateStore() {
        return certificateStore;
    }

    public @Nullable Password privateKeyPassword() {
        return privateKeyPassword;
    }

    public @NotNull ReconfigurationCallback reconfigurationCallback() {
        return reconfigurationCallback;
    }
}
