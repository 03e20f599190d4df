/*
 * Static helpers that move a KeyStore to and from byte streams. Saving opens the password as plain
 * text only inside try-with-resources, so the char array is cleared afterwards, and wraps checked
 * failures in IllegalStateException. Loading tries JKS, then PKCS12, then every KeyStore type the
 * installed security providers report, all on one buffered stream, and returns the first keystore
 * that loads. The tunnel overloads adapt tunnels through JdkIoBridge and share the same logic.
 */
package com.calnolio.http_server;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;

import org.jetbrains.annotations.NotNull;

public abstract class KeyStoreUtil {
    public static void saveKeyStore(@NotNull KeyStore keyStore, @NotNull WByteTunnel tunnel,
                                    @NotNull Password password) {
        try (final ClearableCharArray pwd = password.toPlainText()) {
            keyStore.store(JdkIoBridge.asJdkOutputStream(tunnel), pwd.array());
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException ex) {
            // Callers see only unchecked IllegalStateException, with the original failure as its
            // cause.
            throw new IllegalStateException(ex);
        }
    }

    public static void saveKeyStore(@NotNull KeyStore keyStore, @NotNull OutputStream outputStream,
                                    @NotNull Password password) {
        try (ClearableCharArray pwd = password.toPlainText()) {
            keyStore.store(outputStream, pwd.array());
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static KeyStore loadKeyStore(@NotNull final InputStream inputStream, @NotNull final Password password) {
        // Closing the wrapper at the end also closes the caller's stream, whether loading succeeds
        // or not.
        try (final DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(inputStream))) {
            // The buffer gives any stream mark support, and the mark covers the whole stream so
            // that every keystore type can be tried from the start.
            dataInputStream.mark(Integer.MAX_VALUE);
            
            final WList<String> keyStoreTypes = WList.of("JKS", "PKCS12");
            
            // Provider types are appended after the two defaults, so JKS and PKCS12 are tried
            // first; a name that also appears in the provider list is simply attempted again.
            keyStoreTypes.injectAll(JdkCollectionBridge.asYdkObjectIterable(Security.getAlgorithms("KeyStore")));

            // Try each known keystore type, rewinding the stream after a failed attempt
            for (final String keyStoreType : keyStoreTypes) {
               // Each attempt gets its own plain-text copy of the password, cleared when that
               // attempt ends.
               try (final ClearableCharArray pw = password.toPlainText()) {
                  final KeyStore keyStore = KeyStore.getInstance(keyStoreType);

                  keyStore.load(dataInputStream, pw.array());

                  return keyStore;
               } catch (final Exception t) {
                  // Any failure, such as a wrong type or a wrong password, is swallowed, and the
                  // stream is rewound for the next type; an IOException from reset itself escapes
                  // to the outer catch.
                  dataInputStream.reset();
               }
            }
         } catch (IOException e) {
            throw new IllegalStateException(e);
         }

         // Reached only after every listed type has failed.
         throw new IllegalStateException("Could not open");
    }

    public static KeyStore loadKeyStore(@NotNull final RByteTunnel tunnel, @NotNull final Password password) {
        return loadKeyStore(JdkIoBridge.asJdkInputStream(tunnel), password);
    }
}
