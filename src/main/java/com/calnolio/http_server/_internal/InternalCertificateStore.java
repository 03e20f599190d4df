/*
 * Holds a serialized key store and its password in final fields and turns them into a
 * java.security.KeyStore on request. The beam framework writes it through $write and reads it back
 * through the reader constructor. Keeping raw bytes lets equals and hashCode compare content. Each
 * toKeyStore call hands a new stream over the bytes to KeyStoreUtil.loadKeyStore.
 */
package com.calnolio.http_server._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.http_server.KeyStoreUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public abstract class InternalCertificateStore extends FacelessBeamableValue {

  /**
   * The ids 779 and 4420 are the pair the _internal agent's load matches to register this type.
   */
  public static final BeamInfo<InternalCertificateStore> BEAM_INFO = BeamInfo.ofAbstract(InternalCertificateStore.class, 779, 4420);

  private final IByteList keyStoreBytes;
  private final Password keyStorePassword;

  @EnhancedBySuperJava
  protected InternalCertificateStore(byte[] keyStoreBytes, Password keyStorePassword) {

    this.keyStoreBytes = IByteList.of(keyStoreBytes);
    this.keyStorePassword = keyStorePassword;

    // Runs after both fields are assigned, so validation sees a fully built object.
    BEAM_INFO.validate(this);
  }

  /**
   * Package-private; outside code reaches it through InternalAccess.loadKeyStore.
   */
  @NotNull KeyStore toKeyStore() {
    return KeyStoreUtil.loadKeyStore(new ByteArrayInputStream(keyStoreBytes.toArray()), keyStorePassword);
  }

  @GeneratedBySuperJava
  protected InternalCertificateStore(BeamableObjectReader reader)
    throws IOException
  {
    super(reader);

    // both values are read in sequence from the "keyStoreBytes" position
    ValueReader vr = reader.position("keyStoreBytes");

    // Read order must match $write: bytes first, then password.
    this.keyStoreBytes = vr.readBeamable(IByteList.class);
    this.keyStorePassword = vr.readBeamable(Password.class);

    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(InternalCertificateStore t, ValueWriter w)
    throws IOException
  {
    // Write order is the order the reader constructor reads back.
    w.writeBeamable(t.keyStoreBytes)
      .writeBeamable(t.keyStorePassword)
    ;
  }

  @GeneratedBySuperJava
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares getClass, so two different subclasses holding the same bytes and password are not
    // equal.
    if (o == null || getClass() != o.getClass()) return false;
    InternalCertificateStore that = (InternalCertificateStore) o;
    return Objects.equals(keyStoreBytes, that.keyStoreBytes) &&
            Objects.equals(keyStorePassword, that.keyStorePassword);
  }

  @GeneratedBySuperJava
  @Override
  public int hashCode() {
    return Objects.hash(keyStoreBytes, keyStorePassword);
  }
}
