/*
 * Sets or clears the error text of a TextInputLayout as its field changes, and mode picks the
 * rule. Mode 0 validates after each edit, showing a not-empty error when the field is empty and
 * clearing the error otherwise. Modes 1 and above only clear an existing error, and only once the
 * text is non-empty and the layout is enabled.
 */
package app.metadata.toc;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.textfield.TextInputLayout;

public final class ErrorClearWatcher implements TextWatcher {
    public final int mode;
    public final TextInputLayout layout;

    public ErrorClearWatcher(TextInputLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int before, int after, int count) {
        switch (this.mode) {
            case 0:
                break;
        }
    }
    @Override
    public final void onTextChanged(CharSequence s, int before, int after, int count) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                // This check leaves the error state untouched when the layout is disabled, the
                // field was emptied, or no error is shown.
                if (layout.isEnabled() && s.length() > 0 && !TextUtils.isEmpty(layout.getError())) {
                    layout.setError(null);
                    layout.setErrorEnabled(false);
                }
                break;
            default:
                if (layout.isEnabled() && s.length() > 0 && !TextUtils.isEmpty(layout.getError())) {
                    layout.setError(null);
                    layout.setErrorEnabled(false);
                }
                break;
        }
    }
    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0:
                // The text is read from the layout's own EditText rather than from s, so the
                // layout must hold an EditText.
                if (!layout.getEditText().getText().toString().isEmpty()) {
                    layout.setError(null);
                } else {
                    layout.setError(layout.getContext().getString(R.string.cloud_login_field_not_empty));
                }
                break;
        }
    }
}
