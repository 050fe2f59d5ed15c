package snackbar;

import java.lang.ref.WeakReference;

/**
 * One snackbar shown or queued by app.core.MessageHolder: its callback (held weakly, so a
 * dismissed view can be collected), how long it stays (-2 until dismissed, -1 short, 0 long, or
 * milliseconds) and whether its timeout is paused.
 */
public final class BookListFragment {
    public final WeakReference callback;
    public int duration;
    public boolean paused;

    public BookListFragment(int duration, Object callback) {
        this.callback = new WeakReference(callback);
        this.duration = duration;
    }
}
