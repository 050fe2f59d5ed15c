/*
 * Binds the alternate-series count box on the series page, turning each edit into an int on the
 * metadata's alternateCount.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class StoryCountField extends TextEditTextUtil {
    public final EditComicFragment.StoryFragment fragment;

    public StoryCountField(EditComicFragment.StoryFragment owner, View view, boolean enabled, int value) {
        super(view, enabled, R.id.edit_comic_story_count, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // Empty text stores -1 and "12" stores 12. Any text parseInt cannot read, such as "1.5" or
        // an out-of-range number, throws NumberFormatException.
        fragment.metadata.alternateCount = value.isEmpty() ? -1 : Integer.parseInt(value);
    }

}
