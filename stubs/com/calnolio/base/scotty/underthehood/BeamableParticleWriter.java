// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the content of a particle.
 */
public final class BeamableParticleWriter {
    private final DataOutputStream out;

    BeamableParticleWriter(@NotNull DataOutputStream out) {
        this.out = out;
    }

    public void writeString(@NotNull String value) throws IOException {
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(byte @NotNull [] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }
}
