/*
 * Binds the web box of the notes page, copying each edit into the metadata's web as plain text.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class NotesWebField extends TextEditTextUtil {
    public final EditComicFragment.NotesFragment fragment;


    public NotesWebField(EditComicFragment.NotesFragment owner, View view, boolean enabled, String value) {
        super(view, enabled, R.id.edit_comic_notes_web, value);
        fragment = owner;

    }

    @Override
    public final void onValueChanged(String value) {
        // The value is stored unchecked; no format is enforced here.
        fragment.metadata.web = value;
    }

}
