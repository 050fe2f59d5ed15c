package app.observer;

import android.view.ViewTreeObserver;

import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.LibraryFlexFragment;

/**
 * First-layout listeners, keyed by kind: once the observed view has a width, the owner's
 * width-dependent arrangement is applied and the listener removes itself (later width changes go
 * through the layout-change listeners). 4 the comic info page, 5 the library grid.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object owner;

    public GlobalLayoutListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 4: {
                ComicInfoFragment fragment = (ComicInfoFragment) owner;
                if (fragment.predictiveLayout == null || fragment.predictiveLayout.getWidth() == 0) return;
                fragment.predictiveLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fragment.updateLayoutForWidth();
                return;
            }
            default: {
                LibraryFlexFragment fragment = (LibraryFlexFragment) owner;
                if (fragment.comicList == null || fragment.comicList.getWidth() == 0) return;
                fragment.comicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LibraryFlexFragment.applyDisplaySize(fragment);
            }
        }
    }
}
