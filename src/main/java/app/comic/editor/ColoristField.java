/*
 * Binds an AuthorsFragment's colorist entry. The superclass gets the root view, both flags, the
 * colorist view id and the starting text, and setListValue stores text into
 * owner.metadata.colorist.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.codec.AccountUtil;

public final class ColoristField extends AccountUtil {
    public final EditComicFragment.AuthorsFragment owner;
    public ColoristField(EditComicFragment.AuthorsFragment owner, View root, boolean editable, boolean enabled, String value) {

        super(root, editable, enabled, R.id.edit_comic_basic_colorist, value);
        this.owner = owner;
    }

    @Override
    public void setListValue(String text) {
        owner.metadata.colorist = text;
    }

}
