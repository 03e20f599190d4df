// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io.ram;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * A tunnel in memory: written first, then read after {@link #start()}.
 */
public final class WRamTunnel implements WByteTunnel, RByteTunnel {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteArrayInputStream reading = new ByteArrayInputStream(new byte[0]);

    WRamTunnel() {
    }

    @Override
    public void write(byte @NotNull [] bytes, int offset, int length) {
        written.write(bytes, offset, length);
    }

    /** Turns the tunnel to reading, from the first byte written. */
    public void start() {
        reading = new ByteArrayInputStream(written.toByteArray());
    }

    @Override
    public int read(byte @NotNull [] buffer, int offset, int length) {
        return reading.read(buffer, offset, length);
    }
}
