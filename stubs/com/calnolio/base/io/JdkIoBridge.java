// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Bridges tunnels and JDK streams.
 */
public final class JdkIoBridge {
    private JdkIoBridge() {
    }

    public static @NotNull OutputStream asJdkOutputStream(@NotNull WByteTunnel tunnel) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                tunnel.write(new byte[] {(byte) b});
            }

            @Override
            public void write(byte @NotNull [] b, int off, int len) throws IOException {
                tunnel.write(b, off, len);
            }
        };
    }

    /** The stream supports mark and reset. */
    public static @NotNull InputStream asJdkInputStream(@NotNull RByteTunnel tunnel) {
        return new BufferedInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                final byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte @NotNull [] b, int off, int len) throws IOException {
                return tunnel.read(b, off, len);
            }
        });
    }

    /**
     * @param buffered false to flush the stream after each write
     * @param name names the tunnel; unused by this stand-in
     */
    public static @NotNull WByteTunnel asYdkWByteTunnel(@NotNull OutputStream stream, boolean buffered, @NotNull String name) {
        return (bytes, offset, length) -> {
            stream.write(bytes, offset, length);
            if (!buffered) {
                stream.flush();
            }
        };
    }

    /**
     * @param name names the tunnel; unused by this stand-in
     */
    public static @NotNull RByteTunnel asYdkRByteTunnel(@NotNull InputStream stream, @NotNull String name) {
        return stream::read;
    }
}
