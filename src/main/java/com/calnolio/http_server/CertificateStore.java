/*
 * Keeps a keystore as serialized bytes plus the password that opens them, with both handed to
 * InternalCertificateStore. of() turns a live KeyStore into that form by saving it to an in-memory
 * tunnel under a fresh random password and reading the bytes back. createSelfSignedCertificate
 * returns a CertificateBuilder, whose createCertificateStore ends by calling of(). Beam
 * serialization, equality and hashing defer to the superclass.
 */
package com.calnolio.http_server;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.http_server._internal.InternalCertificateStore;

import java.io.IOException;
import java.security.KeyStore;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class CertificateStore extends InternalCertificateStore {
    public static final BeamInfo<CertificateStore> BEAM_INFO = BeamInfo.of(CertificateStore.class, 0x30B, 0x1142);

    /**
     * Creates a new instance using the data of an existing keystore.
     *
     * @param keyStore Keystore.
     */
    @NotNull
    public static CertificateStore of(@NotNull final KeyStore keyStore) throws IOException {
        // The store password is a new random UUID on each call, independent of any key-entry
        // password inside the keystore, and it travels with the bytes so they can be opened again.
        final Password storePassword = Password.of(UUID.randomUUID().toString().toCharArray());
        final WRamTunnel keyStoreTunnel = RamTunnels.of();

        // Checked keystore failures arrive here as IllegalStateException from KeyStoreUtil, not as
        // the declared IOException.
        KeyStoreUtil.saveKeyStore(keyStore, keyStoreTunnel, storePassword);

        // The keystore is written before start() and the bytes are collected after it, so the
        // whole saved keystore ends up in the array.
        keyStoreTunnel.start();

        return new CertificateStore(keyStoreTunnel.readRemaining(), storePassword);
    }

    /**
     * Creates a certificate builder.
     *
     * @param commonName The Common Name of the generated self signed certificate.
     * @param password Password of main key entry created for the keystore
     */
    @NotNull
    public static CertificateBuilder createSelfSignedCertificate(@NotNull String commonName, @NotNull Password password) {
        return new CertificateBuilder(commonName, password);
    }

    @EnhancedBySuperJava
    private CertificateStore(byte[] keyStoreData, Password storePassword) {
        super(keyStoreData, storePassword);
        BEAM_INFO.validate(this);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected CertificateStore(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(CertificateStore object, ValueWriter writer) throws IOException {
        InternalCertificateStore.$write(object, writer);
    }

    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // The exact class is checked first, and the superclass then compares the stored content.
        return super.equals(o);
    }

    @GeneratedBySuperJava
    public int hashCode() {
        return super.hashCode();
    }
}
