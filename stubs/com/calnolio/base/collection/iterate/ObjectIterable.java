// Stand-in for the maker's com.calnolio.base library, which no registry serves.
package com.calnolio.base.collection.iterate;

/**
 * An iterable of objects.
 */
public interface ObjectIterable<T> extends Iterable<T> {
}
