/*
 * Handles the table-of-contents editor's buttons for a TocEditFragment, using the stored action
 * code. Code 0 asks the editing activity to confirm exit, 1 opens the entry dialog with no entry,
 * and any other code opens the quick draft dialog. Both dialogs go on the host activity's support
 * fragment manager rather than the fragment's child manager.
 */
package app.comic.editor;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import app.metadata.toc.TocItemEditFragment;

public final class TocActionListener implements View.OnClickListener {
    public final int action;
    public final TocEditFragment owner;

    public TocActionListener(TocEditFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ComicEditorNewActivity activity;
        switch (action) {
            case 0:
                // comicEditor may be null, and then the click does nothing.
                ComicEditorNewActivity activity2 = owner.comicEditor;
                if (activity2 != null) {
                    activity2.confirmExit();
                }
                break;
            case 1:
                TocEditFragment tocEditFragment = owner;
                activity = tocEditFragment.comicEditor;
                // Unlike the edit path in TocItemListener, no existingItem is set here. tocEditor
                // gives the dialog the owning fragment.
                TocItemEditFragment tocItemEditFragment = new TocItemEditFragment(0);
                tocItemEditFragment.activity = activity;
                tocItemEditFragment.tocEditor = tocEditFragment;
                tocItemEditFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the click arrives.
                tocItemEditFragment.show(tocEditFragment.requireActivity().getSupportFragmentManager(), "add_entry_dialog");
                break;
            default:
                TocEditFragment tocEditFragment2 = owner;
                // The draft dialog keeps this fragment as its owner.
                QuickDraftDialog quickDraftDialog = new QuickDraftDialog(tocEditFragment2);
                quickDraftDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                quickDraftDialog.show(tocEditFragment2.requireActivity().getSupportFragmentManager(), "quick_draft_dialog");
                break;
        }
    }
}
