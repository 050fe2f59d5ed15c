package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of the editor's single-line fields: binds the text field (a TextInputLayout) found under
 * the given id, shows the value and reports every later change to setFieldValue. A number value
 * of -1 (unset) shows as empty.
 *
 * Also the document-provider column queries used on SAF documents: one column of a document's
 * row, or the default when the provider has no such row or value.
 */
public abstract class PrivateKeyInfoUtil implements TextWatcher {
    public final TextInputLayout layout;
    public final EditText editText;

    public PrivateKeyInfoUtil(View root, boolean editable, int id, String value) {
        this.layout = root.findViewById(id);
        this.editText = layout.getEditText();
        editText.setText(value);
        layout.setEnabled(editable);
        // Added after the text is set, so the initial value is not reported.
        editText.addTextChangedListener(this);
    }

    public PrivateKeyInfoUtil(View root, boolean editable, int id, int value) {
        this(root, editable, id, value == -1 ? "" : String.valueOf(value));
    }

    public abstract void setFieldValue(String text);

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        setFieldValue(s.toString());
    }

    public static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long queryLong(Context context, Uri uri, String column, long defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
