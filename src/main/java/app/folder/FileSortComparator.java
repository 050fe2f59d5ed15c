package app.folder;

import app.reader.NaturalOrderComparator;

import java.util.Comparator;

/**
 * Orders a file listing: folders before files, then by mode (1 name, 2 size, 3 last modified
 * date). Names compare in natural order ("2" before "10") when natural is set, otherwise
 * alphabetically ignoring case. reversed flips the order within folders and within files.
 */
public final class FileSortComparator implements Comparator {
    public final int mode;
    public final boolean reversed;
    public final boolean natural;
    public final NaturalOrderComparator naturalOrder = new NaturalOrderComparator(0);

    public FileSortComparator(int mode, boolean reversed, boolean natural) {
        this.mode = mode;
        this.reversed = reversed;
        this.natural = natural;
    }

    @Override
    public int compare(Object a, Object b) {
        FileHeader left = (FileHeader) a;
        FileHeader right = (FileHeader) b;
        if (left.folder != right.folder) {
            return left.folder ? -1 : 1;
        }
        int result;
        switch (mode) {
            case 2:
                result = Long.compare(left.size, right.size);
                break;
            case 3:
                result = Long.compare(left.dateInt, right.dateInt);
                break;
            default:
                result = 0;
                break;
        }
        if (result == 0) {
            String leftName = left.filename != null ? left.filename : "";
            String rightName = right.filename != null ? right.filename : "";
            result = natural ? naturalOrder.compareNatural(leftName.toLowerCase(), rightName.toLowerCase())
                    : leftName.compareToIgnoreCase(rightName);
        }
        return reversed ? -result : result;
    }
}
