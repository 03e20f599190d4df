/*
 * Checks TLS support and KeyStoreUtil. A self-signed CertificateStore, built once for the class,
 * is used both to serve HTTPS and to check the certificate fields the builder set. The HTTPS test
 * trusts exactly that certificate by loading the same store into a TrustManagerFactory. The
 * KeyStoreUtil tests write a store and read it back, once from memory and once from a file, and
 * also try a wrong password.
 */
package com.calnolio.http_server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.http_server._internal.InternalAccess;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.PortConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TlsTest {
    /**
     * The same password is given to the certificate builder and again to useCertificate when the
     * port is set up.
     */
    private static final Password KEY_PASSWORD = Password.of("key-secret".toCharArray());
    private static CertificateStore store;

    @BeforeAll
    static void createStore() {
        // Built once, because the three tests only read the store.
        store = CertificateStore.createSelfSignedCertificate("localhost", KEY_PASSWORD)
            .countryCode("DE").organization("Calnolio").organizationalUnit("Web").state("Bavaria").locality("Munich")
            .validity(2).issuerDirName("CN=Test Issuer")
            .createCertificateStore();
    }

    @Test
    void httpsPortServesWithTheStoresCertificate() throws Exception {
        final HttpServer server = HttpServer.create()
            .addPort(PortConfig.usePort(0).bindToAddress(Address.LOCAL_HOST).useCertificate(store, KEY_PASSWORD))
            .addServlet("/secure", Authenticator.grant(), new HttpServlet() {
                @Override
                public HttpResponse onGet(HttpRequest req) {
                    return HttpResponse.ok(tunnel -> tunnel.write("secret".getBytes(StandardCharsets.UTF_8)));
                }
            })
            .start();
        try {
            assertTrue(server.getPortStates().get(0).isTlsPort());
            final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trusting the store's own certificate lets the client accept the self-signed server
            // certificate.
            trust.init(InternalAccess.loadKeyStore(store));
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trust.getTrustManagers(), null);

            final HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getPortStates().get(0).port() + "/secure").openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier((host, session) -> true);
            assertEquals("secret", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    @Test
    void selfSignedCertificateCarriesTheBuildersFields() throws Exception {
        final KeyStore keyStore = InternalAccess.loadKeyStore(store);
        // The builder keeps its certificate under the alias "selfSigned", as the only entry.
        final X509Certificate certificate = (X509Certificate) keyStore.getCertificate("selfSigned");

        assertEquals(1, keyStore.size());
        // getName returns the RFC 2253 form, so the attributes are expected in this order, ending
        // with CN.
        assertEquals("L=Munich,ST=Bavaria,OU=Web,O=Calnolio,C=DE,CN=localhost", certificate.getSubjectX500Principal().getName());
        assertEquals("CN=Test Issuer", certificate.getIssuerX500Principal().getName());
        final ZonedDateTime notBefore = certificate.getNotBefore().toInstant().atZone(ZoneOffset.UTC);
        // Compares calendar days in UTC, so a validity of 2 means notAfter falls on the same date
        // two years after notBefore.
        assertEquals(notBefore.plusYears(2).toLocalDate(), certificate.getNotAfter().toInstant().atZone(ZoneOffset.UTC).toLocalDate());
    }

    @Test
    void keyStoreUtilSavesAndLoadsPkcs12AndRefusesAWrongPassword() throws Exception {
        final KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
        // Loading with null stream and password gives an empty store, ready for entries.
        pkcs12.load(null, null);
        pkcs12.setCertificateEntry("trusted", InternalAccess.loadKeyStore(store).getCertificate("selfSigned"));
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        KeyStoreUtil.saveKeyStore(pkcs12, saved, Password.of("store".toCharArray()));

        final KeyStore loaded = KeyStoreUtil.loadKeyStore(RamTunnels.wrap(saved.toByteArray()), Password.of("store".toCharArray()));
        assertTrue(loaded.isCertificateEntry("trusted"));
        // A wrong password surfaces as IllegalStateException with the message "Could not open",
        // not as a checked exception.
        assertEquals("Could not open", assertThrows(IllegalStateException.class,
            () -> KeyStoreUtil.loadKeyStore(RamTunnels.wrap(saved.toByteArray()), Password.of("wrong".toCharArray()))).getMessage());
    }

    @Test
    void keyStoreUtilLoadsALaterTriedTypeFromAFile() throws Exception {
        // Here the saved store is JCEKS, read back from a file stream; loadKeyStore is given no
        // type, so it has to find JCEKS from the stream alone.
        final KeyStore jceks = KeyStore.getInstance("JCEKS");
        jceks.load(null, null);
        jceks.setCertificateEntry("trusted", InternalAccess.loadKeyStore(store).getCertificate("selfSigned"));
        final Path file = Files.createTempFile("store", ".jceks");
        try (OutputStream out = Files.newOutputStream(file)) {
            KeyStoreUtil.saveKeyStore(jceks, out, Password.of("store".toCharArray()));
        }
        try (InputStream in = Files.newInputStream(file)) {
            assertTrue(KeyStoreUtil.loadKeyStore(in, Password.of("store".toCharArray())).isCertificateEntry("trusted"));
        } finally {
            // The temporary file is deleted in finally, so it goes even when the load fails.
            Files.delete(file);
        }
    }
}
