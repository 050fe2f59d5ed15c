/*
 * Maps numeric author-role codes to enum constants, each holding the string resource id of its
 * display label.
 */
package app.library2;

import br.com.telbetix.kuro_reader_pro.open.R;

public enum AuthorFilter {
    WRITER(0, R.string.author_filter_writer),
    PENCILLER(1, R.string.author_filter_penciller),
    INKER(2, R.string.author_filter_inker),
    COLORIST(3, R.string.author_filter_colorist),
    LETTERER(4, R.string.author_filter_letterer),
    COVER_ARTIST(5, R.string.author_filter_cover),
    EDITOR(6, R.string.author_filter_editor),
    UNKNOWN(7, R.string.author_filter_unknown);

    public final int code;
    public final int labelRes;

    AuthorFilter(int code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    /**
     * Scans values() in order; an unmatched code such as 9 or -1 returns UNKNOWN instead of null,
     * so callers always get a constant.
     */
    public static AuthorFilter fromCode(int code) {
        for (AuthorFilter filter : values()) {
            if (filter.code == code) {
                return filter;
            }
        }
        return UNKNOWN;
    }
}
