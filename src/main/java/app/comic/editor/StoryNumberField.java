/*
 * Binds the alternate issue number box on the series page, copying each edit into the metadata's
 * alternateNumber.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class StoryNumberField extends TextEditTextUtil {
    public final EditComicFragment.StoryFragment fragment;

    public StoryNumberField(EditComicFragment.StoryFragment owner, View view, boolean enabled, String value) {
        super(view, enabled, R.id.edit_comic_story_number, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // The number is kept as a string, so values such as "1.5" or "12a" are stored unchanged.
        fragment.metadata.alternateNumber = value;
    }

}
