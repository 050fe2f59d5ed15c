/*
 * Stores a Map as one flat Object array that alternates keys and values, so pair n sits at slots
 * 2n and 2n+1. Every lookup, put and remove goes through indexOf, a linear equals scan over the
 * even slots. Each insertion of a new key or removal allocates a new array one pair larger or
 * smaller. Null keys and values are rejected on insert, and an empty map may hold either a null or
 * a zero-length array. Entry, key and value views are built fresh from the array on each call.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Array based map implementation.
 */
public final class ArrayMap implements Map {

  /**
   * Map entries.
   * <p>
   * Format: {@code [key1, value1, key2, value2, ...]}
   */
  public Object[] entries;

  /** Finds key in entries. */
  public int indexOf(Object key) {
    // Returns the even slot of the key, or -1 when the map is empty, the key is null or no stored
    // key equals it; for [a, 1, b, 2] and key b it returns 2.
    if (isEmpty() || key == null) return -1;
    for (int i = 0; i < entries.length; i += 2) {
      if (key.equals(entries[i])) return i;
    }
    return -1;
  }

  @Override
  public void clear() {
    entries = null;
  }

  @Override
  public boolean containsKey(Object key) {
    return indexOf(key) >= 0;
  }

  @Override
  public boolean containsValue(Object value) {
    boolean empty = isEmpty();
    int index = -1;
    // Only the odd slots, where values live, are scanned, and a null value is never found.
    if (!empty && value != null) {
      for (int i = 1; i < entries.length; i += 2) {
        if (value.equals(entries[i])) {
          index = i; break;
        }
      }
    }
    return index >= 0;
  }

  @Override
  public Set entrySet() {
    // Each ArrayMapEntry holds the map and a slot index instead of the pair itself, so it reads
    // the live array; the set is an unmodifiable snapshot of the indices present now.
    if (isEmpty()) {
      return Collections.EMPTY_SET;
    } else {
      Set set = new LinkedHashSet();
      for (int i = 0; i < entries.length; i += 2) {
        set.add(new ArrayMapEntry(this, i));
      }
      return Collections.unmodifiableSet(set);
    }
  }

  @Override
  public Object get(Object key) {
    // A missing key and a null key both give null, since put never stores a null value.
    int index = indexOf(key);
    return index < 0 ? null : entries[index + 1];
  }

  @Override
  public boolean isEmpty() {
    // Both forms of empty count here: clear and remove leave null, while putAll with an empty
    // argument leaves a zero-length array.
    return entries == null || entries.length == 0;
  }

  @Override
  public Set keySet() {
    if (isEmpty()) {
      return Collections.EMPTY_SET;
    } else {
      Set set = new LinkedHashSet();
      for (int i = 0; i < entries.length; i += 2) {
        set.add(entries[i]);
      }
      return Collections.unmodifiableSet(set);
    }
  }

  @Override
  public Object put(Object key, Object value) {
    if (key == null || value == null) {
      throw new NullPointerException("Key or value must not be null.");
    }
    // The first insertion creates a two-slot array directly.
    if (entries == null) {
      entries = new Object[] { key, value };
      return null;
    }
    int index = indexOf(key);
    // A new key grows the array by one pair at the end: [a, 1] with put(b, 2) becomes [a, 1, b,
    // 2].
    if (index < 0) {
      int start = entries.length;
      Object[] tmp = new Object[start + 2];
      System.arraycopy(entries, 0, tmp, 0, start);
      tmp[start] = key;
      tmp[start + 1] = value;
      entries = tmp;
      return null;
    } else {
      // An existing key keeps its slot and only its value changes, so no array is allocated and
      // the old value is returned.
      Object oldValue = entries[index + 1];
      entries[index + 1] = value;
      return oldValue;
    }
  }

  @Override
  public void putAll(Map m) {
    if (entries == null || entries.length == 0) {
      // Sized to exactly two slots per incoming entry, filled in the order the argument's entry
      // set iterates.
      entries = new Object[m.size() << 1];
      int index = 0;
      Set entrySet = m.entrySet();
      for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        if (entry.getKey() == null || entry.getValue() == null) {
          throw new NullPointerException("Key or value must not be null.");
        }
        entries[index++] = entry.getKey();
        entries[index++] = entry.getValue();
      }
    } else {
      int start = entries.length;
      // Allocates room as if every incoming key were new: 2 stored pairs plus 3 incoming gives 10
      // slots.
      int entriesLen = start + (m.size() << 1);
      Object[] tmp = new Object[entriesLen];
      System.arraycopy(entries, 0, tmp, 0, start);
      int keyIndex;
      Set entrySet = m.entrySet();
      for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        if (entry.getKey() == null || entry.getValue() == null) {
          throw new NullPointerException("Key or value must not be null.");
        }
        // indexOf searches the old array, whose pairs sit at the same indices in tmp, so an update
        // writes straight into tmp.
        keyIndex = indexOf(entry.getKey());
        if (keyIndex < 0) {
          tmp[start++] = entry.getKey();
          tmp[start++] = entry.getValue();
        } else {
          tmp[keyIndex + 1] = entry.getValue();
        }
      }
      // If some incoming keys were updates, the array is cut to the used length: in the example
      // one overlap ends start at 8, giving an 8-slot array.
      if (start < entriesLen) {
        entries = new Object[start];
        System.arraycopy(tmp, 0, entries, 0, start);
      } else {
        entries = tmp;
      }
    }
  }

  @Override
  public Object remove(Object key) {
    int index = indexOf(key);
    if (index < 0) {
      return null;
    }
    Object oldValue = entries[index + 1];
    int length = entries.length;
    // Removing the last pair returns to the null state that clear also uses.
    if (length == 2) {
      entries = null;
    } else {
      // The slots before and after the pair are copied around it: length 6 with the pair at 2
      // copies slots 0 to 1 and 4 to 5 into 4 slots.
      Object[] tmp = new Object[length - 2];
      System.arraycopy(entries, 0, tmp, 0, index);
      int offset = index + 2;
      System.arraycopy(entries, offset, tmp, index, length - offset);
      entries = tmp;
    }
    return oldValue;
  }

  @Override
  public int size() {
    // Two slots per pair, so 6 slots give 3 entries.
    return entries == null ? 0 : entries.length >> 1;
  }

  @Override
  public Collection values() {
    // An empty map gives the empty set; otherwise an unmodifiable list of values in slot order.
    if (isEmpty()) {
      return Collections.EMPTY_SET;
    } else {
      List list = new ArrayList(entries.length >> 1);
      for (int i = 1; i < entries.length; i += 2) {
        list.add(entries[i]);
      }
      return Collections.unmodifiableList(list);
    }
  }

}
