/*
 * Binds the scan-information box of the notes page, copying each edit into the metadata's
 * scanInformation.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class NotesScanField extends TextEditTextUtil {
    public final EditComicFragment.NotesFragment fragment;


    public NotesScanField(EditComicFragment.NotesFragment owner, View view, boolean enabled, String value) {
        super(view, enabled, R.id.edit_comic_notes_scan, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // The string is stored as received; an emptied box leaves an empty string, not null.
        fragment.metadata.scanInformation = value;
    }

}
