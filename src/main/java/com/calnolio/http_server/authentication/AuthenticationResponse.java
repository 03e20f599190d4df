/*
 * Carries an authentication verdict and, on failure, builds the response to send back. GRANTED
 * reports success; deny builds a refusal whose response starts from the given status and then goes
 * through the caller's function, for example to add a challenge header.
 */
package com.calnolio.http_server.authentication;

import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.http_server.HttpResponse;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface AuthenticationResponse {

	@NotNull
	AuthenticationResponse GRANTED = () -> true;

	@NotNull
	static AuthenticationResponse deny(@NotNull HttpStatus status, @NotNull Function<@NotNull HttpResponse, @NotNull HttpResponse> httpUpdateFunction) {

		return new AuthenticationResponse() {

			@Override
			public boolean isAuthenticated() {

				return false;
			}

			@Override
			@NotNull
			public HttpResponse createAuthenticationFailedResponse(@NotNull HttpRequest request) {

				return httpUpdateFunction.apply(HttpResponse.of(status));
			}
		};
	}

	boolean isAuthenticated();

	/**
	 * Implementations that override only isAuthenticated fall back to a bare 401 with no
	 * challenge.
	 */
	@NotNull
	default HttpResponse createAuthenticationFailedResponse(@NotNull HttpRequest request) {

		return HttpResponse.of(HttpStatus.UNAUTHORIZED);
	}

}
