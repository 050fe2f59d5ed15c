/*
 * Choices for filtering the library list, each holding only the string resource id used for its
 * label.
 */
package app.library2;

import br.com.telbetix.kuro_reader_pro.open.R;

public enum LibraryFilter {
    ALL(R.string.library_filter_all),
    NEW(R.string.library_filter_new),
    READING(R.string.library_filter_reading),
    UNREAD(R.string.library_filter_unread),
    FINISHED(R.string.library_filter_finished);

    public final int labelRes;

    LibraryFilter(int labelRes) {
        this.labelRes = labelRes;
    }
}
