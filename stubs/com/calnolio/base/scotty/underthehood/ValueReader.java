// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import java.io.DataInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads field values in the order {@link ValueWriter} wrote them.
 */
public final class ValueReader {
    private final DataInputStream in;

    ValueReader(@NotNull DataInputStream in) {
        this.in = in;
    }

    public <T> @NotNull T readBeamable(@NotNull Class<T> type) throws IOException {
        try {
            // A type registers its definition when its class initializes.
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        return type.cast(BeamableDef.readValue(in));
    }
}
