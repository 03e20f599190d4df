// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.crypto;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

/**
 * A char array that is zeroed when closed.
 */
public final class ClearableCharArray implements AutoCloseable {
    private final char[] chars;

    ClearableCharArray(char @NotNull [] chars) {
        this.chars = chars;
    }

    public char @NotNull [] array() {
        return chars;
    }

    @Override
    public void close() {
        Arrays.fill(chars, '\0');
    }
}
