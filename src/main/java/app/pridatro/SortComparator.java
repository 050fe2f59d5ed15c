/*
 * Comparator with four orderings picked by mode: Issue objects by issue number, file headers by
 * lowercase filename, byte arrays by length then content, and character sequences by length with
 * the longest first. It is raw, so each mode casts its arguments and throws ClassCastException on
 * the wrong type.
 */
package app.pridatro;

import app.folder.FileHeader;

import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        switch (mode) {
            case 0: {
                final Issue first = (Issue) o1;
                final Issue second = (Issue) o2;
                // Null issues, and then null issue numbers, sort after non-null ones.
                if (first == null && second == null) {
                    return 0;
                }
                if (first == null) {
                    return 1;
                }
                if (second == null) {
                    return -1;
                }
                final String number = first.issueNumber;
                final String otherNumber = second.issueNumber;
                if (number == null && otherNumber == null) {
                    return 0;
                }
                if (number == null) {
                    return 1;
                }
                if (otherNumber == null) {
                    return -1;
                }
                // Numbers are compared as floats, so "2" precedes "10" and "1.5" falls between 1
                // and 2. If either number fails to parse, or the two are equal, the names decide.
                try {
                    final int n = Float.compare(
                            Float.parseFloat(number),
                            Float.parseFloat(otherNumber));
                    if (n != 0) {
                        return n;
                    }
                } catch (NumberFormatException e) {
                }
                final String name = first.name;
                if (name == null) {
                    return 0;
                }
                // Names are compared ignoring case, and equal names fall back to comparing the
                // ids.
                final int comparison = second.name == null ? 0 : name.compareToIgnoreCase(second.name);
                if (comparison == 0) {
                    return first.id.compareTo(second.id);
                }
                return comparison;
            }
            case 1: {
                // toLowerCase() uses the default locale, so the order of some letters can depend
                // on the device language.
                return ((FileHeader) o1).filename.toLowerCase()
                        .compareTo(((FileHeader) o2).filename.toLowerCase());
            }
            case 2: {
                final byte[] array = (byte[]) o1;
                final byte[] otherArray = (byte[]) o2;
                // Shorter arrays come first. Arrays of equal length compare bytes as signed
                // values, so 0x80 (-128) sorts before 0x01.
                if (array.length == otherArray.length) {
                    for (int i = 0; i < array.length; ++i) {
                        if (array[i] != otherArray[i]) {
                            return array[i] - otherArray[i];
                        }
                    }
                    return 0;
                }
                return array.length - otherArray.length;
            }
            default: {
                // Subtracting o1's length from o2's puts longer sequences first; for example,
                // "abc" comes before "ab".
                return ((CharSequence) o2).length()
                        - ((CharSequence) o1).length();
            }
        }
    }
}
