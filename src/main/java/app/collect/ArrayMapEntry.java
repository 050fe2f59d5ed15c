/*
 * Views one pair of an ArrayMap through the map and the even slot index of its key, reading and
 * writing map.entries on each call. It sees later value changes, but after the array is rebuilt it
 * shows whatever pair then occupies that slot.
 */
package app.collect;

import java.util.Map;

/**
 * Support class for {@link ArrayMap}.
 */
public final class ArrayMapEntry implements Map.Entry {

  /** Creates a new {@code Entry} instance. */
  public ArrayMapEntry(ArrayMap map, int index) {
    this.map = map;
    this.index = index;
  }

  public final ArrayMap map;

  public final int index;

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ArrayMapEntry)) {
      return false;
    }
    ArrayMapEntry entry = (ArrayMapEntry) o;
    // Equality compares key and value, while hashCode uses the key only.
    return getKey().equals(entry.getKey()) && getValue().equals(entry.getValue());
  }

  @Override
  public Object getKey() {
    return map.entries[index];
  }

  @Override
  public Object getValue() {
    return map.entries[index + 1];
  }

  @Override
  public int hashCode() {
    return getKey().hashCode();
  }

  @Override
  public Object setValue(Object newValue) {
    // Null is rejected, as in ArrayMap.put.
    if (newValue == null) {
      throw new NullPointerException("Key or value must not be null.");
    }
    Object oldValue = getValue();
    map.entries[index + 1] = newValue;
    return oldValue;
  }

}
