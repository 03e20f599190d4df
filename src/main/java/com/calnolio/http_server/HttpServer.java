package com.calnolio.http_server;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.http_server._internal._jetty.JettyHttpServerBuilder;
import com.calnolio.http_server.authentication.Authenticator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;

/**
 * Abstracts a HTTP server that can be customized. If implementation depending code is needed type cast to the
 * implementation class. The default {@link HttpServerBuilder} uses Jetty as a backend.
 */
public interface HttpServer {
    static HttpServerBuilder create() {
        // Each call returns a new, unconfigured Jetty-based builder.
        return new JettyHttpServerBuilder();
    }

    /**
     * Closes all ports.
     * @return This HTTP server.
     */
    HttpServer closePorts();

    /**
     * Stops this HTTP server.
     * @return This HTTP server.
     * @throws IOException
     */
    HttpServer stop() throws IOException;

    /**
     * Waits for this HTTP server to stop. @blocking
     * @return This HTTP server.
     * @throws InterruptedException
     */
    HttpServer join() throws InterruptedException;

    /**
     * Destroys this HTTP server. Releases all resources.
     */
    void destroy() throws IOException;

    /**
     * The states of all open ports of this HTTP server.
     * @return Port states.
     */
    IList<PortState> getPortStates();

    /**
     * Optional capability; implementations that do not override it throw. The filters narrow which
     * mappings are returned.
     */
    default ISet<String> getMappings(MappingsFilter... args) {
        throw new UnsupportedOperationException("Not supported by this HTTP server implementation.");
    }

    /**
     * Adds a servlet to an already running HTTP server.
     * @param mapping Mapping.
     * @param baseResource Base resource.
     * @param auth Authenticator.
     * @param servlet Servlet.
     */
    default void addServlet(@NotNull String mapping, @NotNull String baseResource, @NotNull Authenticator auth, @NotNull Servlet servlet, @NotNull Filter... filters) {
        // Not every implementation supports runtime changes; the default rejects them.
        throw new UnsupportedOperationException();
    }

    /**
     * Removes a servlet from an already running HTTP server.
     * @param mapping Mapping.
     * @param base Base resource.
     */
    default void removeServlet(String mapping, String base) {
        // The mapping and base are expected to match the values given when the servlet was added.
        throw new UnsupportedOperationException();
    }

    /**
     * Options for getMappings that exclude the default 404 mapping, exclude web sockets, or
     * restrict the result to web sockets.
     */
    enum MappingsFilter {
        FILTER_DEFAULT_404_MAPPING,
        FILTER_WEB_SOCKETS,
        ONLY_WEB_SOCKETS
    }
}
