// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable list.
 */
public final class IList<T> implements ObjectIterable<T> {
    private final List<T> items;

    private IList(List<T> items) {
        this.items = Collections.unmodifiableList(items);
    }

    /**
     * A list holding a copy of the given items.
     */
    public static <T> @NotNull IList<T> ofAll(@NotNull ObjectIterable<? extends T> items) {
        final List<T> copy = new ArrayList<>();
        items.forEach(copy::add);
        return new IList<>(copy);
    }

    public T get(int index) {
        return items.get(index);
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        return items.iterator();
    }
}
