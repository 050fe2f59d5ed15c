/*
 * Form dialog for creating a collection, with name, description and tags fields and a create
 * button. onViewCreated looks up the three layouts and attaches error-handling listeners to the
 * name and tags fields only. The create button goes to app.reader.ActionClickListener with mode
 * 28, which receives this dialog. onPause clears errors and focus on all three fields.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.ui2.BaseDialogFragment;

public class CollectionCreateDialog extends BaseDialogFragment {
    public TextInputLayout nameLayout;
    public TextInputLayout descriptionLayout;
    public TextInputLayout tagsLayout;
    public MaterialButton createButton;

    /**
     * The layout fields are assigned in onViewCreated. This method relies on that having run,
     * because it dereferences all three without null checks.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Errors and focus are dropped on pause, so a resumed dialog starts without stale error
        // text or a focused field.
        nameLayout.setError(null);
        nameLayout.clearFocus();

        descriptionLayout.setError(null);
        descriptionLayout.clearFocus();

        tagsLayout.setError(null);
        tagsLayout.clearFocus();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.dialog_content).setClipToOutline(true);

        this.nameLayout = v.findViewById(R.id.edit_name);
        this.descriptionLayout  = v.findViewById(R.id.edit_description);
        this.tagsLayout = v.findViewById(R.id.edit_tags);
        this.createButton = v.findViewById(R.id.edit_create_button);

        // The name field gets two listeners: a focus change clears its error, and each edit sets
        // or clears the "name not empty" error.
        this.nameLayout.setOnFocusChangeListener(new FocusErrorClearListener(this, 0));
        this.nameLayout.getEditText().addTextChangedListener(new ErrorClearingTextWatcher(this, 0));

        // The tags field uses mode 1, which only clears errors. The description field gets no
        // listeners.
        this.tagsLayout.setOnFocusChangeListener(new FocusErrorClearListener(this, 1));
        this.tagsLayout.getEditText().addTextChangedListener(new ErrorClearingTextWatcher(this, 1));

        this.createButton.setOnClickListener(new app.reader.ActionClickListener(28, this));
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup contentView) {
        inflater.inflate(R.layout.alert_dialog_collection_create, contentView, true);
    }
}
