/*
 * Binds an AuthorsFragment's letterer entry. The superclass gets the root view, both flags, the
 * letterer view id and the starting text, and setListValue stores text into
 * owner.metadata.letterer.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.codec.AccountUtil;

public final class LettererField extends AccountUtil {
    public final EditComicFragment.AuthorsFragment owner ;
    public LettererField(EditComicFragment.AuthorsFragment owner, View root, boolean editable, boolean isComic, String value) {

        super(root, editable, isComic, R.id.edit_comic_basic_letterer, value);
        this.owner = owner;

    }

    @Override
    public void setListValue(String text) {
        owner.metadata.letterer = text;
    }

}
