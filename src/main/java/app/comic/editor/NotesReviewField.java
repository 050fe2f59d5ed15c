/*
 * Binds the review box of the notes page: the base class receives the widget id and starting
 * value, and each edit is copied into the metadata's review.
 */
package app.comic.editor;

import android.view.View;

import app.util.TextEditTextUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class NotesReviewField extends TextEditTextUtil {
    public final EditComicFragment.NotesFragment fragment;


    public NotesReviewField(EditComicFragment.NotesFragment owner, View view, boolean enabled, String value) {
        super(view, enabled, R.id.edit_comic_notes_review, value);
        fragment = owner;
    }

    @Override
    public final void onValueChanged(String value) {
        // The string is stored as received, with no trimming and no null conversion.
        fragment.metadata.review = value;
    }

}
