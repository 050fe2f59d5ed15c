package app.comic.editor;

import android.view.View;

import app.codec.AccountUtil;
import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * Copies the genre field into the shared metadata on each change.
 */
public final class GenreWatcher extends AccountUtil {
    public final EditComicFragment.PublishFragment editor;

    public GenreWatcher(EditComicFragment.PublishFragment publishFragment, View view, boolean enabled, boolean z2, String value) {
        super(view, enabled, z2, R.id.edit_comic_publishing_genre, value);
        this.editor = publishFragment;
    }

    @Override
    public final void setListValue(String text) {
        // The text is stored as-is; a cleared field stores "" rather than null.
        this.editor.metadata.genre = text;
    }
}
