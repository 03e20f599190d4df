// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

/**
 * Base of the value types that are written field by field.
 */
public abstract class FacelessBeamableValue {
    public static final BeamInfo<FacelessBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(FacelessBeamableValue.class, 1, 2);

    protected FacelessBeamableValue() {
    }

    /**
     * This base holds no fields, so nothing is read here.
     */
    protected FacelessBeamableValue(BeamableObjectReader reader) {
    }

    public abstract BeamId beamId();
}
