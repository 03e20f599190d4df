// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered definition of a beamable type: how it is written and read. A value is written
 * as its packed id followed by its content.
 */
public abstract class BeamableDef<T> {
    private static final Map<Long, BeamableDef<?>> BY_ID = new ConcurrentHashMap<>();
    private static final Map<Class<?>, BeamableDef<?>> BY_TYPE = new ConcurrentHashMap<>();

    @NotNull final BeamInfo<T> info;
    @NotNull final String name;
    @Nullable BeamId superClass;

    BeamableDef(@NotNull BeamInfo<T> info, @NotNull String name) {
        this.info = info;
        this.name = name;
        BY_ID.put(info.beamId().value(), this);
        BY_TYPE.put(info.type, this);
    }

    /** Writes the value, with its id, to the stream. */
    public void writeTo(@NotNull Object value, @NotNull OutputStream out) throws IOException {
        final DataOutputStream data = new DataOutputStream(out);
        writeValue(value, data);
        data.flush();
    }

    /** Reads back a value written by {@link #writeTo}. */
    public @NotNull T readFrom(@NotNull InputStream in) throws IOException {
        return info.type.cast(readValue(new DataInputStream(in)));
    }

    abstract void writeContent(@NotNull Object value, @NotNull DataOutputStream out) throws IOException;

    abstract @NotNull T readContent(@NotNull DataInputStream in) throws IOException;

    @Nullable BeamableDef<?> superDef() {
        return superClass == null ? null : BY_ID.get(superClass.value());
    }

    static void writeValue(@NotNull Object value, @NotNull DataOutputStream out) throws IOException {
        final BeamableDef<?> def = BY_TYPE.get(value.getClass());
        if (def == null) {
            throw new IOException("No beam definition registered for " + value.getClass().getName());
        }
        out.writeLong(def.info.beamId().value());
        def.writeContent(value, out);
    }

    static @NotNull Object readValue(@NotNull DataInputStream in) throws IOException {
        final long id = in.readLong();
        final BeamableDef<?> def = BY_ID.get(id);
        if (def == null) {
            throw new IOException("No beam definition registered for id " + id);
        }
        return def.readContent(in);
    }
}
