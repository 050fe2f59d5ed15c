/*
 * Text watcher for CollectionCreateDialog that acts only in afterTextChanged. Mode 0 checks the
 * name field: empty text sets the "name not empty" error and any text clears it. Every other mode
 * applies to the tags field and only clears its error when text is present.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class ErrorClearingTextWatcher implements TextWatcher {

    public final int mode;
    public final CollectionCreateDialog dialog;

    public ErrorClearingTextWatcher(CollectionCreateDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence t, int st, int cnt, int af) {
        switch (mode) {
            case 0:
                    // no-op
                    break;
            default: {
                // no-op
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence t, int st, int b, int cnt) {
        switch (mode) {
            case 0:
                // no-op
                break;
            default: {
                // no-op
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                    // Only emptiness is checked, so a name of only spaces (length above 0) clears
                    // the error.
                    int len = editable.toString().length();

                    if (len > 0) {
                        this.dialog.nameLayout.setError(null);
                    } else {
                        this.dialog.nameLayout.setError(this.dialog.getString(R.string.library_collection_name_not_empty));
                    }
                    break;
            default:
                    // The tags field never gets an error from this watcher. Empty text leaves any
                    // existing error as it is.
                    int length = editable.toString().length();

                    if (length > 0) {
                        this.dialog.tagsLayout.setError(null);
                    }
        }


    }
}
