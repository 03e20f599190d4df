package com.calnolio.http_server._internal._jetty;

import com.calnolio.http.HttpStatus;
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
    
    @Override
    public void init(final FilterConfig filterConfig) {
    }
    
    @Override
    public void doFilter(final ServletRequest request,
                         final ServletResponse response,
                         final FilterChain chain) throws IOException, ServletException {
        // The wrapper built here is what flows down the chain, so later filters and the servlet
        // receive a JettyHttpRequest.
        val jettyRequest = new JettyHttpRequest((HttpServletRequest) request);
        val authResponse = authenticator.authenticate(jettyRequest);
        if (authResponse.isAuthenticated()) {
            chain.doFilter(jettyRequest, response);
        } else {
            // Headers from the failure response, such as an authentication challenge, are written
            // first; only then does the 401 error follow.
            val httpResponse = authResponse.createAuthenticationFailedResponse(jettyRequest);
            val jettyResponse = (HttpServletResponse) response;
            HttpServletAdapter.writeResponse(jettyResponse, httpResponse);
            jettyResponse.sendError(HttpStatus.UNAUTHORIZED.code(), HttpStatus.UNAUTHORIZED.message());
        }
    }
    
    @Override
    public void destroy() {
    }
}
