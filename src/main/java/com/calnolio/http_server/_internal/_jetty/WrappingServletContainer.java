package com.calnolio.http_server._internal._jetty;

import com.calnolio.http_server.HttpServlet;
import com.calnolio.http_server._internal.HttpServletContainer;
import com.calnolio.http_server.authentication.Authenticator;

import java.util.Collections;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper implementation of HttpServletContainer that decorates a HttpServlet
 * with a {@link HttpServletAdapter}.
 *
 */
final class WrappingServletContainer implements HttpServletContainer {
    
    @NotNull private final String            path;
    @NotNull private final Authenticator     authenticator;
    @NotNull private final HttpServlet       servlet;
    @Nullable private final Map<String, String> initParameters;
    @NotNull private final Filter[]         filters;
    
    /**
     * Create a wrapping servlet container.
     *
     * @param path The servlet path.
     * @param authenticator The authenticator for this servlet container.
     * @param servlet The servlet to be wrapped by this servlet container.
     * @param initParameters A map of init parameters for the servlet.
     * @param filters The filters for this servlet container.
     */
    WrappingServletContainer(final @NotNull String path,
                             final @NotNull Authenticator authenticator,
                             final @NotNull HttpServlet servlet,
                             final @NotNull Map<String, String> initParameters,
                             final @NotNull Filter[] filters) {
        
        this.path = path;
        this.authenticator = authenticator;
        this.servlet = servlet;
        // This is a read-only view, not a copy: later changes to the caller's map still show
        // through.
        this.initParameters = Collections.unmodifiableMap(initParameters);
        this.filters = filters;
    }
    
    @Override
    public @NotNull String getPath() {
        return path;
    }
    
    @Override
    public @NotNull Authenticator getAuthenticator() {
        return authenticator;
    }
    
    /**
     * A new adapter is built on every call, so each caller gets its own javax.servlet instance
     * around the one shared HttpServlet.
     */
    @Override
    public @NotNull Servlet getJavaxServlet() {
        return new HttpServletAdapter(servlet);
    }
    
    @Override
    public @NotNull Map<String, String> getInitParameters() {
        return initParameters;
    }
    
    @Override
    public @NotNull Filter[] getFilters() {
        // The array itself is returned, so changes to it by a caller reach this container.
        return filters;
    }
}
