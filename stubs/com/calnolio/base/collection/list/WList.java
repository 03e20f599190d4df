// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A mutable list.
 */
public final class WList<T> implements ObjectIterable<T> {
    private final List<T> items = new ArrayList<>();

    private WList() {
    }

    @SafeVarargs
    public static <T> @NotNull WList<T> of(T... items) {
        return new WList<T>().inject(items);
    }

    /**
     * Appends the given items in their order.
     */
    @SafeVarargs
    public final @NotNull WList<T> inject(T... items) {
        this.items.addAll(Arrays.asList(items));
        return this;
    }

    public @NotNull WList<T> injectAll(@NotNull ObjectIterable<? extends T> items) {
        items.forEach(this.items::add);
        return this;
    }

    @SuppressWarnings("unchecked")
    public T @NotNull [] toArray(@NotNull Class<T> type) {
        return items.toArray((T[]) Array.newInstance(type, items.size()));
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        return items.iterator();
    }
}
