// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.crypto;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A password; beamable as a particle.
 */
public final class Password {
    public static final BeamInfo<Password> BEAM_INFO = BeamInfo.ofParticle(Password.class, 2, 2);

    static {
        ScottysAgent.register(BEAM_INFO, Types.STRING, "Password")
            .read(reader -> of(reader.readString().toCharArray()))
            .write((o, writer) -> writer.writeString(new String(((Password) o).chars)));
    }

    private final char[] chars;

    private Password(char[] chars) {
        this.chars = chars;
    }

    /** A password holding a copy of the given chars. */
    public static @NotNull Password of(char @NotNull [] chars) {
        return new Password(chars.clone());
    }

    /** A fresh copy of the plain text, to be closed after use. */
    public @NotNull ClearableCharArray toPlainText() {
        return new ClearableCharArray(chars.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Password && Arrays.equals(chars, ((Password) o).chars);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(chars);
    }
}
