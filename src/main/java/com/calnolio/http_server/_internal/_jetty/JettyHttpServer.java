/*
 * Wraps a started Jetty Server and its root ServletContextHandler so it can be stopped, its ports
 * reported and its servlet mappings changed while it runs. Port states and mapping queries read
 * the connectors and the servlet handler on every call, so they reflect later addServlet and
 * removeServlet calls. addServlet reuses the builder's mapServlet and tags the servlet with its
 * base as the resourceBase init parameter, which is what removeServlet matches on. stop also shuts
 * down the WatchDog shared by the duplex servlets, and destroy runs stop first.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.http_server.HttpServer;
import com.calnolio.http_server.PortState;
import com.calnolio.http_server._internal._watchdog.WatchDog;
import com.calnolio.http_server.authentication.Authenticator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.ServletMapping;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.jetbrains.annotations.NotNull;

/**
 * Jetty based implementation of {@link HttpServer}, as started by {@link JettyHttpServerBuilder}.
 *
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class JettyHttpServer implements HttpServer {
    
    private final Server server;
    private final ServletContextHandler context;
    /**
     * Watches the idle timeouts of the duplex connections.
     */
    private final WatchDog watchDog;
    
    @Override
    public HttpServer closePorts() {
        // Stops only the connectors and leaves the server and its handlers running. The first
        // connector that fails to stop ends the loop with an IllegalStateException, and the
        // connectors after it stay open.
        for (val connector : server.getConnectors()) {
            try {
                connector.stop();
            } catch (final Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return this;
    }
    
    @Override
    public HttpServer stop() throws IOException {
        try {
            // IOExceptions pass through unchanged and any other stop failure is wrapped in one.
            // The finally block shuts the watchdog down whether or not the stop succeeded.
            server.stop();
        } catch (final IOException ex) {
            throw ex;
        } catch (final Exception ex) {
            throw new IOException(ex);
        } finally {
            watchDog.shutDown();
        }
        return this;
    }
    
    @Override
    public HttpServer join() throws InterruptedException {
        server.join();
        return this;
    }
    
    @Override
    public void destroy() throws IOException {
        stop();
        server.destroy();
    }
    
    @Override
    public IList<PortState> getPortStates() {
        val states = WList.<PortState>of();
        for (val connector : server.getConnectors()) {
            // The cast holds because the builder's openConnector creates only ServerConnectors.
            // The list keeps the connector order, which is the order in which the ports were
            // configured.
            states.inject(new JettyPortState((ServerConnector) connector));
        }
        return IList.ofAll(states);
    }
    
    @Override
    public ISet<String> getMappings(final MappingsFilter... args) {
        val filters = Arrays.asList(args);
        val handler = context.getServletHandler();
        val mappings = WList.<String>of();
        for (val mapping : handler.getServletMappings()) {
            val servletClass = handler.getServlet(mapping.getServletName()).getHeldClass();
            val webSocket = WebSocketServlet.class.isAssignableFrom(servletClass);
            // A mapping is skipped when any requested filter excludes it. For example,
            // FILTER_WEB_SOCKETS together with ONLY_WEB_SOCKETS excludes every mapping and gives
            // an empty set. With no arguments, the path specs of all mappings are returned,
            // Jetty's default 404 mapping included.
            if (filters.contains(MappingsFilter.FILTER_DEFAULT_404_MAPPING) && servletClass == ServletHandler.Default404Servlet.class
                || filters.contains(MappingsFilter.FILTER_WEB_SOCKETS) && webSocket
                || filters.contains(MappingsFilter.ONLY_WEB_SOCKETS) && !webSocket) {
                continue;
            }
            // Path specs from all remaining mappings go into one list, and the set drops any path
            // that is mapped more than once.
            mappings.inject(mapping.getPathSpecs());
        }
        return ISet.ofAll(mappings);
    }
    
    @Override
    public void addServlet(final @NotNull String mapping, final @NotNull String baseResource, final @NotNull Authenticator auth, final @NotNull Servlet servlet, final @NotNull Filter... filters) {
        JettyHttpServerBuilder.mapServlet(context, mapping, auth, servlet, Collections.singletonMap(JettyHttpServerBuilder.RESOURCE_BASE, baseResource), filters);
    }
    
    /**
     * Takes out the servlet added with this mapping and base, and the filters mapped on its path.
     */
    @Override
    public void removeServlet(final String mapping, final String base) {
        val handler = context.getServletHandler();
        for (val servletMapping : handler.getServletMappings()) {
            val holder = handler.getServlet(servletMapping.getServletName());
            // Both the path and the base must match. WebSocket and duplex servlets are mapped with
            // no init parameters, so they never match. Only the first match is removed.
            if (Arrays.asList(servletMapping.getPathSpecs()).contains(mapping) && base.equals(holder.getInitParameter(JettyHttpServerBuilder.RESOURCE_BASE))) {
                handler.setServletMappings(Arrays.stream(handler.getServletMappings()).filter(m -> m != servletMapping).toArray(ServletMapping[]::new));
                handler.setServlets(Arrays.stream(handler.getServlets()).filter(h -> h != holder).toArray(ServletHolder[]::new));
                val filterMappings = Arrays.asList(handler.getFilterMappings());
                val removedFilters = filterMappings.stream().filter(m -> Arrays.asList(m.getPathSpecs()).contains(mapping)).map(FilterMapping::getFilterName).toList();
                // Filters are removed by name: every filter that has a mapping on this path loses
                // all of its mappings and its holder. That includes the authentication filter
                // mapServlet put in front of the servlet and any filters added for another servlet
                // on the same path.
                handler.setFilterMappings(filterMappings.stream().filter(m -> !removedFilters.contains(m.getFilterName())).toArray(FilterMapping[]::new));
                handler.setFilters(Arrays.stream(handler.getFilters()).filter(h -> !removedFilters.contains(h.getName())).toArray(FilterHolder[]::new));
                return;
            }
        }
    }
}
