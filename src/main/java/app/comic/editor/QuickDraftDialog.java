/*
 * A dialog owned by a TocEditFragment that holds one text field and a save button. Its layout is
 * inflated into the content container that BaseDialogFragment supplies, and the save button is
 * wired to an ActionClickListener that receives this dialog.
 */
package app.comic.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.reader.ActionClickListener;
import app.ui2.BaseDialogFragment;
import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;

public final class QuickDraftDialog extends BaseDialogFragment {
    /**
     * Set in onViewCreated so the save action, which receives this dialog, can read the entered
     * text. It is null before the view exists.
     */
    public EditText editorText;
    public final TocEditFragment owner;

    public QuickDraftDialog(TocEditFragment tocEditFragment) {
        this.owner = tocEditFragment;
    }

    @Override
    public final void onCreateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is true, so the layout is added into viewGroup and the returned view is not
        // needed.
        layoutInflater.inflate(R.layout.fragment_edit_metadata_toc_quick_draft, viewGroup, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.editorText = (EditText) view.findViewById(R.id.editor_text);
        ((MaterialButton) view.findViewById(R.id.save_item)).setOnClickListener(new ActionClickListener(3, this));
    }
}
