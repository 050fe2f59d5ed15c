/*
 * Binds an AuthorsFragment's writer entry. The superclass gets the root view, both flags, the
 * writer view id and the starting text, and setListValue stores text into owner.metadata.writer.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.codec.AccountUtil;

public final class WriterField extends AccountUtil {

    public final EditComicFragment.AuthorsFragment owner;

    public WriterField(EditComicFragment.AuthorsFragment owner, View root, boolean iconVisible, boolean removable, String value) {
        super(root, iconVisible, removable, R.id.edit_comic_basic_writer, value);

        this.owner = owner;

    }

    @Override
    public void setListValue(String text) {
        owner.metadata.writer = text;

    }

}
