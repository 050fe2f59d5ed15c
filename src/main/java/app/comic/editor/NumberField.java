/*
 * Binds a StoryFragment's issue number entry. The superclass gets the root view, one flag, the
 * number view id and the starting text, and setFieldValue stores text unparsed in
 * owner.metadata.number.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.util.PrivateKeyInfoUtil;

public final class NumberField extends PrivateKeyInfoUtil {
    public final EditComicFragment.StoryFragment owner;

    public NumberField(EditComicFragment.StoryFragment owner, View root, boolean editable, String value) {

        super(root, editable, R.id.edit_comic_number, value);
        this.owner = owner;
    }
    @Override
    public void setFieldValue(String text) {
        owner.metadata.number = text;
    }

}
