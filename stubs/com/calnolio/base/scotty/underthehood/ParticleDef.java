// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of a type written as one value through a {@link BeamableParticleWriter}.
 */
public final class ParticleDef<T> extends BeamableDef<T> {
    @FunctionalInterface
    public interface Reader<T> {
        @NotNull T read(@NotNull BeamableParticleReader reader) throws IOException;
    }

    @FunctionalInterface
    public interface Writer {
        void write(@NotNull Object object, @NotNull BeamableParticleWriter writer) throws IOException;
    }

    private Reader<T> reader;
    private Writer writer;

    ParticleDef(@NotNull BeamInfo<T> info, @NotNull String name) {
        super(info, name);
    }

    public @NotNull ParticleDef<T> superClass(@NotNull BeamId superClass) {
        this.superClass = superClass;
        return this;
    }

    public @NotNull ParticleDef<T> read(@NotNull Reader<T> reader) {
        this.reader = reader;
        return this;
    }

    public @NotNull ParticleDef<T> write(@NotNull Writer writer) {
        this.writer = writer;
        return this;
    }

    @Override
    void writeContent(@NotNull Object value, @NotNull DataOutputStream out) throws IOException {
        writer.write(value, new BeamableParticleWriter(out));
    }

    @Override
    @NotNull T readContent(@NotNull DataInputStream in) throws IOException {
        return reader.read(new BeamableParticleReader(in));
    }
}
