/*
 * Read-only list over its own ArrayList copy; AbstractList makes add, set and remove throw
 * UnsupportedOperationException.
 */
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/** Stand-in for Play Billing's internal immutable list. */
public final class zzco<E> extends AbstractList<E> implements RandomAccess {
    private final List<E> items;

    private zzco(List<E> items) {
        this.items = items;
    }

    /** A copy of the collection. */
    public static <E> zzco<E> zzk(Collection<? extends E> items) {
        return new zzco<>(new ArrayList<E>(items));
    }

    /** The empty list. */
    public static <E> zzco<E> zzl() {
        return new zzco<>(new ArrayList<E>());
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
