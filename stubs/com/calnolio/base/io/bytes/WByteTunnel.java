// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io.bytes;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A sink of bytes.
 */
@FunctionalInterface
public interface WByteTunnel {
    void write(byte @NotNull [] bytes, int offset, int length) throws IOException;

    default void write(byte @NotNull [] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }
}
