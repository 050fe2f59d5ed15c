/*
 * Connects the publishing-day field to the publish editor's metadata, starting from an int day.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.util.PrivateKeyInfoUtil;

public final class PublishingDayWatcher extends PrivateKeyInfoUtil {
    public final EditComicFragment.PublishFragment editor;

    public PublishingDayWatcher(EditComicFragment.PublishFragment publishFragment, View view, boolean editable, int i) {
        super(view, editable, R.id.edit_comic_publishing_day, i);
        this.editor = publishFragment;
    }

    @Override
    public final void setFieldValue(String text) {
        // Empty text stores -1. Otherwise the text must be a decimal number, so "09" stores 9.
        this.editor.metadata.day = text.isEmpty() ? -1 : Integer.parseInt(text);
    }
}
