// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io.bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A source of bytes.
 */
@FunctionalInterface
public interface RByteTunnel {
    /**
     * Reads at most {@code length} bytes, blocking until at least one is there.
     *
     * @return the number of bytes read, or -1 at the end
     */
    int read(byte @NotNull [] buffer, int offset, int length) throws IOException;

    /** Passes all remaining bytes on to the given tunnel. */
    default void transferRemaining(@NotNull WByteTunnel target) throws IOException {
        final byte[] buffer = new byte[8192];
        for (int n; (n = read(buffer, 0, buffer.length)) >= 0; ) {
            target.write(buffer, 0, n);
        }
    }

    /** All remaining bytes. */
    default byte @NotNull [] readRemaining() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        transferRemaining(out::write);
        return out.toByteArray();
    }
}
