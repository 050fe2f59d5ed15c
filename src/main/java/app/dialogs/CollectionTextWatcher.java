/*
 * Checks the collection dialog's inputs after each edit. Code 0 sets or clears the name error
 * depending on whether the field is empty, and any other code only clears the tags error. The
 * before and on-change callbacks do nothing.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class CollectionTextWatcher implements TextWatcher {
    public final int action;
    public final CollectionInfoFragment fragment;

    public CollectionTextWatcher(CollectionInfoFragment fragment, int collectionMenuOption) {
        this.action = collectionMenuOption;
        this.fragment = fragment;
    }

    private final void ignoreTextA(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void ignoreTextB(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void ignoreTextC(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void ignoreTextD(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.action) {
            case 0:
                // Uses the untrimmed length, so "  " clears the error here, while the save button
                // trims it to empty and rejects it.
                if (editable.toString().length() > 0) {
                    this.fragment.nameLayout.setError(null);
                    return;
                } else {
                    this.fragment.nameLayout.setError(this.fragment.getString(R.string.library_collection_name_not_empty));
                    return;
                }
            default:
                // This branch never sets an error; an invalid tag is only reported when the user
                // saves.
                if (editable.toString().length() > 0) {
                    this.fragment.tagsLayout.setError(null);
                }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int count, int i3) {
        int currentAction = this.action;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int before, int i3) {
        int currentAction = this.action;
    }
}
