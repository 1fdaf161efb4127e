/*
 * Iterates the entries of a j6 container while acting as each entry itself: next returns this same
 * object, and getKey, getValue and setValue read or write the slot at the current index through
 * the container. The valid flag is set by next and cleared by remove; entry methods called while
 * it is false log a warning and return a default.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator, Map.Entry {

	public final j6 container;
	/**
	 * True between a call to next and the following remove; remove and every entry accessor check
	 * it.
	 */
	public boolean valid;
	public int end;
	public int index;

	public MapEntryIterator(j6 container) {
		this.container = container;
		this.valid = false;
		// index starts one before 0 and end is the last index visited; if container.d() returns 3,
		// next yields indexes 0, 1 and 2.
		this.end = container.d() - 1;
		this.index = -1;
	}

	@Override
	public final boolean hasNext() {
		return index < end;
	}

	@Override
	public final Object next() {
		if (!this.hasNext()) throw new NoSuchElementException();
		index++;
		valid = true;
		return this;
	}

	@Override
	public final void remove() {
		if (!valid) throw new IllegalStateException();
		container.g(index);
		// Both step back one, so the following next reads the same index again and hasNext stops
		// one element earlier.
		index--;
		end--;
		valid = false;
	}

	@Override
	public final Object getKey() {
		if (!valid) {
			Logger.warn("This container does not support retaining Map.Entry objects");
			return null;
		}
		return container.b(index, 0);
	}

	@Override
	public final Object getValue() {
		if (!valid) {
			Logger.warn("This container does not support retaining Map.Entry objects");
			return null;
		}
		return container.b(index, 1);
	}

	@Override
	public final Object setValue(Object object) {
		if (!valid) {
			Logger.warn("This container does not support retaining Map.Entry objects");
			return null;
		}
		// Writes are supported only when container.d is 0, where container.e is cast to
		// IndexedArrayMap; any other value throws.
		switch (container.d) {
			case 0: {
				// keys and values are stored interleaved, the value follows its key
				Object[] array = ((IndexedArrayMap) container.e).array;
				// The entry at index 2 has its value at slot 5, right after its key at slot 4.
				int slot = (index << 1) + 1;
				Object old = array[slot];
				array[slot] = object;
				return old;
			}
			default:
				throw new UnsupportedOperationException("not a map");
		}
	}

	@Override
	public final boolean equals(Object object) {
		if (!valid) {
			Logger.warn("This container does not support retaining Map.Entry objects");
			return false;
		}
		if (!(object instanceof Map.Entry)) return false;
		Map.Entry entry = (Map.Entry)object;
		Object e1 = entry.getKey();
		Object e2 = container.b(index, 0);
		// Null-safe match: two nulls are equal, otherwise the other entry's key decides through
		// equals.
		if (!(e1 == e2 || (e1 != null && e1.equals(e2)))) return false;
		e1 = entry.getValue();
		e2 = container.b(index, 1);
		return e1 == e2 || (e1 != null && e1.equals(e2));
	}

	@Override
	public final int hashCode() {
		if (!valid) {
			Logger.warn("This container does not support retaining Map.Entry objects");
			return 0;
		}
		Object object = container.b(index, 0);
		Object object2 = container.b(index, 1);
		// Follows the Map.Entry hash rule, key hash XOR value hash, with null counting as 0.
		return (object == null ? 0 : object.hashCode()) ^ (object2 == null ? 0 : object2.hashCode());
	}

	@Override
	public final String toString() {
		// Before the first next this logs two warnings and returns "null=null".
		return getKey() + "=" + getValue();
	}
}
