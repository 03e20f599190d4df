package com.calnolio.http_server.authentication;

import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpMessageContentHandler;
import com.calnolio.http_server.HttpRequest;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface Authenticator {

	@NotNull
	AuthenticationResponse authenticate(@NotNull HttpRequest request);

	/** Returns an {@code Authenticator} which will always grant the request. */
	@NotNull
	static Authenticator grant() {

		// Every request gets the shared GRANTED instance.
		return request -> AuthenticationResponse.GRANTED;
	}

	/** Returns an {@code Authenticator} which will always refuse the request. */
	@NotNull
	static Authenticator deny(@NotNull HttpStatus status, @Nullable String message) {

		// A non-null message becomes the UTF-8 body; with null the response carries only the
		// status.
		return request -> AuthenticationResponse.deny(status, response -> {

			if (message != null)
				response.messageContentHandler(HttpMessageContentHandler.of(RamTunnels.wrap(message.getBytes(StandardCharsets.UTF_8))));
			return response;
		});
	}

}
