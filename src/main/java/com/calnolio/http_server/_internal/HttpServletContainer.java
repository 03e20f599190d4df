package com.calnolio.http_server._internal;

import com.calnolio.http_server.authentication.Authenticator;

import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;

/**
 * Container for all objects needed to configure a server side servlet.
 *
 */
public interface HttpServletContainer {

  /**
   * Gets the HTTP path the servlet maps to.
   *
   * @return The HTTP path
   */
  @NotNull String getPath();

  /**
   * Gets the {@link Authenticator} to use for servlet clients.
   *
   * @return The authenticator
   */
  @NotNull Authenticator getAuthenticator();

  /**
   * Gets the Javax servlet to configure
   *
   * @return The Javax servlet
   */
  @NotNull Servlet getJavaxServlet();

  /**
   * Gets the init parameters when registering the servlet to the context handler.
   *
   * @return The servlet init parameters
   */
  @NotNull Map<String, String> getInitParameters();

  /**
   * Gets the filters to be applied on the servlet call.
   *
   * @return The filters
   */
  @NotNull Filter[] getFilters();
}
