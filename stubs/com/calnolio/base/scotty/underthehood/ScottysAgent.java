// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the definitions of the beamable types of one package.
 */
public interface ScottysAgent {
    /** The packed ids of the types this agent defines. */
    long[] getManagedBeamIds();

    /** The definition of the given packed id, or null if this agent does not manage it. */
    @Nullable
    BeamableDef<?> load(long beamId);

    /** Unpacks an id into {ns1, ns2}. */
    static int @NotNull [] splitBeamId(long beamId) {
        return new int[] {(int) (beamId >>> 32), (int) beamId};
    }

    /** Registers an object type, written field by field. */
    static <T> @NotNull ObjectDef<T> register(@NotNull BeamInfo<T> info, @NotNull String name) {
        return new ObjectDef<>(info, name);
    }

    /** Registers a particle type, written as one value of the given kind (see {@link Types}). */
    static <T> @NotNull ParticleDef<T> register(@NotNull BeamInfo<T> info, @NotNull Class<?> valueType, @NotNull String name) {
        return new ParticleDef<>(info, name);
    }
}
