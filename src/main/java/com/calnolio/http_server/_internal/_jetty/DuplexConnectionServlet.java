/*
 * Turns each request on a duplex path into a two-way byte stream handed to a
 * DuplexConnectionFactory, while a shared WatchDog enforces the path's own idle timeout. service
 * sends the 200 status at once, wraps the request and response streams, lifts the port's idle
 * timeout and registers an IdleConnection. Each completed read or write through the wrappers
 * refreshes that connection's lastActivity. The finally block unregisters it and restores the port
 * timeout, whether connect returns or throws.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http_server._internal._watchdog.Watchable;
import com.calnolio.http_server._internal._watchdog.WatchDog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.Request;

/**
 * Serves duplex connections: the request body streams in and the response body streams out, both
 * at once, until the connection returns.
 *
 */
@RequiredArgsConstructor
final class DuplexConnectionServlet extends HttpServlet {
    
    private final DuplexConnectionFactory factory;
    private final long idleTimeoutMs;
    private final WatchDog watchDog;
    
    @Override
    protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        // Committing the status before connect lets the client see the response start before any
        // content has been exchanged.
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.flushBuffer();
        val input = JdkIoBridge.asYdkRByteTunnel(req.getInputStream(), "DuplexConnection.input");
        val output = JdkIoBridge.asYdkWByteTunnel(resp.getOutputStream(), false, "DuplexConnection.output");
        val channel = Request.getBaseRequest(req).getHttpChannel();
        // Kept so that the finally block can put the port's timeout back on the channel.
        val portIdleTimeout = channel.getIdleTimeout();
        // While the connection lasts, its own idle timeout, watched below, replaces the port's.
        channel.setIdleTimeout(0);
        val connection = new IdleConnection(channel);
        watchDog.addWatchable(connection);
        try {
            factory.connect((buffer, offset, length) -> {
                val read = input.read(buffer, offset, length);
                // The stamp is taken only after read returns, so a read that is blocked waiting
                // for data does not count as activity.
                connection.lastActivity = System.currentTimeMillis();
                return read;
            }, (bytes, offset, length) -> {
                output.write(bytes, offset, length);
                connection.lastActivity = System.currentTimeMillis();
            });
        } finally {
            watchDog.removeWatchable(connection);
            channel.setIdleTimeout(portIdleTimeout);
        }
    }
    
    /**
     * Closes the connection once it has neither read nor written for the idle timeout.
     */
    @RequiredArgsConstructor
    private final class IdleConnection implements Watchable {
        
        private final HttpChannel channel;
        private volatile long lastActivity = System.currentTimeMillis();
        
        @Override
        public long getWakeUpTime() {
            // With a 1500 ms timeout and a last completed read or write at time t, the watchdog
            // wakes this at t + 1500; any activity before then moves the wake-up time forward.
            return lastActivity + idleTimeoutMs;
        }
        
        @Override
        public void wakeUp() {
            watchDog.removeWatchable(this);
            channel.abort(new TimeoutException("Duplex connection idle for " + idleTimeoutMs + " ms"));
        }
    }
}
