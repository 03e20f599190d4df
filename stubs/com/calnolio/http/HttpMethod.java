// Stand-in for the maker's com.calnolio.http library, which no registry serves.
package com.calnolio.http;

import org.jetbrains.annotations.NotNull;

/**
 * An HTTP request method.
 */
public final class HttpMethod {
    private final String name;

    private HttpMethod(String name) {
        this.name = name;
    }

    public static @NotNull HttpMethod of(@NotNull String name) {
        return new HttpMethod(name);
    }

    public @NotNull String name() {
        return name;
    }
}
