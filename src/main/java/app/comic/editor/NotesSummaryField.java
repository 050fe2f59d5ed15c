/*
 * Binds the summary box, which sits on the series page despite its notes-style id, and copies each
 * edit into the metadata's summary.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class NotesSummaryField extends TextEditTextUtil {
    public final EditComicFragment.StoryFragment fragment;


    public NotesSummaryField(EditComicFragment.StoryFragment owner, View view, boolean enabled, String value) {
        super(view, enabled, R.id.edit_comic_notes_summary, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // The string is stored as received, without trimming.
        fragment.metadata.summary = value;
    }

}
