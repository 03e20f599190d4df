/*
 * Checks HTTP Basic credentials from the Authorization header against a validator supplied by the
 * caller. authenticate reads the first Authorization value and isAuthorized decodes and splits it.
 * Any failure, including a missing header, yields a 401 whose WWW-Authenticate header carries the
 * challenge built from the realm.
 */
package com.calnolio.http_server.authentication;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.base64.Base64Tunnels;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BasicAuthenticator implements Authenticator {

	private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BASIC_PREFIX = "Basic ";

	@Nullable
	private final String realm;

	private final BiPredicate<@NotNull String, @NotNull Password> credentialsValidator;

	public BasicAuthenticator(@Nullable String realm, BiPredicate<@NotNull String, @NotNull Password> credentialsValidator) {

		this.realm = realm;
		this.credentialsValidator = credentialsValidator;
	}

	@Override
	@NotNull
	public AuthenticationResponse authenticate(@NotNull HttpRequest request) {

		Optional<String> authorization = request.header().firstValue(AUTHORIZATION_HEADER);
		if (authorization.isPresent()) {

			if (isAuthorized(authorization.get()))
				return AuthenticationResponse.GRANTED;
		}

		return AuthenticationResponse.deny(HttpStatus.UNAUTHORIZED, response -> response.forceHeaderValue(WWW_AUTHENTICATE_HEADER, challenge()));
	}

	private boolean isAuthorized(@NotNull String header) {

		// The scheme name is matched case-insensitively, so "basic " is accepted too;
		// regionMatches returns false for headers shorter than the prefix.
		if (BASIC_PREFIX.regionMatches(true, 0, header, 0, BASIC_PREFIX.length())) {

			try {

				// The rest is decoded as ISO-8859-1 and split at the first colon only, so
				// passwords may contain colons: "alice:a:b" gives name "alice" and password "a:b".
				String[] nameAndPassword = new String(Base64Tunnels.basic().decodeFromString(header.substring(BASIC_PREFIX.length())), StandardCharsets.ISO_8859_1).split(":", 2); //$NON-NLS-1$
				return nameAndPassword.length == 2 && credentialsValidator.test(nameAndPassword[0], Password.of(nameAndPassword[1].toCharArray()));
			}
			catch (DecodingException e) {
				// bad encoding -> just not authorized
			}
		}

		return false;
	}

	@NotNull
	private String challenge() {

		// Without a realm the challenge is just Basic; with realm admin it is Basic realm="admin".
		return realm == null ? BASIC_PREFIX.trim() : String.format("%srealm=\"%s\"", BASIC_PREFIX, realm);
	}

}
