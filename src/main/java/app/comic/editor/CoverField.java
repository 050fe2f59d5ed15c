/*
 * Binds an AuthorsFragment's cover artist entry. The superclass gets the root view, both flags,
 * the cover view id and the starting text, and setListValue stores text into
 * owner.metadata.coverArtist.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.codec.AccountUtil;

public final class CoverField extends AccountUtil {
    public final EditComicFragment.AuthorsFragment owner;

    public CoverField(EditComicFragment.AuthorsFragment owner, View root, boolean editable, boolean loading, String value) {

        super(root, editable, loading, R.id.edit_comic_basic_cover, value);
        this.owner = owner;
    }

    @Override
    public void setListValue(String text) {
        owner.metadata.coverArtist = text;
    }

}
