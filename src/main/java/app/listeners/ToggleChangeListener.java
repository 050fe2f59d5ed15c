package app.listeners;

import android.widget.CompoundButton;

import app.adapter.BookmarkAdapter;
import app.adapter.BookmarkComparator;
import app.dialogs.BookmarksDialog;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Collections;

/**
 * Kind 4 is the "reverse order" box of a BookmarksDialog: it stores the choice and sorts the list
 * again.
 */
public final class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public ToggleChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 4) {
            BookmarksDialog dialog = (BookmarksDialog) target;
            KuroReaderApp.getInstance().prefs.saveBoolean("bookmark_sort_reverse", checked);
            BookmarkAdapter adapter = dialog.adapter;
            if (adapter != null) {
                adapter.sortReverse = checked;
                Collections.sort(adapter.items, new BookmarkComparator(0, adapter));
                adapter.refresh();
            }
        }
    }
}
