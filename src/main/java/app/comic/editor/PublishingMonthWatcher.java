/*
 * Connects the publishing-month field to the publish editor's metadata, starting from an int
 * month.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.util.PrivateKeyInfoUtil;

public final class PublishingMonthWatcher extends PrivateKeyInfoUtil {
    public final EditComicFragment.PublishFragment editor;

    public PublishingMonthWatcher(EditComicFragment.PublishFragment publishFragment, View view, boolean editable, int i) {
        super(view, editable, R.id.edit_comic_publishing_month, i);
        this.editor = publishFragment;
    }

    @Override
    public final void setFieldValue(String text) {
        // Empty text stores -1. Otherwise the text must be a decimal number, so "03" stores 3 and
        // "12" stores 12.
        this.editor.metadata.month = text.isEmpty() ? -1 : Integer.parseInt(text);
    }
}
