// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable set.
 */
public final class ISet<T> implements ObjectIterable<T> {
    private final Set<T> items;

    private ISet(Set<T> items) {
        this.items = Collections.unmodifiableSet(items);
    }

    /**
     * A set holding the given items once each, in their first order.
     */
    public static <T> @NotNull ISet<T> ofAll(@NotNull ObjectIterable<? extends T> items) {
        final Set<T> copy = new LinkedHashSet<>();
        items.forEach(copy::add);
        return new ISet<>(copy);
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        return items.iterator();
    }
}
