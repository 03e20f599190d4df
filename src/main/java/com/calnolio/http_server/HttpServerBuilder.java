package com.calnolio.http_server;

import com.calnolio.file.DirectoryPath;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http.websocket.WebSocketFactory;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.PortConfig;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builder for {@link HttpServer}.
 */
public interface HttpServerBuilder {
    /**
     * Adds a root resource to the servlet. Required to serve static files.
     *
     * @param path The base path to the resource.
     * @param welcomeFile The default welcome file. Might be {@code null}.
     */
    @NotNull
    HttpServerBuilder configureFileServer(@NotNull DirectoryPath path, @Nullable String welcomeFile);

    /**
     * Adds a root resource to the servlet. Required to serve static files.
     *
     * @param path The base path to the resource.
     */
    @NotNull
    default HttpServerBuilder configureFileServer(@NotNull DirectoryPath path) {
        // Passes a null welcome file, so no default file is configured.
        return configureFileServer(path, null);
    }

    /**
     * Set an own thread pool to be used by this {@link HttpServer}.
     *
     * @param threadPool The thread pool.
     */
    @NotNull
    HttpServerBuilder setThreadPool(@NotNull ThreadPoolExecutor threadPool);

    /**
     * Adds a port to listen on.
     *
     * @param portConfig The port configuration
     */
    @NotNull
    HttpServerBuilder addPort(@NotNull PortConfig portConfig);

    /**
     * Uses empty init parameters; the call resolves to the HttpServlet overload with a map, which
     * throws unless an implementation overrides it.
     */
    @NotNull
    default HttpServerBuilder addServlet(@NotNull String mapping, @NotNull Authenticator authenticator, @NotNull HttpServlet servlet, @NotNull Filter... filters) {
        return addServlet(mapping, authenticator, servlet, Collections.emptyMap(), filters);
    }

    /**
     * The default throws, so builders must override this overload to support HttpServlet handlers.
     */
    @NotNull
    default HttpServerBuilder addServlet(@NotNull final String mapping, @NotNull final Authenticator authenticator, @NotNull final HttpServlet servlet, @NotNull final Map<String, String> initParameters, @NotNull Filter... filters) {
        throw new UnsupportedOperationException("Method not implemented yet");
    }

    /**
     * Raw servlet variant; it forwards with empty init parameters to the overload below.
     */
    @NotNull
    default HttpServerBuilder addServlet(@NotNull String mapping, @NotNull Authenticator authenticator, @NotNull Servlet servlet, @NotNull Filter... filters) {
        return addServlet(mapping, authenticator, servlet, Collections.<String, String>emptyMap(), filters);
    }

    /**
     * The default throws; a builder accepting raw servlets must override this overload.
     */
    @NotNull
    default HttpServerBuilder addServlet(@NotNull final String mapping, @NotNull final Authenticator authenticator, @NotNull final Servlet servlet, @NotNull final Map<String, String> initParameters, @NotNull Filter... filters) {
        throw new UnsupportedOperationException("Method not implemented yet");
    }

    /**
     * Variant with an idle timeout in milliseconds; it is unsupported unless overridden, while the
     * overload without a timeout is required.
     */
    @NotNull
    default HttpServerBuilder addWebSocketFactory(@NotNull String mapping, @NotNull Authenticator authenticator, @NotNull WebSocketFactory factory, long idleTimeoutMs, @NotNull Filter... filters) {
        throw new UnsupportedOperationException("Method not implemented yet");
    }
    @NotNull
    HttpServerBuilder addWebSocketFactory(@NotNull String mapping, @NotNull Authenticator authenticator, @NotNull WebSocketFactory factory, @NotNull Filter... filters);

    /**
     * Duplex variant with an idle timeout in milliseconds; it is unsupported unless overridden.
     */
    @NotNull
    default HttpServerBuilder addDuplexConnectionFactory(@NotNull String mapping, @NotNull Authenticator authenticator, @NotNull DuplexConnectionFactory factory, long idleTimeoutMs, @NotNull Filter... filters) {
        throw new UnsupportedOperationException("Method not implemented yet");
    }

    @NotNull
    HttpServerBuilder addDuplexConnectionFactory(@NotNull String mapping, @NotNull Authenticator authenticator, @NotNull DuplexConnectionFactory factory, @NotNull Filter... filters);

    /**
     * Creates and starts a new {@link HttpServer} instance with the current configuration.
     *
     * @return The new {@link HttpServer} instance.
     */
    @NotNull
    HttpServer start() throws ServerStartException;
}
