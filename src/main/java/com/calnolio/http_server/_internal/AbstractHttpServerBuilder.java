/*
 * Collects HTTP server settings through chained calls that each store their argument and return
 * this, so they can come in any order before a subclass reads the result. Ports, servlet
 * containers and the two kinds of factory containers build up in lists. The thread pool and the
 * file server settings are single slots that a later call overwrites. Servlet containers are the
 * one thing subclasses build, through createServletContainer. Factories are wrapped here in
 * FactoryContainer, and subclasses read everything back through the protected final getters.
 */
package com.calnolio.http_server._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.WList;
import com.calnolio.file.DirectoryPath;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http.websocket.WebSocketFactory;
import com.calnolio.http_server.HttpServerBuilder;
import com.calnolio.http_server.HttpServlet;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.PortConfig;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for {@link HttpServerBuilder} implementations.
 */
public abstract class AbstractHttpServerBuilder implements HttpServerBuilder {
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // static //////////////////////////////////////////////////////////////////////////////////////////
  private final static long DEFAULT_IDLE_TIMEOUT_MS = 300_000L;

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // fields //////////////////////////////////////////////////////////////////////////////////////////
  private final WList<PortConfig> portConfigs = WList.of();
  /**
   * Each addServlet call adds one container, built by the subclass's createServletContainer.
   */
  private final WList<HttpServletContainer> servletContainers = WList.of();
  private final WList<FactoryContainer<WebSocketFactory>> webSocketFactoryContainers = WList.of();
  /**
   * Duplex factories use the same FactoryContainer shape as WebSocket factories, path,
   * authenticator, timeout and filters included.
   */
  private final WList<FactoryContainer<DuplexConnectionFactory>> duplexConnectionFactoryContainers = WList.of();

  /**
   * Stays null until setThreadPool is called, and getThreadPoolExecutor then returns null.
   */
  @Nullable private ThreadPoolExecutor threadPoolExecutor;

  /**
   * Root dir and welcome file are only set together; a later call overwrites both, and a null
   * welcome file is accepted.
   */
  @Nullable private DirectoryPath fileServerRootDir;
  @Nullable private String fileServerWelcomeFile;

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // public //////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public @NotNull HttpServerBuilder configureFileServer(@NotNull DirectoryPath rootDir, @Nullable String welcomeFile) {
    // Nothing is checked here; a second call replaces both values, including setting the welcome
    // file back to null.
    this.fileServerRootDir = rootDir;
    this.fileServerWelcomeFile = welcomeFile;
    return this;
  }

  @Override
  public final @NotNull HttpServerBuilder setThreadPool(@NotNull ThreadPoolExecutor executor) {
    // A later call replaces the earlier executor; it is final, so subclasses cannot change this
    // behavior.
    this.threadPoolExecutor = executor;
    return this;
  }

  @Override
  public @NotNull HttpServerBuilder addPort(@NotNull PortConfig portConfig) {
    // No duplicate check is made here; the same PortConfig passed twice is injected twice.
    this.portConfigs.inject(portConfig);
    return this;
  }

  @Override
  public @NotNull HttpServerBuilder addServlet(
    @NotNull String httpPath,
    @NotNull Authenticator auth,
    @NotNull Servlet servlet,
    @NotNull Map<String, String> initParameters,
    @NotNull Filter... filters) {
    // The two addServlet overloads differ only in the servlet's type. The compile-time type of the
    // argument picks which abstract createServletContainer variant is used.
    this.servletContainers.inject(createServletContainer(httpPath, auth, servlet, initParameters, filters));
    return this;
  }

  @Override
  public @NotNull HttpServerBuilder addServlet(
    @NotNull String httpPath,
    @NotNull Authenticator auth,
    @NotNull HttpServlet servlet,
    @NotNull Map<String, String> initParameters,
    @NotNull Filter... filters) {
    this.servletContainers.inject(createServletContainer(httpPath, auth, servlet, initParameters, filters));
    return this;
  }

  @Override
  public final @NotNull HttpServerBuilder addWebSocketFactory(
    @NotNull String wsPath,
    @NotNull Authenticator auth,
    @NotNull WebSocketFactory wsFactory,
    long idleTimeoutMillis,
    @NotNull Filter... filters) {
    // The filters varargs array is stored by reference in the container. If a caller passes an
    // explicit array and changes it later, the container sees the change.
    this.webSocketFactoryContainers.inject(new FactoryContainer<>(wsPath, auth, wsFactory, idleTimeoutMillis, filters));
    return this;
  }

  @Override
  public final @NotNull HttpServerBuilder addWebSocketFactory(
    @NotNull String wsPath,
    @NotNull Authenticator auth,
    @NotNull WebSocketFactory wsFactory,
    @NotNull Filter... filters) {
    // Uses DEFAULT_IDLE_TIMEOUT_MS: 300_000 ms is 300 s, which is 5 minutes.
    return addWebSocketFactory(wsPath, auth, wsFactory, DEFAULT_IDLE_TIMEOUT_MS, filters);
  }

  @Override
  public final @NotNull HttpServerBuilder addDuplexConnectionFactory(
    @NotNull String path,
    @NotNull Authenticator auth,
    @NotNull DuplexConnectionFactory factory,
    long idleTimeoutMillis,
    @NotNull Filter... filters) {
    // The timeout is stored as given, with no range check, so zero or negative values pass through
    // to the subclass.
    this.duplexConnectionFactoryContainers.inject(new FactoryContainer<>(path, auth, factory, idleTimeoutMillis, filters));
    return this;
  }

  @Override
  public final @NotNull HttpServerBuilder addDuplexConnectionFactory(
    @NotNull String path,
    @NotNull Authenticator auth,
    @NotNull DuplexConnectionFactory factory,
    @NotNull Filter... filters) {
    // Same 5-minute default as the WebSocket overload.
    return addDuplexConnectionFactory(path, auth, factory, DEFAULT_IDLE_TIMEOUT_MS, filters);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // internal ////////////////////////////////////////////////////////////////////////////////////////
  @NotNull protected final ObjectIterable<PortConfig> ports() {
    // Returns the backing list itself, not a copy, typed as ObjectIterable for reading.
    return portConfigs;
  }

  @NotNull protected final ObjectIterable<HttpServletContainer> getHttpServletContainers() {
    return servletContainers;
  }

  @NotNull protected final ObjectIterable<FactoryContainer<WebSocketFactory>> getWebSocketFactoryContainers() {
    return webSocketFactoryContainers;
  }

  @NotNull protected final ObjectIterable<FactoryContainer<DuplexConnectionFactory>> getDuplexConnectionFactoryContainers() {
    return duplexConnectionFactoryContainers;
  }

  @Nullable protected final DirectoryPath getFileServerRootDir() {
    // Null if configureFileServer was never called.
    return fileServerRootDir;
  }

  @Nullable protected final String getFileServerWelcomeFile() {
    // May be null even when a root dir is set, because configureFileServer accepts a null welcome
    // file.
    return fileServerWelcomeFile;
  }

  @Nullable protected final ThreadPoolExecutor getThreadPoolExecutor() {
    return threadPoolExecutor;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // abstract ////////////////////////////////////////////////////////////////////////////////////////
  @NotNull protected abstract HttpServletContainer createServletContainer(
    @NotNull String httpPath,
    @NotNull Authenticator auth,
    @NotNull HttpServlet servlet,
    @NotNull Map<String, String> initParameters,
    @NotNull Filter[] filters);

  /**
   * Variant for a javax.servlet Servlet; the other variant takes an HttpServlet.
   */
  @NotNull protected abstract HttpServletContainer createServletContainer(
    @NotNull String httpPath,
    @NotNull Authenticator auth,
    @NotNull Servlet servlet,
    @NotNull Map<String, String> initParameters,
    @NotNull Filter[] filters);

}
