/*
 * Binds a StoryFragment's series entry. The superclass gets the root view, one flag, the series
 * view id and the starting text, and setFieldValue writes text to owner.metadata.series.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.util.PrivateKeyInfoUtil;

public final class SeriesField extends PrivateKeyInfoUtil {
       public final EditComicFragment.StoryFragment owner;
       public SeriesField(EditComicFragment.StoryFragment owner, View root, boolean editable, String value) {
           super(root, editable, R.id.edit_comic_series, value);
           this.owner = owner;
       }
    @Override
    public void setFieldValue(String text) {
        owner.metadata.series = text;
    }

}
