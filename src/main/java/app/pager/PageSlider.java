package app.pager;

/**
 * Told the state of the old reader (app.reader.ui.ReaderFragment.pageSlider) as it changes:
 * ReaderInitTask passes 1 once the pages of the comic are bound to the viewer.
 */
public interface PageSlider {
    void select(int state);
}
