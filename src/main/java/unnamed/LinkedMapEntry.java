/*
 * Map.Entry pair whose key and value are fixed at construction, with mutable before and after
 * fields that can link neighbouring entries.
 */
package unnamed;

import java.util.Map;

public final class LinkedMapEntry implements Map.Entry {
	public final Object key;
	public final Object value;
	public LinkedMapEntry before;
	public LinkedMapEntry after;

	public LinkedMapEntry(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final boolean equals(Object obj) {
		// Only another LinkedMapEntry can be equal, and only when both key and value match by
		// equals; a null key or value on this side throws NullPointerException.
		if (obj != this) {
			if (!(obj instanceof LinkedMapEntry)) {
				return false;
			}
			LinkedMapEntry linkedMapEntry = (LinkedMapEntry) obj;
			if (!this.key.equals(linkedMapEntry.key) || !this.value.equals(linkedMapEntry.value)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final Object getKey() {
		return this.key;
	}

	@Override
	public final Object getValue() {
		return this.value;
	}

	@Override
	public final int hashCode() {
		// Key hash XOR value hash; nulls throw here as well.
		int keyHash = this.key.hashCode();
		return this.value.hashCode() ^ keyHash;
	}

	@Override
	public final Object setValue(Object value) {
		// Entries cannot be changed after construction, so this always throws.
		throw new UnsupportedOperationException("An entry modification is not supported");
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.key);
		sb.append('=');
		sb.append(this.value);
		return sb.toString();
	}
}
