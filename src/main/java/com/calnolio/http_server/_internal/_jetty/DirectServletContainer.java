package com.calnolio.http_server._internal._jetty;

import com.calnolio.http_server._internal.HttpServletContainer;
import com.calnolio.http_server.authentication.Authenticator;

import java.util.Collections;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A HttpServletContainer implementation that directly wraps a {@link Servlet}
 * instance.
 *
 */
final class DirectServletContainer implements HttpServletContainer {
    
    @NotNull private final String            path;
    @NotNull private final Authenticator     authenticator;
    @NotNull private final Servlet           servlet;
    @Nullable private final Map<String, String> initParameters;
    @NotNull private final Filter[]         filters;
    
    /**
     * Create a servlet container wrapping a servlet instance.
     *
     * @param path The servlet path.
     * @param authenticator The authenticator for this servlet container.
     * @param servlet The servlet held by this servlet container.
     * @param initParameters A map of init parameters for the servlet.
     * @param filters The filters for this servlet container.
     */
    DirectServletContainer(final @NotNull String path,
                           final @NotNull Authenticator authenticator,
                           final @NotNull Servlet servlet,
                           final @NotNull Map<String, String> initParameters,
                           final @NotNull Filter[] filters) {
        
        this.path = path;
        this.authenticator = authenticator;
        this.servlet = servlet;
        // This wraps the caller's map as a read-only view; it is not copied, so later changes to
        // the original still show.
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
     * Unlike the wrapping container, this returns the same Servlet instance on every call.
     */
    @Override
    public @NotNull Servlet getJavaxServlet() {
        return servlet;
    }
    
    @Override
    public @NotNull Map<String, String> getInitParameters() {
        return initParameters;
    }
    
    @Override
    public @NotNull Filter[] getFilters() {
        // The array is handed out as is; it is not copied.
        return filters;
    }
}
