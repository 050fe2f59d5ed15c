package app.comic.browser;

import br.com.telbetix.leitor_manga.reader.menu_overlay.QuickMenuLayout;

/**
 * Holds a QuickMenuLayout and an int position, both fixed at construction.
 */
public final class QuickMenuEntry {
    public final int position;
    public final QuickMenuLayout layout;

    public QuickMenuEntry(QuickMenuLayout layout, int position) {
        this.position = position;
        this.layout = layout;
    }
}
