// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a beamable type: its class and its {@link BeamId}.
 */
public final class BeamInfo<T> {
    @NotNull
    public final Class<T> type;

    @NotNull
    private final BeamId beamId;

    private BeamInfo(@NotNull Class<T> type, int ns1, int ns2) {
        this.type = type;
        this.beamId = new BeamId(ns1, ns2);
    }

    /** A beamable object, written field by field. */
    public static <T> @NotNull BeamInfo<T> of(@NotNull Class<T> type, int ns1, int ns2) {
        return new BeamInfo<>(type, ns1, ns2);
    }

    /** A beamable particle, written as one value. */
    public static <T> @NotNull BeamInfo<T> ofParticle(@NotNull Class<T> type, int ns1, int ns2) {
        return new BeamInfo<>(type, ns1, ns2);
    }

    /** An abstract beamable type that only subclasses are written as. */
    public static <T> @NotNull BeamInfo<T> ofAbstract(@NotNull Class<T> type, int ns1, int ns2) {
        return new BeamInfo<>(type, ns1, ns2);
    }

    public @NotNull BeamId beamId() {
        return beamId;
    }

    /**
     * @throws IllegalStateException when the object is no instance of the described type
     */
    public void validate(T object) {
        if (!type.isInstance(object)) {
            throw new IllegalStateException(object + " is no " + type.getName());
        }
    }
}
