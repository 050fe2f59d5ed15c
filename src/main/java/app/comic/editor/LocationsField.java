/*
 * Binds a StoryFragment's locations entry. The superclass gets the root view, both flags, the
 * locations view id and the starting text, and setListValue stores text into
 * owner.metadata.locations.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.codec.AccountUtil;

public final class LocationsField extends AccountUtil {
   public final EditComicFragment.StoryFragment owner;
   public LocationsField(EditComicFragment.StoryFragment owner, View root, boolean editable, boolean enabled, String value) {

       super(root, editable, enabled, R.id.edit_comic_story_locations, value);
       this.owner = owner;
   }

    @Override
    public void setListValue(String text) {
        owner.metadata.locations = text;
    }

}
