// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of a type written field by field through a {@link ValueWriter}. This stand-in keeps
 * all slots in one sequence, in the order they are written.
 */
public final class ObjectDef<T> extends BeamableDef<T> {
    @FunctionalInterface
    public interface Reader<T> {
        @NotNull T read(@NotNull BeamableObjectReader reader) throws IOException;
    }

    @FunctionalInterface
    public interface Writer {
        void write(@NotNull Object object, @NotNull ValueWriter writer) throws IOException;
    }

    final Map<String, Class<?>> fields = new HashMap<>();
    private Reader<T> reader;
    private Writer writer;

    ObjectDef(@NotNull BeamInfo<T> info, @NotNull String name) {
        super(info, name);
    }

    public @NotNull ObjectDef<T> superClass(@NotNull BeamId superClass) {
        this.superClass = superClass;
        return this;
    }

    public @NotNull ObjectDef<T> field(int slot, @NotNull String name, @NotNull Class<?> type) {
        fields.put(name, type);
        return this;
    }

    public @NotNull ObjectDef<T> read(@NotNull Reader<T> reader) {
        this.reader = reader;
        return this;
    }

    public @NotNull ObjectDef<T> write(@NotNull Writer writer) {
        this.writer = writer;
        return this;
    }

    @Override
    void writeContent(@NotNull Object value, @NotNull DataOutputStream out) throws IOException {
        if (writer == null) {
            throw new IOException(name + " has no writer");
        }
        writer.write(value, new ValueWriter(out));
    }

    @Override
    @NotNull T readContent(@NotNull DataInputStream in) throws IOException {
        if (reader == null) {
            throw new IOException(name + " has no reader");
        }
        return reader.read(new BeamableObjectReader(this, in));
    }
}
