// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the field values of an object.
 */
public final class ValueWriter {
    private final DataOutputStream out;

    ValueWriter(@NotNull DataOutputStream out) {
        this.out = out;
    }

    /** Writes a value of a registered beamable type. */
    public @NotNull ValueWriter writeBeamable(@NotNull Object value) throws IOException {
        BeamableDef.writeValue(value, out);
        return this;
    }
}
