package com.calnolio.http_server;

import com.calnolio.http.HttpStatus;
import com.calnolio.http_server._internal.InternalHttpResponse;

import org.jetbrains.annotations.NotNull;

public final class HttpResponse extends InternalHttpResponse {
	private HttpResponse(HttpStatus httpStatus) {
		super(httpStatus);
	}

	/**
	 * Creates a HTTP response with given status code.
	 * @param httpStatus The status code of this response.
	 * @return A new HTTP response.
	 */
	@NotNull
	public static HttpResponse of(@NotNull HttpStatus httpStatus) {
		return new HttpResponse(httpStatus);
	}
	
	/**
	 * Creates a HTTP response with OK status code.
	 * 
	 * @param messageContentHandler The content of this response.
	 * @return A new HTTP response.
	 */
	@NotNull
	public static HttpResponse ok(@NotNull HttpMessageContentHandler messageContentHandler) {
		// Shorthand for a 200 response whose body is produced by the given handler.
		return of(HttpStatus.OK).messageContentHandler(messageContentHandler);
	}

	/**
	 * Appends a value of a HTTP response header.
	 * @param name Name of the header.
	 * @param value Value of the header to add to the existing value if present.
	 * @return This HTTP response.
	 */
	@NotNull
	public HttpResponse appendHeaderValue(@NotNull String name, @NotNull String value) {
		// Adds to an existing value rather than replacing it; use forceHeaderValue to overwrite.
		getHttpHeader().append(name, value);
		return this;
	}

	/**
	 * Forces HTTP response header to a value. Overriding any existing value.
	 * @param name Name of the header.
	 * @param value Value of the header.
	 * @return This HTTP response.
	 */
	@NotNull
	public HttpResponse forceHeaderValue(@NotNull String name, @NotNull String value) {
		getHttpHeader().force(name, value);
		return this;
	}

	/**
	 * Sets the content handler of this response.
	 * @param contentHandler Content.
	 * @return This HTTP response.
	 */
	@NotNull
	public HttpResponse messageContentHandler(@NotNull HttpMessageContentHandler contentHandler) {
		// Replaces any previously set handler; only the last one is used.
		setMessageContentHandler(contentHandler);
		return this;
	}

}
