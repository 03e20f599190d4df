// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.io.DataInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the fields of an object.
 */
public final class BeamableObjectReader {
    private final ObjectDef<?> def;
    private final ValueReader values;

    BeamableObjectReader(@NotNull ObjectDef<?> def, @NotNull DataInputStream in) {
        this.def = def;
        this.values = new ValueReader(in);
    }

    /**
     * The reader for the values from the given field on.
     *
     * @throws IOException when neither the type nor a registered super class declares the field
     */
    public @NotNull ValueReader position(@NotNull String field) throws IOException {
        for (BeamableDef<?> d = def; d != null; d = d.superDef()) {
            if (d instanceof ObjectDef && ((ObjectDef<?>) d).fields.containsKey(field)) {
                return values;
            }
        }
        throw new IOException(def.name + " declares no field " + field);
    }

    public <T> void validate(T object, @NotNull BeamInfo<T> info) {
        info.validate(object);
    }
}
