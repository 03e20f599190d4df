// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.io.ram;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.ByteArrayInputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Tunnels in memory.
 */
public final class RamTunnels {
    private RamTunnels() {
    }

    public static @NotNull WRamTunnel of() {
        return new WRamTunnel();
    }

    /** A tunnel reading the given bytes. */
    public static @NotNull RByteTunnel wrap(byte @NotNull [] bytes) {
        return new ByteArrayInputStream(bytes)::read;
    }
}
