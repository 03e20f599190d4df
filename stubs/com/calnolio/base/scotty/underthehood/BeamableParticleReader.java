// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the content of a particle, in the order {@link BeamableParticleWriter} wrote it.
 */
public final class BeamableParticleReader {
    private final DataInputStream in;

    BeamableParticleReader(@NotNull DataInputStream in) {
        this.in = in;
    }

    public @NotNull String readString() throws IOException {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public byte @NotNull [] readBytes() throws IOException {
        final byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return value;
    }

    public <T> void validate(T object, @NotNull BeamInfo<T> info) {
        info.validate(object);
    }
}
