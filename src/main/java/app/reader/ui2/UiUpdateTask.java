/*
 * Applies one deferred UI change to the library fragment, with the change chosen by mode. Mode 0
 * sets the item-name label. Mode 1 shows or hides the count badge in the secondary menu. Any other
 * mode scrolls the comic list to a position. The single value field is a string resource id, a
 * count or a position depending on the mode.
 */
package app.reader.ui2;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class UiUpdateTask implements Runnable {
    public final int mode;
    public final LibraryFlexFragment host;
    public final int value;

    public UiUpdateTask(LibraryFlexFragment host, int value, int mode) {
        this.mode = mode;
        this.host = host;
        this.value = value;
    }

    @Override
    public final void run() {
        int v;
        View sidemenu;
        TextView textView;
        switch (this.mode) {
            case 0: {
                View mView = this.host.rootView;
                // setText(int) treats value as a string resource id. The main root view is
                // preferred, and the secondary root is used only when the main one is null.
                if (mView != null) {
                    ((TextView) mView.findViewById(R.id.item_name)).setText(this.value);
                }
                else if ((sidemenu = this.host.secondaryRootView) != null) {
                    ((TextView) sidemenu.findViewById(R.id.item_name)).setText(this.value);
                }
                break;
            }

            case 1: {
                // Skips the update when the secondary menu, or its count view, is absent.
                View secondaryMenuLayout = this.host.getSecondMenuView();
                if (secondaryMenuLayout != null) {
                    textView = secondaryMenuLayout
                            .findViewById(R.id.menu_count);
                    if (textView != null) {
                        // The badge is hidden for 0 or less. Otherwise it shows the plural book
                        // count; for example, value 3 picks the plural form for quantity 3 and
                        // inserts "3".
                        textView.setVisibility(this.value > 0 ? View.VISIBLE : View.GONE);
                        if (this.value > 0) {
                            textView.setText(
                                    this.host.getHostActivity().getResources().getQuantityString(
                                    R.plurals.book_count,
                                    this.value,
                                    String.valueOf(this.value)));
                        }
                    }
                }
                break;
            }
            default: {
                v = this.value;
                // In this mode value is an adapter position passed directly to the layout manager.
                this.host.comicList.getLayoutManager().scrollToPosition(v);
            }
        }
    }
}
