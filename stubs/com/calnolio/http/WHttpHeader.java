// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http;

import org.jetbrains.annotations.NotNull;

/**
 * A writable HTTP header.
 */
public interface WHttpHeader extends RHttpHeader {
    /** Adds a value after those the field has. */
    void append(@NotNull String name, @NotNull String value);

    /** Replaces all values of the field with the given one. */
    void force(@NotNull String name, @NotNull String value);
}
