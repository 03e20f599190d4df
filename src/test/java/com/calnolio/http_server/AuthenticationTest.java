/*
 * Tests the authenticators by starting a real server in each test, sending requests through
 * TestHttp and checking statuses, bodies and WWW-Authenticate headers. Every test assigns the
 * server field and the AfterEach stops it. Every protected path serves the shared INSIDE servlet,
 * so a body of inside proves the request got through. The Digest test fetches a fresh challenge
 * for each answer and computes the client's side itself with digest and md5.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.authentication.BasicAuthenticator;
import com.calnolio.http_server.authentication.DefaultDigestAuthenticationCallback;
import com.calnolio.http_server.authentication.DigestAuthenticator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AuthenticationTest {
    private static final HttpServlet INSIDE = new HttpServlet() {
        @Override
        public HttpResponse onGet(HttpRequest req) {
            return HttpResponse.ok(tunnel -> tunnel.write("inside".getBytes(StandardCharsets.UTF_8)));
        }
    };

    private HttpServer server;

    @AfterEach
    void stop() throws IOException {
        server.stop();
    }

    @Test
    void grantLetsThroughAndDenySendsItsStatusAndMessage() throws Exception {
        server = TestHttp.start(HttpServer.create()
            .addServlet("/open", Authenticator.grant(), INSIDE)
            .addServlet("/closed", Authenticator.deny(HttpStatus.FORBIDDEN, "go away"), INSIDE));

        assertEquals("inside", TestHttp.get(server, "/open").body());
        final java.net.http.HttpResponse<String> denied = TestHttp.get(server, "/closed");
        // deny answers with its own status and with the message as the body, without reaching the
        // servlet.
        assertEquals(403, denied.statusCode());
        assertEquals("go away", denied.body());
    }

    @Test
    void basicAuthenticatorChecksTheCredentials() throws Exception {
        final List<String> validated = new ArrayList<>();
        server = TestHttp.start(HttpServer.create()
            .addServlet("/basic", new BasicAuthenticator("shop", (user, password) -> {
                try (ClearableCharArray plain = password.toPlainText()) {
                    validated.add(user + ":" + new String(plain.array()));
                }
                // Only the password is checked, so any user who gives secret passes. The list
                // records every pair the validator saw, in request order.
                return password.equals(Password.of("secret".toCharArray()));
            }), INSIDE)
            .addServlet("/anonymous", new BasicAuthenticator(null, (user, password) -> false), INSIDE));

        assertEquals("inside", TestHttp.get(server, "/basic", "Authorization", basic("anna:secret")).body());
        final java.net.http.HttpResponse<String> wrong = TestHttp.get(server, "/basic", "Authorization", basic("anna:wrong"));
        assertEquals(401, wrong.statusCode());
        assertEquals("Basic realm=\"shop\"", wrong.headers().firstValue("WWW-Authenticate").orElse(null));
        // The decoded credentials are split at the first colon. bob:a:b reaches the validator as
        // user bob with password a:b, and eve: as user eve with an empty password, as the recorded
        // list shows.
        assertEquals(401, TestHttp.get(server, "/basic", "Authorization", basic("bob:a:b")).statusCode());
        assertEquals(401, TestHttp.get(server, "/basic", "Authorization", basic("eve:")).statusCode());
        assertEquals(List.of("anna:secret", "anna:wrong", "bob:a:b", "eve:"), validated);

        assertEquals(401, TestHttp.get(server, "/basic", "Authorization", "Basic %%%").statusCode());
        assertEquals(401, TestHttp.get(server, "/basic").statusCode());
        // With a null realm, the challenge is just Basic, with no realm parameter.
        assertEquals("Basic", TestHttp.get(server, "/anonymous").headers().firstValue("WWW-Authenticate").orElse(null));
    }

    @Test
    void digestAuthenticatorChecksTheAnswerToItsChallenge() throws Exception {
        final List<String> outcomes = new ArrayList<>();
        final DefaultDigestAuthenticationCallback callback = new DefaultDigestAuthenticationCallback(
            (user, header) -> user.equals("anna") ? Password.of("secret".toCharArray()) : null) {
            @Override
            public void authenticationFailed(String username) {
                outcomes.add("failed " + username);
            }

            @Override
            public void authenticationSucceeded(String username) {
                outcomes.add("succeeded " + username);
            }
        };
        server = TestHttp.start(HttpServer.create().addServlet("/digest", new DigestAuthenticator("shop", callback), INSIDE));

        final String right = digest("anna", "secret", challenge());
        assertEquals("inside", TestHttp.get(server, "/digest", "Authorization", right).body());
        // Sending the exact same header a second time is refused, and the refusal is recorded as a
        // failure for anna.
        assertEquals(401, TestHttp.get(server, "/digest", "Authorization", right).statusCode());
        assertEquals(401, TestHttp.get(server, "/digest", "Authorization", digest("anna", "wrong", challenge())).statusCode());
        // The wrong password and the unknown user each answer a fresh challenge, so only the
        // answer itself can make them fail.
        assertEquals(401, TestHttp.get(server, "/digest", "Authorization", digest("otto", "secret", challenge())).statusCode());
        assertEquals(List.of("succeeded anna", "failed anna", "failed anna", "failed otto"), outcomes);
    }

    private String challenge() throws Exception {
        final java.net.http.HttpResponse<String> response = TestHttp.get(server, "/digest");
        assertEquals(401, response.statusCode());
        final String challenge = response.headers().firstValue("WWW-Authenticate").orElseThrow();
        assertTrue(challenge.startsWith("Digest realm=\"shop\", nonce=\"") && challenge.endsWith("qop=\"auth\""), challenge);
        return challenge;
    }

    /** The client's answer to a challenge, as RFC 2617 computes it. */
    private static String digest(String user, String password, String challenge) throws Exception {
        // Takes the first quoted nonce from the challenge; the answer must carry it back
        // unchanged.
        final Matcher nonce = Pattern.compile("nonce=\"([^\"]+)\"").matcher(challenge);
        assertTrue(nonce.find());
        // With qop=auth, HA1 is the MD5 of user:realm:password and HA2 the MD5 of method:uri. The
        // response hashes HA1, nonce, count, client nonce, qop and HA2 joined by colons; for anna,
        // HA1 is the md5 of anna:shop:secret.
        final String ha1 = md5(user + ":shop:" + password);
        final String ha2 = md5("GET:/digest");
        final String response = md5(ha1 + ":" + nonce.group(1) + ":00000001:c0ffee:auth:" + ha2);
        return "Digest username=\"" + user + "\", realm=\"shop\", nonce=\"" + nonce.group(1)
            + "\", uri=\"/digest\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response + "\"";
    }

    private static String md5(String text) throws Exception {
        // HexFormat.of() writes lowercase hex, the form RFC 2617 uses for digest values.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String basic(String credentials) {
        // The credentials are encoded as ISO-8859-1 and then as Base64, so anna:secret becomes
        // Basic YW5uYTpzZWNyZXQ=.
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1));
    }
}
