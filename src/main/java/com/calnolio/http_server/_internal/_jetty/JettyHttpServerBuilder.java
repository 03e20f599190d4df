/*
 * Turns the collected builder configuration into a running Jetty server. start creates the server
 * on the configured thread pool and maps every HTTP servlet, WebSocket factory and duplex
 * connection factory through mapServlet, adding the file server last. It then opens one connector
 * per port configuration and starts the server; any failure closes the connectors, stops the
 * server and ends in a ServerStartException. openConnector builds the HTTP or HTTPS connector for
 * one PortConfig, and bind keeps opening it, asking the config's reconfiguration callback for a
 * new port or address after each failure it can recover from.
 */
package com.calnolio.http_server._internal._jetty;

import com.calnolio.http_server.HttpServer;
import com.calnolio.http_server.HttpServlet;
import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server._internal.AbstractHttpServerBuilder;
import com.calnolio.http_server._internal.HttpServletContainer;
import com.calnolio.http_server._internal.InternalAccess;
import com.calnolio.http_server._internal._watchdog.WatchDog;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.PortConfig;
import com.calnolio.http_server.portconfig._internal.ReconfigurationAccess;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;

import lombok.val;

import org.eclipse.jetty.io.ConnectionStatistics;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Jetty based implementation of {@link com.calnolio.http_server.HttpServerBuilder}.
 *
 */
public final class JettyHttpServerBuilder extends AbstractHttpServerBuilder {
    
    /**
     * Init parameter naming the folder that a {@link DefaultServlet} serves.
     */
    static final String RESOURCE_BASE = "resourceBase";
    
    @Override
    protected @NotNull HttpServletContainer createServletContainer(final @NotNull String httpPath,
                                                                   final @NotNull Authenticator auth,
                                                                   final @NotNull HttpServlet servlet,
                                                                   final @NotNull Map<String, String> initParameters,
                                                                   final @NotNull Filter[] filters) {
        return new WrappingServletContainer(httpPath, auth, servlet, initParameters, filters);
    }
    
    @Override
    protected @NotNull HttpServletContainer createServletContainer(final @NotNull String httpPath,
                                                                   final @NotNull Authenticator auth,
                                                                   final @NotNull Servlet servlet,
                                                                   final @NotNull Map<String, String> initParameters,
                                                                   final @NotNull Filter[] filters) {
        return new DirectServletContainer(httpPath, auth, servlet, initParameters, filters);
    }
    
    @Override
    public @NotNull HttpServer start() throws ServerStartException {
        val server = new TraceRejectingServer(getThreadPoolExecutor());
        server.setErrorHandler(new JettyErrorHandler());
        val context = new ServletContextHandler(server, "/");
        // A single watchdog serves every duplex path; JettyHttpServer shuts it down when the
        // server stops.
        val watchDog = new WatchDog();
        
        for (val container : getHttpServletContainers()) {
            mapServlet(context, container.getPath(), container.getAuthenticator(), container.getJavaxServlet(), container.getInitParameters(), container.getFilters());
        }
        for (val container : getWebSocketFactoryContainers()) {
            mapServlet(context, container.path, container.authenticator, new JettyWebSocketServlet(container.factory, container.idleTimeoutMs), Collections.emptyMap(), container.filters);
        }
        for (val container : getDuplexConnectionFactoryContainers()) {
            mapServlet(context, container.path, container.authenticator, new DuplexConnectionServlet(container.factory, container.idleTimeoutMs, watchDog), Collections.emptyMap(), container.filters);
        }
        val rootDir = getFileServerRootDir();
        if (rootDir != null) {
            // Mapped at "/", the servlet specification's default mapping, the file server answers
            // only requests that no other mapping matches. The welcome file is set only when a
            // root folder is set as well.
            context.addServlet(DefaultServlet.class, "/").setInitParameter(RESOURCE_BASE, rootDir.toPath().toString());
            if (getFileServerWelcomeFile() != null) {
                context.setWelcomeFiles(new String[] {getFileServerWelcomeFile()});
            }
        }
        
        try {
            for (val portConfig : ports()) {
                // openConnector already binds each port, so a port that is taken or invalid fails
                // here, before server.start starts any servlet.
                server.addConnector(openConnector(server, portConfig));
            }
            server.start();
        } catch (final Exception ex) {
            // Read before the cleanup stops the server, so the reported reason reflects the failed
            // start and not the stop.
            val configurationFailed = context.isFailed();
            // The connectors were bound in openConnector even if the server never started, so each
            // one is closed here to release its port.
            for (val connector : server.getConnectors()) {
                ((ServerConnector) connector).close();
            }
            try {
                server.stop();
            } catch (final Exception stopFailure) {
                ex.addSuppressed(stopFailure);
            }
            // A ServerStartException, such as INVALID_PORT from bind or one thrown by a
            // reconfiguration callback, is passed on unchanged. Any other failure becomes
            // SERVLET_CONFIGURATION_FAILED when the context failed, and a plain
            // ServerStartException otherwise.
            if (ex instanceof ServerStartException) {
                throw (ServerStartException) ex;
            }
            throw configurationFailed ? new ServerStartException(ServerStartException.Reason.SERVLET_CONFIGURATION_FAILED, ex) : new ServerStartException(ex);
        }
        return new JettyHttpServer(server, context, watchDog);
    }
    
    /**
     * Maps the servlet at the path behind an {@link AuthenticationFilter} of the authenticator,
     * followed by the given filters.
     */
    static void mapServlet(final @NotNull ServletContextHandler context,
                           final @NotNull String path,
                           final @NotNull Authenticator authenticator,
                           final @NotNull Servlet servlet,
                           final @NotNull Map<String, String> initParameters,
                           final @NotNull Filter[] filters) {
        val holder = new ServletHolder(servlet);
        holder.setInitParameters(initParameters);
        context.addServlet(holder, path);
        // The filters apply only to requests dispatched as REQUEST, so forwards, includes and
        // error dispatches reach the servlet without passing through authentication or the given
        // filters.
        context.addFilter(new FilterHolder(new AuthenticationFilter(authenticator)), path, EnumSet.of(DispatcherType.REQUEST));
        for (val filter : filters) {
            context.addFilter(new FilterHolder(filter), path, EnumSet.of(DispatcherType.REQUEST));
        }
    }
    
    private static ServerConnector openConnector(final Server server, final PortConfig config) throws IOException {
        val httpConfig = new HttpConfiguration();
        httpConfig.setRequestHeaderSize(config.maxRequestHeaderSize());
        httpConfig.setResponseHeaderSize(config.maxResponseHeaderSize());
        // Duplex connections start before the client has sent any content.
        httpConfig.setDelayDispatchUntilContent(false);
        val http = new HttpConnectionFactory(httpConfig);
        val certificateStore = config.certificateStore();
        final ServerConnector connector;
        if (certificateStore == null) {
            connector = new ServerConnector(server, http);
        } else {
            // The customizer goes into the same configuration the HTTP factory uses, so requests
            // that arrive through TLS are marked as secure.
            httpConfig.addCustomizer(new SecureRequestCustomizer());
            val sslContextFactory = new SslContextFactory.Server();
            sslContextFactory.setKeyStore(InternalAccess.loadKeyStore(certificateStore));
            // The plain-text password is closed as soon as the String for the key manager has been
            // built from it.
            try (val password = config.privateKeyPassword().toPlainText()) {
                sslContextFactory.setKeyManagerPassword(new String(password.array()));
            }
            // TLS comes first and hands the decrypted bytes to the protocol named by the HTTP
            // factory, which then parses the requests.
            connector = new ServerConnector(server, new SslConnectionFactory(sslContextFactory, http.getProtocol()), http);
        }
        connector.setPort(config.port());
        // A null host, used when the config has no address, lets the connector listen on all
        // interfaces.
        connector.setHost(config.address() == null ? null : config.address().host());
        connector.setIdleTimeout(config.idleTimeout().toMillis());
        if (config.isRecordStatistics()) {
            // ConnectionStatistics is attached only when the port config asks for it; as a bean,
            // it counts the connector's connections.
            connector.addBean(new ConnectionStatistics());
        }
        bind(connector, config);
        return connector;
    }
    
    /**
     * Opens the connector; after each failed bind the reconfiguration callback of the config
     * says what to try next.
     */
    private static void bind(final ServerConnector connector, final PortConfig config) throws IOException {
        while (true) {
            try {
                connector.open();
                return;
            } catch (final IllegalArgumentException ex) {
                throw new ServerStartException(ServerStartException.Reason.INVALID_PORT, ex);
            } catch (final IOException ex) {
                val callback = config.reconfigurationCallback();
                // An unresolvable host is checked first, so it is handled as an address problem
                // even when the cause is also a BindException. Port 0 only serves to build the
                // address for the lookup.
                if (connector.getHost() != null && new InetSocketAddress(connector.getHost(), 0).isUnresolved()) {
                    // If the callback returns null, the next attempt listens on all interfaces.
                    val address = ReconfigurationAccess.reconfigure(callback.reconfigureAddress(config), config, ex);
                    connector.setHost(address == null ? null : address.host());
                } else if (ex.getCause() instanceof BindException) {
                    // A port already in use arrives as an IOException caused by a BindException.
                    // If the callback returns 8081 for a taken 8080, the next pass opens 8081. The
                    // loop ends only when open succeeds or something throws.
                    connector.setPort(ReconfigurationAccess.reconfigure(callback.reconfigurePort(config), config, ex));
                } else {
                    throw ex;
                }
            }
        }
    }
}
