/*
 * Handles clicks on one table-of-contents card, holding the adapter and the entry that card was
 * bound to. Code 1 starts a DeferredActionTask that removes the entry. Code 0 and any other code
 * open the entry editor on it, on the activity's support fragment manager.
 */
package app.comic.editor;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import app.comicinfo2.ReaderPrefs;
import app.metadata.toc.TocItemEditFragment;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

public final class TocItemListener implements View.OnClickListener {
    public final int action;
    public final TocAdapter owner;
    /**
     * Captured at bind time, so the click acts on the entry the card was bound to, even if
     * positions have changed since.
     */
    public final ReaderPrefs entry;

    public TocItemListener(TocAdapter tocAdapter, ReaderPrefs readerPrefs, int action) {
        this.action = action;
        this.owner = tocAdapter;
        this.entry = readerPrefs;
    }

    @Override
    public final void onClick(View view) {
        ComicEditorNewActivity activity;
        switch (action) {
            case 0:
                activity = owner.activity;
                // existingItem is set to the bound entry, unlike in TocActionListener's add path.
                // tocEditor is the adapter's owning TocEditFragment.
                TocItemEditFragment tocItemEditFragment = new TocItemEditFragment(0);
                tocItemEditFragment.activity = activity;
                tocItemEditFragment.tocEditor = owner.owner;
                tocItemEditFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                tocItemEditFragment.existingItem = entry;
                tocItemEditFragment.show(activity.getSupportFragmentManager(), "add_entry_dialog");
                break;
            case 1:
                // DeferredActionTask mode 0 casts the adapter and entry back and calls the owning
                // fragment's removeEntry with this entry.
                DeferredActionTask task = new DeferredActionTask(owner, owner.activity, view, entry, 0);
                task.show();
                break;
            default:
                activity = owner.activity;
                // The same dialog as code 0, reached by tapping the card instead of the edit
                // button.
                TocItemEditFragment tocItemEditFragment2 = new TocItemEditFragment(0);
                tocItemEditFragment2.activity = activity;
                tocItemEditFragment2.tocEditor = owner.owner;
                tocItemEditFragment2.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                tocItemEditFragment2.existingItem = entry;
                tocItemEditFragment2.show(activity.getSupportFragmentManager(), "add_entry_dialog");
                break;
        }
    }
}
