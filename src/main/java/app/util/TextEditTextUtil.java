package app.util;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.comic.editor.MultiTextWatcher;

/**
 * Base of the editor's free-text fields: binds the text field (a TextInputLayout) found under
 * the given id, shows the value and reports every later change to onValueChanged. A number
 * value of -1 (unset) shows as empty.
 */
public abstract class TextEditTextUtil {
    public final TextInputLayout layout;
    public final EditText editText;

    public TextEditTextUtil(View root, boolean enabled, int id, String value) {
        this.layout = root.findViewById(id);
        this.editText = layout.getEditText();
        editText.setText(value);
        layout.setEnabled(enabled);
        // Added after the text is set, so the initial value is not reported.
        editText.addTextChangedListener(new MultiTextWatcher(0, this));
    }

    public TextEditTextUtil(View root, boolean enabled, int id, int value) {
        this(root, enabled, id, value == -1 ? "" : String.valueOf(value));
    }

    public abstract void onValueChanged(String value);
}
