// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http.client._internal._authentication;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTTP Digest access authentication (RFC 2617, MD5).
 */
public final class DigestChallenge {
    private static final String DIGEST_PREFIX = "Digest ";
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]*))");

    private DigestChallenge() {
    }

    /** What the server side knows of its users. */
    public interface DigestValidationCallback {
        /** The password of the user, or null when the user or the nonce is not valid. */
        @Nullable Password getPassword(@NotNull String username, @NotNull String nonce, @NotNull RHttpHeader header);

        void authenticationFailed(@NotNull String username);

        void authenticationSucceeded(@NotNull String username);
    }

    /**
     * Checks the Digest credentials of an Authorization header; the callback is told the outcome
     * once the header names a user.
     */
    public static boolean isValidResponse(@NotNull HttpMethod method, @NotNull RHttpHeader header, @NotNull String authorization,
                                          @NotNull DigestValidationCallback callback) {
        if (!authorization.regionMatches(true, 0, DIGEST_PREFIX, 0, DIGEST_PREFIX.length())) {
            return false;
        }
        final Map<String, String> parameters = new HashMap<>();
        final Matcher matcher = PARAMETER.matcher(authorization.substring(DIGEST_PREFIX.length()));
        while (matcher.find()) {
            parameters.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        final String username = parameters.get("username");
        if (username == null) {
            return false;
        }
        final String nonce = parameters.get("nonce");
        final String response = parameters.get("response");
        final Password password = nonce == null || response == null ? null : callback.getPassword(username, nonce, header);
        final boolean valid = password != null && response.equalsIgnoreCase(expectedResponse(method, parameters, password));
        if (valid) {
            callback.authenticationSucceeded(username);
        } else {
            callback.authenticationFailed(username);
        }
        return valid;
    }

    private static String expectedResponse(HttpMethod method, Map<String, String> parameters, Password password) {
        final String ha1;
        try (ClearableCharArray plain = password.toPlainText()) {
            ha1 = md5(parameters.get("username") + ":" + parameters.get("realm") + ":" + new String(plain.array()));
        }
        final String ha2 = md5(method.name() + ":" + parameters.get("uri"));
        final String qop = parameters.get("qop");
        return qop == null
            ? md5(ha1 + ":" + parameters.get("nonce") + ":" + ha2)
            : md5(String.join(":", ha1, parameters.get("nonce"), parameters.get("nc"), parameters.get("cnonce"), qop, ha2));
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
