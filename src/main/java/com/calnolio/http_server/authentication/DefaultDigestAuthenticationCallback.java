package com.calnolio.http_server.authentication;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.superjava.Open;
import com.calnolio.http.RHttpHeader;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A default implementation which is handling nonces internally and uses all nonces only once; a nonce which is never presented is kept forever.<br>
 * To manage password lookup, a {@link BiFunction} must be provided, which maps username / HTTP-header combinations to their corresponding password (or {@code null}, if something went wrong)
 */
@Open
public class DefaultDigestAuthenticationCallback implements DigestAuthenticationCallback {

	/**
	 * Nonces handed out and not yet presented; grows by one for each challenge never answered.
	 */
	private final Set<String> nonces = ConcurrentHashMap.newKeySet();

	private final BiFunction<@NotNull String, @NotNull RHttpHeader, @Nullable Password> passwordLookup;

	public DefaultDigestAuthenticationCallback(@NotNull BiFunction<@NotNull String, @NotNull RHttpHeader, @Nullable Password> passwordLookup) {

		this.passwordLookup = passwordLookup;
	}

	@Override
	@NotNull
	public String createNewNonce() {

		String result;
		// 32 lowercase hex characters. Retried until it differs from every outstanding nonce.
		do result = UUID.randomUUID().toString().replace("-", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		while (!nonces.add(result));

		return result;
	}

	@Override
	public boolean isValidNonce(@NotNull String nonce) {

		// Consumed even when the password check that follows fails, so a retry needs a fresh
		// challenge.
		return nonces.remove(nonce);  // remove -> nonces are only used once
	}

	@Override
	@Nullable
	public Password getPassword(@NotNull String username, @NotNull RHttpHeader header) {

		return passwordLookup.apply(username, header);
	}
}
