// Stand-in for the maker's beam serialization library (com.calnolio.base.scotty), which no registry serves.
package com.calnolio.base.scotty.underthehood;

/**
 * The value kinds that particles are written as; the same kind as {@code BeamInfo.type}.
 */
public final class Types {
    public static final Class<String> STRING = String.class;
    public static final Class<byte[]> BYTES = byte[].class;

    private Types() {
    }
}
