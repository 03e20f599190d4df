// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.collection;

import com.calnolio.base.collection.iterate.ObjectIterable;

import org.jetbrains.annotations.NotNull;

/**
 * Views JDK collections as this library's types.
 */
public final class JdkCollectionBridge {
    private JdkCollectionBridge() {
    }

    /**
     * A live view of the given iterable.
     */
    public static <T> @NotNull ObjectIterable<T> asYdkObjectIterable(@NotNull Iterable<T> iterable) {
        return iterable::iterator;
    }
}
