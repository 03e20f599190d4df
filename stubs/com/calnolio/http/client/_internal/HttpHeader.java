// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http.client._internal;

import com.calnolio.http.WHttpHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * An HTTP header keeping its fields in the order they were first set.
 */
public final class HttpHeader implements WHttpHeader {
    /** Keyed by the lower case name. */
    private final Map<String, Entry> fields = new LinkedHashMap<>();

    @Override
    public @NotNull Optional<String> firstValue(@NotNull String name) {
        return Optional.ofNullable(fields.get(name.toLowerCase(Locale.ROOT))).map(e -> e.value().get(0));
    }

    @Override
    public @NotNull List<@NotNull Entry> getAll() {
        return List.copyOf(fields.values());
    }

    @Override
    public void append(@NotNull String name, @NotNull String value) {
        fields.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Entry(name, new ArrayList<>())).value().add(value);
    }

    @Override
    public void force(@NotNull String name, @NotNull String value) {
        fields.remove(name.toLowerCase(Locale.ROOT));
        append(name, value);
    }
}
