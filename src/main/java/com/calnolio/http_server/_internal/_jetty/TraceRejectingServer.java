/*
 * Jetty Server that answers TRACE requests itself with status 405 and passes every other request
 * on to normal handling.
 */
package com.calnolio.http_server._internal._jetty;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import lombok.val;

import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.ExecutorThreadPool;
import org.jetbrains.annotations.Nullable;

/**
 * Jetty specific server that rejects TRACE requests with status 405.
 *
 */
final class TraceRejectingServer extends Server {
    
    TraceRejectingServer(final @Nullable ThreadPoolExecutor threadPool) {
        // A null pool is passed through as null, which leaves the choice of thread pool to Jetty's
        // Server.
        super(threadPool == null ? null : new ExecutorThreadPool(threadPool));
    }
    
    @Override
    public void handle(final HttpChannel channel) throws IOException, ServletException {
        val baseRequest = channel.getRequest();
        val response = channel.getResponse();
        
        // The comparison is exact and case-sensitive.
        if ("TRACE".equals(baseRequest.getMethod())) {
            // Marking the request handled and returning before super.handle means no handler or
            // servlet ever sees a TRACE request.
            baseRequest.setHandled(true);
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        super.handle(channel);
    }
}
