/*
 * Focus listener for CollectionCreateDialog that clears a field's error. Mode 0 clears the name
 * field, and every other mode clears the tags field.
 */
package app.dialogs;

import android.view.View;

public final class FocusErrorClearListener implements View.OnFocusChangeListener {
    public final int mode;
    public final CollectionCreateDialog dialog;

    public FocusErrorClearListener(CollectionCreateDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not checked, so both gaining and losing focus clear the error.
        switch (mode) {
            case 0:
                    this.dialog.nameLayout.setError(null);
                    break;
            default:    {
                    this.dialog.tagsLayout.setError(null);
                }
        }
    }
}
