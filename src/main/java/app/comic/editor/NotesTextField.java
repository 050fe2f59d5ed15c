/*
 * Binds the main notes box of the notes page, copying each edit into the metadata's notes.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class NotesTextField extends TextEditTextUtil {
    public final EditComicFragment.NotesFragment fragment;

    public NotesTextField(EditComicFragment.NotesFragment owner, View view, boolean enabled, String value) {
        super(view, enabled, R.id.edit_comic_notes_notes, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // The string is stored as received, without trimming.
        fragment.metadata.notes = value;
    }

}
