/*
 * Collection view over an IndexedMap's values, each read with valueAt(i, 1). It stores nothing
 * itself: size, iteration and array copies read the map on every call. clear and the remove
 * methods delete the matching map entries, while add and addAll always throw.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class ValuesCollection implements Collection {
    public final IndexedMap map;

    public ValuesCollection(IndexedMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final boolean contains(Object value) {
        // Membership is decided by the map's indexOf for the value.
        return map.indexOf(value) >= 0;
    }

    @Override
    public final boolean containsAll(Collection values) {
        for (Object value : values) if (!contains(value)) return false;
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return map.size() == 0;
    }

    @Override
    public final Iterator iterator() {
        return new ArrayMapIterator(map, 1);
    }

    @Override
    public final boolean remove(Object value) {
        final IndexedMap map = this.map;
        final int index = map.indexOf(value);
        if (index >= 0) {
            map.removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection values) {
        final IndexedMap map = this.map;
        boolean result = false;
        for (int i = 0, n = map.size(); i < n; ++i) {
            if (values.contains(map.valueAt(i, 1))) {
                // Example: values a, b, a with removeAll of {a}. Index 0 is removed, i returns to
                // 0 and n becomes 2; b stays. The a now at index 1 is removed, leaving only b.
                map.removeAt(i);
                // Step back so the element shifted into this slot is checked too.
                i--;
                n--;
                result = true;
            }
        }
        return result;
    }

    @Override
    public final boolean retainAll(Collection values) {
        final IndexedMap map = this.map;
        boolean result = false;
        for (int i = 0, n = map.size(); i < n; ++i) {
            // Every entry whose value is absent from the given collection is deleted, so an empty
            // collection empties the map.
            if (!values.contains(map.valueAt(i, 1))) {
                map.removeAt(i);
                // Step back so the element shifted into this slot is checked too.
                i--;
                n--;
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int size() {
        return map.size();
    }

    @Override
    public final Object[] toArray() {
        final IndexedMap map = this.map;
        // Copies the values in index order into a new array of exactly size() slots.
        final int N = map.size();
        final Object[] result = new Object[N];
        for (int i = 0; i < N; i++) {
            result[i] = map.valueAt(i, 1);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object[] toArray(Object[] requestedArray) {
        return map.toArray(requestedArray, 1);
    }
}
