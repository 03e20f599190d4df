package com.calnolio.http_server.authentication;

import com.calnolio.base.crypto.Password;
import com.calnolio.http.RHttpHeader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server-side hooks for DigestAuthenticator. It issues and checks nonces, looks up passwords and
 * reports each outcome to the application. Nonce state belongs to the implementation.
 */
public interface DigestAuthenticationCallback {

	/** Generates a unique nonce. */
	@NotNull
	String createNewNonce();

	/** Returns {@code true}, if the given {@code nonce} is known and still valid, {@code false} otherwise */
	boolean isValidNonce(@NotNull String nonce);

	/**
	 * Returns the password of the user with the name {@code username}.
	 * @param header is the full HTTP-header the request used with respect to the authentication
	 * @return the {@code Password} or {@code null}
	 */
	@Nullable
	Password getPassword(@NotNull String username, @NotNull RHttpHeader header);

	/** An optional hook which lets the application know, that the authentication of {@code username} failed. */
	default void authenticationFailed(@NotNull String username) { }

	/** An optional hook which lets the application know, that the authentication of {@code username} was successful. */
	default void authenticationSucceeded(String username) { }
}
