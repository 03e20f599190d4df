/*
 * Checks HTTP Digest responses in the Authorization header and leaves the parsing and hash check
 * to DigestChallenge.isValidResponse. The constructor wraps the application's callback in the
 * validation callback that DigestChallenge expects, and puts a nonce check in front of the
 * password lookup. A missing or rejected header yields a 401 whose challenge carries a freshly
 * created nonce.
 */
package com.calnolio.http_server.authentication;

import com.calnolio.base.crypto.Password;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.client._internal._authentication.DigestChallenge;
import com.calnolio.http_server.HttpRequest;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DigestAuthenticator implements Authenticator {

	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";

	@NotNull
	private final String realm;

	@NotNull
	private final DigestAuthenticationCallback callback;

	@NotNull
	private final DigestChallenge.DigestValidationCallback validationCallback;

	/**
	 * @param realm the authentication realm included in the challenge shown to future requests
	 *
	 */
	public DigestAuthenticator(@NotNull String realm, @NotNull DigestAuthenticationCallback callback) {

		this.realm = realm;
		this.callback = callback;
		this.validationCallback = new DigestChallenge.DigestValidationCallback() {

			@Override
			@Nullable
			public Password getPassword(@NotNull String username, @NotNull String nonce, @NotNull RHttpHeader header) {

				// A nonce the callback does not accept gives a null password, and the lookup is
				// never called; with DefaultDigestAuthenticationCallback this check also removes
				// the nonce, so each nonce passes it only once.
				return callback.isValidNonce(nonce) ? callback.getPassword(username, header) : null;
			}

			@Override
			public void authenticationFailed(@NotNull String username) {

				callback.authenticationFailed(username);
			}

			@Override
			public void authenticationSucceeded(@NotNull String username) {

				callback.authenticationSucceeded(username);
			}
		};
	}

	@Override
	@NotNull
	public AuthenticationResponse authenticate(@NotNull HttpRequest request) {

		Optional<String> authorization = request.header().firstValue(AUTHORIZATION_HEADER);
		if (authorization.isPresent()) {

			if (DigestChallenge.isValidResponse(request.method(), request.header(), authorization.get(), this.validationCallback))
				return AuthenticationResponse.GRANTED;
		}

		return AuthenticationResponse.deny(HttpStatus.UNAUTHORIZED, response -> response.forceHeaderValue(WWW_AUTHENTICATE_HEADER, challenge()));
	}

	@NotNull
	private String challenge() {

		// A new nonce is created each time the failure response is built, because challenge runs
		// inside the function passed to deny, not when authenticate returns.
		String nonce = callback.createNewNonce();
		return String.format("%srealm=\"%s\", nonce=\"%s\", qop=\"auth\"", "Digest ", realm, nonce);
	}
}
