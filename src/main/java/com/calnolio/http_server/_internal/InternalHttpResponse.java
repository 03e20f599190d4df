package com.calnolio.http_server._internal;

import com.calnolio.http.HttpStatus;
import com.calnolio.http.WHttpHeader;
import com.calnolio.http.client._internal.HttpHeader;
import com.calnolio.http_server.HttpMessageContentHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for server side HTTP responses.
 */
public abstract class InternalHttpResponse {
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // fields //////////////////////////////////////////////////////////////////////////////////////////
  private final WHttpHeader httpHeader = new HttpHeader();
  /**
   * Set once at construction, so a response cannot change its status later.
   */
  private final HttpStatus status;
  /**
   * Stays null until a subclass sets it, and can be reset to null.
   */
  @Nullable private HttpMessageContentHandler messageContentHandler;

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // constructor /////////////////////////////////////////////////////////////////////////////////////
  /**
   * Creates a response with the given status.
   *
   * @param httpStatus
   *   The status
   */
  public InternalHttpResponse(HttpStatus httpStatus) {
    this.status = httpStatus;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // public //////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Gets the HTTP header of this response.
   *
   * @return The HTTP header
   */
  public final @NotNull WHttpHeader getHttpHeader() {
    return httpHeader;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // protected ///////////////////////////////////////////////////////////////////////////////////////
  /**
   * Sets the {@link HttpMessageContentHandler} of this response.
   *
   * @param mch
   *   The content handler or <code>null</code>
   */
  protected final void setMessageContentHandler(@Nullable HttpMessageContentHandler mch) {
    // Each call replaces the previous handler.
    this.messageContentHandler = mch;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // internal ////////////////////////////////////////////////////////////////////////////////////////
  @NotNull final HttpStatus httpStatus() {
    return status;
  }

  @Nullable final HttpMessageContentHandler messageContentHandler() {
    return messageContentHandler;
  }
}
