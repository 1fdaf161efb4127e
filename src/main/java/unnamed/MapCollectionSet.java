/*
 * Presents a CollectionBridge as a java.util.Set, with each method switching on kind. Lookups go
 * through the bridge's index accessors, where elementAt column 0 is the key and column 1 the
 * value, while bulk key operations go through its asMap view. Changes write straight through to
 * the bridge, so every view of it sees them. The entry view rejects most changes and accepts only
 * addAll and clear.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Set view over a {@link CollectionBridge}: kind 0 exposes the entries, any other kind the keys.
 */
public final class MapCollectionSet implements Set {
    public final int kind;
    public final CollectionBridge map;

    public MapCollectionSet(CollectionBridge collectionBridge, int i) {
        this.kind = i;
        this.map = collectionBridge;
    }

    @Override // java.util.Set
    public boolean add(Object obj) {
        switch (kind) {
            case 0:
                // A non-entry argument fails this cast with ClassCastException before the
                // unsupported-operation exception is reached.
                Map.Entry entry = (Map.Entry) obj;
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Set
    public boolean addAll(Collection collection) {
        switch (kind) {
            case 0:
                // Each entry is written by the backing store's own kind: a CompactMap takes key
                // and value, while a CompactSet takes only the key and drops the value.
                int sizeBefore = this.map.size();
                for (Map.Entry entry : (Collection<Map.Entry>) collection) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    switch (map.kind) {
                        case 0:
                            ((CompactMap) map.backing).put(key, value);
                            break;
                        default:
                            ((CompactSet) map.backing).add(key);
                            break;
                    }
                }
                // Change is judged by size alone, so overwriting an existing key's value returns
                // false: adding a=2 to a map holding a=1 gives false although the value changed.
                if (sizeBefore != this.map.size()) {
                    return true;
                }
                return false;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Set
    public void clear() {
        switch (kind) {
            case 0:
                // Both views clear the whole bridge, so clearing the key view also drops every
                // value.
                map.clear();
                return;
            default:
                map.clear();
                return;
        }
    }

    @Override // java.util.Set
    public boolean contains(Object obj) {
        switch (kind) {
            case 0:
                boolean found = false;
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    // An entry matches only when its key is present and the stored value equals
                    // its value, with two nulls counting as equal; anything that is not an entry
                    // is never contained.
                    int index = map.indexOf(entry.getKey());
                    if (index >= 0) {
                        Object storedValue = map.elementAt(index, 1);
                        Object value = entry.getValue();
                        if (storedValue == value || (storedValue != null && storedValue.equals(value))) {
                            found = true;
                        }
                    }
                }
                return found;
            default:
                return map.indexOf(obj) >= 0;
        }
    }

    @Override // java.util.Set, java.util.Collection
    public boolean containsAll(Collection collection) {
        switch (kind) {
            case 0:
                for (Object element : collection) {
                    if (!contains(element)) {
                        return false;
                    }
                }
                return true;
            default:
                // Key membership is checked through the bridge's Map view; an empty argument
                // collection returns true in both kinds.
                Map backingMap = map.asMap();
                for (Object obj : collection) {
                    if (!backingMap.containsKey(obj)) {
                        return false;
                    }
                }
                return true;
        }
    }

    @Override // java.util.Set
    public boolean equals(Object obj) {
        switch (kind) {
            default:
                return CollectionBridge.setEquals(this, obj);
        }
    }

    @Override // java.util.Set
    public int hashCode() {
        int i = 0;
        switch (kind) {
            case 0:
                // Each entry adds key hash XOR value hash, the Map.Entry rule, so equal content
                // gives the same hash as another map's entry set; a null contributes 0.
                int index = map.size() - 1;
                while (index >= 0) {
                    Object key = map.elementAt(index, 0);
                    Object value = map.elementAt(index, 1);
                    i += (value != null ? value.hashCode() : 0) ^ (key != null ? key.hashCode() : 0);
                    index--;
                }
                break;
            default:
                // Adds up the key hashes, the Set hash rule; a sum does not depend on index order.
                int keyIndex = map.size() - 1;
                while (keyIndex >= 0) {
                    Object key = map.elementAt(keyIndex, 0);
                    i += key == null ? 0 : key.hashCode();
                    keyIndex--;
                }
                break;
        }
        return i;
    }

    @Override // java.util.Set
    public boolean isEmpty() {
        switch (kind) {
            case 0:
                if (map.size() == 0) {
                    return true;
                }
                return false;
            default:
                if (map.size() == 0) {
                    return true;
                }
                return false;
        }
    }

    @Override // java.util.Set, java.util.Collection, java.lang.Iterable
    public Iterator iterator() {
        switch (kind) {
            case 0:
                // The key view iterates column 0 of the bridge.
                return new MapEntryIterator(map);
            default:
                return new ArrayMapIterator(map, 0);
        }
    }

    @Override // java.util.Set
    public boolean remove(Object obj) {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // Removal goes by index, so the bridge drops the value together with its key.
                int index = map.indexOf(obj);
                if (index >= 0) {
                    map.removeAt(index);
                    return true;
                }
                return false;
        }
    }

    @Override // java.util.Set, java.util.Collection
    public boolean removeAll(Collection collection) {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // Each argument is removed through the Map view and change is judged by size, so
                // absent or repeated arguments leave the result unaffected.
                Map backingMap = map.asMap();
                int size = backingMap.size();
                for (Object obj : collection) {
                    backingMap.remove(obj);
                }
                if (size != backingMap.size()) {
                    return true;
                }
                return false;
        }
    }

    @Override // java.util.Set, java.util.Collection
    public boolean retainAll(Collection collection) {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                Map backingMap = map.asMap();
                int size = backingMap.size();
                // Keys are removed through the key iterator so the map is not changed behind a
                // running iteration; an empty argument removes every key.
                Iterator iterator = backingMap.keySet().iterator();
                while (iterator.hasNext()) {
                    if (!collection.contains(iterator.next())) {
                        iterator.remove();
                    }
                }
                if (size != backingMap.size()) {
                    return true;
                }
                return false;
        }
    }

    @Override // java.util.Set, java.util.Collection
    public int size() {
        switch (kind) {
            case 0:
                return map.size();
            default:
                return map.size();
        }
    }

    @Override // java.util.Set, java.util.Collection
    public Object[] toArray() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                CollectionBridge bridge = map;
                // Copies the keys in index order into a fresh array sized to the bridge.
                int size = bridge.size();
                Object[] array = new Object[size];
                for (int i = 0; i < size; i++) {
                    array[i] = bridge.elementAt(i, 0);
                }
                return array;
        }
    }

    @Override // java.util.Set, java.util.Collection
    public Object[] toArray(Object[] array) {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // Fills with the keys, column 0, through the bridge's own array handling.
                return map.toArray(array, 0);
        }
    }
}
