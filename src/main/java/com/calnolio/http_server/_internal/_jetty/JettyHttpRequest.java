/*
 * Adapts a servlet request to the calnolio HttpRequest interface. It extends
 * HttpServletRequestWrapper, so the same object can travel down a servlet filter chain. Most
 * accessors pass straight through to the wrapped request. The header, remote address and URL
 * properties are built on first use and cached in fields that start out null. Once a cached value
 * exists, later changes to the underlying request do not show up in it.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.WHttpHeader;
import com.calnolio.http.client._internal.HttpHeader;
import com.calnolio.http_server.Address;
import com.calnolio.http_server.HttpRequest;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import lombok.val;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTTP request adapting implementation of {@link HttpRequest} backed by a {@link javax.servlet.http.HttpServletRequest}.
 *
 */
public final class JettyHttpRequest extends HttpServletRequestWrapper implements HttpRequest {
    
    /**
     * Errors are logged under the HttpRequest logger name, not under this class.
     */
    private static final Logger logger = LogManager.getLogger(HttpRequest.class);
    
    private final HttpServletRequest request;
    
    /**
     * These three caches start out null and are each filled by their own accessor on its first
     * call.
     */
    private WHttpHeader cachedHeader;
    private Address     cachedRemoteAddress;
    private Properties  cachedUrlProperties;
    
    JettyHttpRequest(final HttpServletRequest request) {
        super(request);
        this.request = request;
    }
    
    @Override
    public @NotNull HttpMethod method() {
        return HttpMethod.of(request.getMethod());
    }
    
    @Override
    public @NotNull String uri() {
        return request.getRequestURI();
    }
    
    @Override
    public @Nullable String query() {
        // Returns null when the request URI has no query part.
        return request.getQueryString();
    }
    
    @Override
    public @NotNull Properties urlProperties() {
        if (cachedUrlProperties == null) {
            // The parsed form of the query string, parsed only once however many times this is
            // called.
            cachedUrlProperties = HttpRequest.createUrlProperties(request.getQueryString());
        }
        return cachedUrlProperties;
    }
    
    @Override
    public @NotNull RHttpHeader header() {
        // Each header name's values are appended in the order the container returns them, so a
        // repeated header ends up with one entry per value.
        if (cachedHeader == null) {
            cachedHeader = new HttpHeader();
            val names = request.getHeaderNames();
            while (names.hasMoreElements()) {
                val name = names.nextElement();
                val values = request.getHeaders(name);
                while (values.hasMoreElements()) {
                    val value = values.nextElement();
                    cachedHeader.append(name, value);
                }
            }
        }
        return cachedHeader;
    }
    
    @Override
    public @NotNull Address remoteAddress() {
        if (cachedRemoteAddress == null) {
            // Built from getRemoteHost, which the servlet API lets return either a host name or an
            // IP address.
            cachedRemoteAddress = Address.of(request.getRemoteHost());
        }
        return cachedRemoteAddress;
    }
    
    @Override
    public int remotePort() {
        return request.getRemotePort();
    }
    
    @Override
    public int contentLength() {
        // The servlet API gives -1 here when the length is unknown.
        return request.getContentLength();
    }
    
    @Override
    public @Nullable String contentType() {
        return request.getContentType();
    }
    
    @Override
    public @NotNull RByteTunnel content() {
        try {
            // Each call wraps the container's input stream again. The stream is not cached.
            return JdkIoBridge.asYdkRByteTunnel(request.getInputStream(), "ServletInputStream");
        } catch (IOException ioe) {
            logger.error(ioe);
            // The IOException is logged and then rethrown unchecked, because the interface method
            // declares no checked exception.
            throw new IllegalStateException(ioe);
        }
    }
    
    @Override
    public @Nullable String pathInfo() {
        return request.getPathInfo();
    }
}
