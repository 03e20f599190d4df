package com.calnolio.http_server._internal;

import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpMessageContentHandler;

import java.security.KeyStore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Central class for managing access to internal code which should NOT be used by third party code. */
public final class InternalAccess {
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // static //////////////////////////////////////////////////////////////////////////////////////////
  private InternalAccess() { throw new UnsupportedOperationException(); }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // public //////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Gets the key store as an instance of Java's {@link KeyStore}.
   *
   * @return The KeyStore
   */
  public static @NotNull KeyStore loadKeyStore(@NotNull InternalCertificateStore ics) {
    // Package access of toKeyStore keeps this the only route from outside the package to the key
    // store.
    return ics.toKeyStore();
  }

  /**
   * Gets the HTTP status.
   *
   * @return The HTTP status
   */
  public static @NotNull HttpStatus getHttpStatus(@NotNull InternalHttpResponse ihr) {
    // Gives code outside the package the status, which InternalHttpResponse keeps package private.
    return ihr.httpStatus();
  }

  /**
   * Gets the {@link HttpMessageContentHandler} of the response or <code>null</code> if none has been set.
   *
   * @param ihr
   *   The internal HTTP response instance
   * @return
   *   The {@link HttpMessageContentHandler} or <code>null</code>
   */
  public static @Nullable HttpMessageContentHandler getMessageContentHandler(@NotNull InternalHttpResponse ihr) {
    // Null when the response never had a handler set.
    return ihr.messageContentHandler();
  }
}
