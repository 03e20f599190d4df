// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty;

/**
 * Base of the types that are written as a single value.
 */
public abstract class BeamableParticle {
    public static final BeamInfo<BeamableParticle> BEAM_INFO = BeamInfo.ofAbstract(BeamableParticle.class, 1, 1);

    protected BeamableParticle() {
    }

    public abstract BeamId beamId();
}
