// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.collection.list;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable list of bytes; beamable as a particle.
 */
public final class IByteList {
    public static final BeamInfo<IByteList> BEAM_INFO = BeamInfo.ofParticle(IByteList.class, 2, 1);

    static {
        ScottysAgent.register(BEAM_INFO, Types.BYTES, "IByteList")
            .read(reader -> new IByteList(reader.readBytes()))
            .write((o, writer) -> writer.writeBytes(((IByteList) o).bytes));
    }

    private final byte[] bytes;

    private IByteList(byte[] bytes) {
        this.bytes = bytes;
    }

    /** A list holding a copy of the given bytes. */
    public static @NotNull IByteList of(byte @NotNull [] bytes) {
        return new IByteList(bytes.clone());
    }

    /** A copy of the bytes. */
    public byte @NotNull [] toArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IByteList && Arrays.equals(bytes, ((IByteList) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
