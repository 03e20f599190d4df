/*
 * Checks each request against the Authenticator before the rest of the filter chain runs. The
 * request is wrapped once as a JettyHttpRequest, and that wrapper is what the authenticator
 * inspects and what gets passed down the chain. On failure the chain is never called, so no
 * servlet runs for that request. The failure response is written through
 * HttpServletAdapter.writeResponse, the same path that servlet responses take.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.http_server.authentication.Authenticator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.val;

final class AuthenticationFilter implements Filter {
    
    private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
    
    private final Authenticator authenticator;
    
    AuthenticationFilter(final Authenticator authenticator) {
        this.authenticator = authenticator;
    }
    
    /**
     * Nothing to set up: all state comes from the constructor.
     */
    @Override
    public void init(final FilterConfig filterConfig) {
    }
    
    @Override
    public void doFilter(final ServletRequest request,
                         final ServletResponse response,
                         final FilterChain chain) throws IOException, ServletException {
        val jettyRequest = new JettyHttpRequest((HttpServletRequest) request);
        val authResponse = authenticator.authenticate(jettyRequest);
        if (authResponse.isAuthenticated()) {
            // The wrapper is passed on instead of the raw request, so components further down the
            // chain receive the already adapted request.
            chain.doFilter(jettyRequest, response);
        } else {
            // The failure response goes out as the authenticator made it: its status, its headers,
            // such as an authentication challenge, and its content.
            val httpResponse = authResponse.createAuthenticationFailedResponse(jettyRequest);
            HttpServletAdapter.writeResponse((HttpServletResponse) response, httpResponse);
        }
    }
    
    /**
     * Nothing to release: the filter holds only the authenticator reference.
     */
    @Override
    public void destroy() {
    }
}
