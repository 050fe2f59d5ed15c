package app.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.AnimatorVisibilityListener;
import app.reader.ui2.ComicFolderFragment;

/**
 * Scroll listener of a ComicFolderFragment's list (kind 1): the resume button shrinks away while
 * the list scrolls down and comes back when it scrolls up. running is set while one of these
 * animations plays (AnimatorVisibilityListener clears it), so they never overlap.
 */
public final class AnimationState extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object fragment;
    public boolean running;

    public AnimationState(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        ComicFolderFragment folderFragment = (ComicFolderFragment) this.fragment;
        View button = folderFragment.resumeButton;
        // Only a shown resume button moves, and not in selection mode, which hides it itself.
        if (button == null || !folderFragment.hasResume || folderFragment.selectionMode || this.running) {
            return;
        }
        if (dy > 0 && button.getVisibility() == View.VISIBLE) {
            this.running = true;
            button.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setListener(new AnimatorVisibilityListener(this, 0)).start();
        } else if (dy < 0 && button.getVisibility() != View.VISIBLE) {
            this.running = true;
            button.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setListener(new AnimatorVisibilityListener(this, 1)).start();
        }
    }
}
