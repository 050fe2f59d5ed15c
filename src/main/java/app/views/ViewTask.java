package app.views;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * View steps posted to run after the next layout. Kind 5: the backup screen scrolls its data view
 * to the end, so the import details just made visible come into view.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final View view;

    public ViewTask(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (this.kind == 5) {
            ((NestedScrollView) this.view).fullScroll(View.FOCUS_DOWN);
        }
    }
}
