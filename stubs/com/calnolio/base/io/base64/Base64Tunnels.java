// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io.base64;

import com.calnolio.base.io.sugar.DecodingException;

import java.util.Base64;

import org.jetbrains.annotations.NotNull;

/**
 * Base64 coding.
 */
public final class Base64Tunnels {
    private final Base64.Decoder decoder;

    private Base64Tunnels(Base64.Decoder decoder) {
        this.decoder = decoder;
    }

    /** The basic alphabet of RFC 4648. */
    public static @NotNull Base64Tunnels basic() {
        return new Base64Tunnels(Base64.getDecoder());
    }

    public byte @NotNull [] decodeFromString(@NotNull String encoded) throws DecodingException {
        try {
            return decoder.decode(encoded);
        } catch (IllegalArgumentException e) {
            throw new DecodingException(e);
        }
    }
}
