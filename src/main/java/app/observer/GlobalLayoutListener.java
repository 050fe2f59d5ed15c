package app.observer;

import android.view.ViewTreeObserver;

import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.LibraryFlexFragment;
import br.com.telbetix.leitor_manga.reader.menu_overlay.QuickMenuLayout;

/**
 * First-layout listeners, keyed by kind: once the observed view has a width, the owner's
 * width-dependent arrangement is applied and the listener removes itself (later width changes go
 * through the layout-change listeners). 4 the comic info page, 5 the library grid, 6 the quick menu
 * (its closed side is parked at rest once the book list has its width).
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
            case 6: {
                QuickMenuLayout menu = (QuickMenuLayout) owner;
                if (menu.bookListContainer == null || menu.bookListContainer.getWidth() == 0) return;
                menu.bookListContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // On phones the side that is not open sits one width off-screen, transparent; on
                // tablets both sides rest side by side.
                if (!menu.isTablet) {
                    menu.bookListContainer.setTranslationX(menu.openedSide == 0 ? menu.width : 0);
                    menu.bookListContainer.setAlpha(menu.openedSide == 0 ? 0 : 1);
                    menu.buttonsContainer.setTranslationX(menu.openedSide == 1 ? -menu.width : 0);
                    menu.buttonsContainer.setAlpha(menu.openedSide == 1 ? 0 : 1);
                    menu.quickToolbar.setTranslationY(menu.openedSide == 1 ? menu.width : 0);
                    menu.quickToolbar.setAlpha(menu.openedSide == 1 ? 0 : 1);
                }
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
