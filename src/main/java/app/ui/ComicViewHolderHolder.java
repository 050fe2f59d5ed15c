package app.ui;

import android.view.ViewTreeObserver;

import app.adapter.ComicPopupMenu;
import app.comic.browser.ReaderMenuOverlay;
import app.reader.ui3.DeferredAction;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Waits for the first draw of a host window that was not shown yet, then lays its blurred scrim
 * over it. Kind 1 serves a BaseDialogFragment, 2 a ComicPopupMenu, 3 a ReaderMenuOverlay.
 */
public final class ComicViewHolderHolder implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final Object value;

    public ComicViewHolderHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean onPreDraw() {
        switch (kind) {
            case 1: {
                BaseDialogFragment dialog = (BaseDialogFragment) value;
                if (dialog.decorView != null) {
                    dialog.decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                    dialog.addScrim();
                    if (dialog.scrim != null) {
                        dialog.scrim.setAlpha(0.0f);
                        Utils.fadeViewTo(dialog.scrim, 1.0f, null);
                    }
                }
                return true;
            }
            case 2: {
                ComicPopupMenu menu = (ComicPopupMenu) value;
                if (menu.container != null) {
                    menu.container.getViewTreeObserver().removeOnPreDrawListener(this);
                    menu.showOverlay();
                    if (menu.blurOverlay != null) {
                        menu.blurOverlay.setAlpha(0.0f);
                        Utils.fadeViewTo(menu.blurOverlay, 1.0f, null);
                    }
                }
                return true;
            }
            default: {
                // The scrim is added on the next loop pass, after this draw pass is done.
                ReaderMenuOverlay overlay = (ReaderMenuOverlay) value;
                if (overlay.decorView != null) {
                    overlay.decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                    overlay.decorView.post(new DeferredAction(5, this));
                }
                return true;
            }
        }
    }
}
