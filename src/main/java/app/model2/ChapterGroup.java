/*
 * Pairs a title with the list of entries grouped under it; the list is stored as given, not
 * copied.
 */
package app.model2;

import java.util.ArrayList;

public final class ChapterGroup {
    public final ArrayList entries;
    public final String title;

    public ChapterGroup(String title, ArrayList entries) {
        this.title = title;
        this.entries = entries;
    }
}
