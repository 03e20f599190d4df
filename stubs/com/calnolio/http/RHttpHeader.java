// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * A readable HTTP header; names are case-insensitive.
 */
public interface RHttpHeader {
    /** The first value of the field with the given name. */
    @NotNull Optional<String> firstValue(@NotNull String name);

    /** Every field, with all its values in order. */
    @NotNull List<@NotNull Entry> getAll();

    /** A field name with its values. */
    record Entry(@NotNull String key, @NotNull List<@NotNull String> value) {
    }
}
