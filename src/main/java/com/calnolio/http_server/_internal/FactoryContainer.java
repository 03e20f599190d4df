/*
 * Holds the settings of one registered WebSocket or duplex connection factory as public final
 * fields. The constructor is package-private, so instances are only created inside this package,
 * as AbstractHttpServerBuilder does.
 */
package com.calnolio.http_server._internal;

import com.calnolio.http_server.authentication.Authenticator;

import javax.servlet.Filter;

import org.jetbrains.annotations.NotNull;

public final class FactoryContainer<T> {
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // fields //////////////////////////////////////////////////////////////////////////////////////////
  @NotNull public final String path;
  @NotNull public final Authenticator authenticator;
  @NotNull public final T factory;
  /**
   * Either the caller's value or the builder's 300_000 ms default; nothing checks its range.
   */
  public final long idleTimeoutMs;
  /**
   * The same array the caller passed; it is not copied.
   */
  @NotNull public final Filter[] filters;

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // constructor /////////////////////////////////////////////////////////////////////////////////////
  FactoryContainer(
    @NotNull String path,
    @NotNull Authenticator auth,
    @NotNull T factory,
    long idleTimeoutMs,
    @NotNull Filter[] filters) {
    this.path = path;
    this.authenticator = auth;
    this.factory = factory;
    this.idleTimeoutMs = idleTimeoutMs;
    this.filters = filters;
  }
}
