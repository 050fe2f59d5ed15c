package app.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit through only while the field still holds a whole number from 0 to max (an empty
 * field is allowed); any other edit is dropped.
 */
public final class MaxValueFilter implements InputFilter {
    public final int max;

    public MaxValueFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= 0 && value <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
