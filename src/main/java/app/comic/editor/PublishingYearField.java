/*
 * Binds the publishing-year box: it starts from an int and turns each edit back into an int on the
 * metadata's year.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class PublishingYearField extends TextEditTextUtil {
    public final EditComicFragment.PublishFragment fragment;

    public PublishingYearField(EditComicFragment.PublishFragment owner, View view, boolean enabled, int value) {
        super(view, enabled, R.id.edit_comic_publishing_year, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // Empty text stores -1; otherwise "1987" stores 1987. Non-digit text or a number past the
        // int range makes parseInt throw NumberFormatException.
        fragment.metadata.year = value.isEmpty() ? -1 : Integer.parseInt(value);
    }

}
