// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty;

/**
 * Identifies a beamable type by two numbers.
 */
public final class BeamId {
    private final int ns1;
    private final int ns2;

    public BeamId(int ns1, int ns2) {
        this.ns1 = ns1;
        this.ns2 = ns2;
    }

    /**
     * Both numbers packed into one: ns1 in the high half, ns2 in the low half.
     */
    public long value() {
        return (long) ns1 << 32 | ns2 & 0xFFFFFFFFL;
    }
}
