/*
 * Immutable value holding one host string that the scotty beam framework can serialize. Instances
 * come from of(), the LOCAL_HOST constant or the reader constructor, and each is checked against
 * BEAM_INFO. $write emits the same single string that the reader constructor consumes. Equality
 * and hashing depend on the host text alone.
 */
package com.calnolio.http_server;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a hostname or IP address.
 */
@EnhancedBySuperJava
public final class Address extends BeamableParticle {
    public static final BeamInfo<Address> BEAM_INFO = BeamInfo.ofParticle(Address.class, 0x30B, 0x1147);

    /**
     * Must stay below BEAM_INFO: static fields initialize in order, and the constructor calls
     * BEAM_INFO.validate, which would hit a null BEAM_INFO if the two were swapped.
     */
    public static final Address LOCAL_HOST = new Address("127.0.0.1");

    /**
     * The wrapped hostname or IP address.
     *
     * @return Address value.
     */
    @NotNull
    public String host() {
        return host;
    }

    @EnhancedBySuperJava
    private Address(@NotNull String host) {
        super();
        this.host = host;
        // Runs after host is assigned, so validation sees the finished object.
        BEAM_INFO.validate(this);
    }

    /**
     * Creates a new instance.
     *
     * @param host Address
     * @return {@code null} if {@code host} is {@code null}
     */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static Address of(@Nullable String host) {
        // A null host yields null instead of an instance, so callers passing possibly-null input
        // must check the result.
        return host == null ? null : new Address(host);
    }

    @NotNull
    private final String host;

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected Address(BeamableParticleReader reader) throws IOException {
        // Reads exactly one string, matching the single writeString in $write; any field added
        // later must be read and written in the same order.
        this.host = reader.readString();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(Address object, BeamableParticleWriter writer) throws IOException {
        writer.writeString(object.host);
    }

    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Address address = (Address) o;
        return Objects.equals(host, address.host);
    }

    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(host);
    }
}
