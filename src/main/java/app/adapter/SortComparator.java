/*
 * Compares library list items, and comparisonMode selects how: natural order of ChapterGroup
 * titles, natural order of HeaderItem paths (with or without null handling), or ascending
 * ProgressState count.
 */
package app.adapter;

import app.model2.ChapterGroup;
import app.model2.HeaderItem;
import app.comicinfo.ProgressState;
import app.reader.NaturalOrderComparator;

public final class SortComparator extends NaturalOrderComparator
{

    public final int comparisonMode;

    public final int compare(Object a, Object b)
    {
        switch (comparisonMode)
        {
        default:
            // Any mode other than 0 to 2 orders by count, ascending. For example, counts 2 and 5
            // give -1, and equal counts give 0.
            return ((ProgressState) a).count < ((ProgressState) b).count
                    ? -1 : ((ProgressState) a).count == ((ProgressState) b).count ? 0 : 1;

        case 0:
            return compareNatural(((ChapterGroup)a).title, ((ChapterGroup)b).title);

        case 1:
            HeaderItem headerItem = (HeaderItem)a;
            HeaderItem headerItem1 = (HeaderItem)b;
            // Two nulls compare equal, and a single null sorts after any non-null item.
            return headerItem == null && headerItem1 == null ? 0 : headerItem == null ? 1 : headerItem1 == null ? -1
                    : compareNatural(headerItem.path, headerItem1.path);

        case 2:
            // Unlike mode 1, this mode does not check for null items.
            return compareNatural(((HeaderItem)a).path, ((HeaderItem)b).path);
        }
    }

    public SortComparator(int i)
    {
        super(0);
        comparisonMode = i;
    }
}
