package app.widget;

/**
 * Overscroll at the ends of a list: n is 1 for a pull past the start, 2 past the end, 3 for the
 * release; progress is the pull in percent (negative past the end).
 */
public interface OverscrollListener {
    void onPageProgress(int n, float progress);
}
