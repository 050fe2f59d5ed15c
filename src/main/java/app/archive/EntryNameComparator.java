/*
 * Orders archive entries by name in one of three ways, fixed by kind. Kind 0 compares lower-cased
 * names with the inherited compareNatural. Kind 1 walks both names chunk by chunk itself. Any
 * other kind first cuts the length of the ArchiveSource root path off both names. Kind 0 and the
 * default branch put null entries after non-null ones.
 */
package app.archive;

import app.reader.NaturalOrderComparator;

import android.icu.text.Collator;
import android.os.Build;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

public final class EntryNameComparator extends NaturalOrderComparator {

    public final int kind;
    /**
     * Read only in the default branch, where it must be an ArchiveSource or the cast fails.
     */
    public final BaseArchive selector;

    public EntryNameComparator(int kind, BaseArchive selector) {
        super(0);
        this.kind = kind;
        this.selector = selector;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ArchiveEntry archiveEntry = (ArchiveEntry) obj;
                ArchiveEntry archiveEntry2 = (ArchiveEntry) obj2;
                if (archiveEntry == null && archiveEntry2 == null) {
                    return 0;
                }
                if (archiveEntry == null) {
                    return 1;
                }
                if (archiveEntry2 == null) {
                    return -1;
                }
                return compareNatural(archiveEntry.getName().toLowerCase(), archiveEntry2.getName().toLowerCase());
            case 1:
                ArchiveEntry archiveEntry3 = (ArchiveEntry) obj;
                ArchiveEntry archiveEntry4 = (ArchiveEntry) obj2;
                String lowerCase = archiveEntry3.getName().toLowerCase();
                String lowerCase2 = archiveEntry4.getName().toLowerCase();
                if (lowerCase == null && lowerCase2 == null) {
                    return 0;
                }
                if (lowerCase == null) {
                    return -1;
                }
                if (lowerCase2 == null) {
                    return 1;
                }
                String lowerCase3 = lowerCase.toLowerCase();
                String lowerCase4 = lowerCase2.toLowerCase();
                int length = lowerCase3.length();
                int length2 = lowerCase4.length();
                int i = 0;
                int i2 = 0;
                // Each index advances by the length of the chunk taken at it, and the loop stops
                // as soon as either name is used up.
                while (i < length && i2 < length2) {
                    String extractChunk = NaturalOrderComparator.extractChunk(lowerCase3, length, i);
                    i += extractChunk.length();
                    String extractChunk2 = NaturalOrderComparator.extractChunk(lowerCase4, length2, i2);
                    i2 += extractChunk2.length();
                    int length4;
                    // Two chunks that start with digits compare by length first, so "12" against
                    // "9" gives 2 - 1 = 1. Equal lengths fall to a digit-by-digit difference, so
                    // "07" against "08" gives '7' - '8' = -1. A leading zero counts toward length,
                    // so "007" sorts after "8".
                    if (NaturalOrderComparator.isAsciiDigit(extractChunk.charAt(0)) && NaturalOrderComparator.isAsciiDigit(extractChunk2.charAt(0))) {
                        int length3 = extractChunk.length();
                        length4 = length3 - extractChunk2.length();
                        if (length4 == 0) {
                            // If all digits match, the loop moves on to the next pair of chunks.
                            for (int i3 = 0; i3 < length3; i3++) {
                                int charAt = extractChunk.charAt(i3) - extractChunk2.charAt(i3);
                                if (charAt != 0) {
                                    return charAt;
                                }
                            }
                        } else {
                            return length4;
                        }
                    } else {
                        // Other chunks use the inherited collator on API 24 (N) or later when it
                        // is set, and otherwise a case-insensitive String comparison. Only a
                        // nonzero result ends the comparison.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Collator collator = this.collator;
                            if (collator != null) {
                                length4 = collator.compare(extractChunk, extractChunk2);
                            } else {
                                length4 = extractChunk.compareToIgnoreCase(extractChunk2);
                            }
                        } else {
                            length4 = extractChunk.compareToIgnoreCase(extractChunk2);
                        }
                        if (length4 != 0) {
                            return length4;
                        }
                    }
                }
                // Reached when one name runs out with all chunks equal. The shorter full name
                // sorts first, so "page" against "page2" gives 4 - 5 = -1.
                return length - length2;
            default:
                ArchiveEntry archiveEntry5 = (ArchiveEntry) obj;
                ArchiveEntry archiveEntry6 = (ArchiveEntry) obj2;
                ArchiveSource archiveSource = (ArchiveSource) this.selector;
                if (archiveEntry5 == null && archiveEntry6 == null) {
                    return 0;
                }
                if (archiveEntry5 == null) {
                    return 1;
                }
                if (archiveEntry6 == null) {
                    return -1;
                }
                // Both names lose as many leading characters as the root path has, so they are
                // compared relative to it. Each name must be at least that long.
                return compareNatural(archiveEntry5.getName().toLowerCase().substring(archiveSource.root.path.length()), archiveEntry6.getName().toLowerCase().substring(archiveSource.root.path.length()));
        }
    }
}
