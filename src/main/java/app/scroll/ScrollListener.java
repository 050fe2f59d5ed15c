package app.scroll;

/**
 * Told how far a list has scrolled: when the end (or, scrolling up, the start) of the loaded items
 * comes into view, and on each scroll step.
 */
public interface ScrollListener {
    void onScrollLimit(int offset, int visibleCount, int totalCount, boolean scrollingUp);

    void onScrollProgress(int firstIdx, int viewHeight, int scrollAmount, int direction);
}
