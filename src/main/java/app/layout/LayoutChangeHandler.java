package app.layout;

import android.view.View;

import app.adapter.ComicPopupMenu;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.ReaderBaseFragment;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;

/**
 * Layout-change listeners of the screens whose arrangement follows their width, keyed by kind:
 * 2 the file manager, 3 the comic info page, 4 the width class of a tab fragment, 5 the library,
 * 6 a comic's popup menu window (owner the ComicPopupMenu, root the window's root view).
 */
public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object owner;
    public final View root;

    public LayoutChangeHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.root = null;
    }

    public LayoutChangeHandler(ComicPopupMenu menu, View root) {
        this.kind = 6;
        this.owner = menu;
        this.root = root;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 2:
                // Only when the size changed: updateLayout's applyTo asks for a new layout, which
                // calls this again.
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return;
                ((FileManagerFlexFragment) owner).updateLayout();
                return;
            case 3:
                ((ComicInfoFragment) owner).updateLayoutForWidth();
                return;
            case 4: {
                // Same width classes as the first global layout pass (LayoutListener mode 2):
                // above 600 dp gives 2, above 900 adds 4, 1000 dp or more adds 8.
                ReaderBaseFragment fragment = (ReaderBaseFragment) owner;
                int width = view.getWidth();
                if (width == 0 || width == fragment.lastWidth) return;
                int dp = (int) (width / view.getResources().getDisplayMetrics().density);
                int type = 0;
                if (dp > 600) type = 2;
                if (dp > 900) type = type | 4;
                if (dp >= 1000) type = type | 8;
                fragment.screenFlags = type;
                fragment.lastWidth = width;
                fragment.onReadyForInput();
                return;
            }
            case 6:
                // The popup's cover transition was laid out for the old anchor position: when the
                // window root is resized (rotation, split screen), the menu closes at once.
                if ((oldRight - oldLeft) != 0 && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
                    ((ComicPopupMenu) owner).dismiss(false);
                }
                return;
            default:
                ((LibraryFlexFragment) owner).updateWideLayout();
        }
    }
}
