/*
 * Reading states for a comic, each paired with the string resource id of its label.
 */
package app.library2;

import br.com.telbetix.kuro_reader_pro.open.R;

public enum ComicStatus {
    NEW(R.string.library_comic_new),
    READING(R.string.library_comic_reading),
    FINISHED(R.string.library_comic_finished);

    public final int labelRes;

    ComicStatus(int labelRes) {
        this.labelRes = labelRes;
    }
}
