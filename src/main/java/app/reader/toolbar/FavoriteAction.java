/*
 * Toggles whether the open comic is a favorite and keeps the toolbar button's icon and tooltip in
 * step with that flag. A click flips the flag on the reader's comic data, stamps it, saves it to
 * the database and pushes it to the app. When state 1 arrives, onStateChanged redraws the button
 * from the stored flag.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.NewReaderFragment;

public class FavoriteAction extends ToolbarButtonController {

    public FavoriteAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 308;
        config.group = 1;
        config.tooltipRes = R.string.comic_info_add_favorite;
        config.iconRes = R.drawable.ic_favorite_outline;
        // Starts inactive; the outline icon and add tooltip set here are replaced by
        // onStateChanged once state 1 brings the real flag.
        config.inactive = true;
        config.shortcut = "Ctrl + Shift + F";
        config.viewId = R.id.plg_btn_favorite;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onButtonClick(View v) {
        if (host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            reader.comicData.favorite = !reader.comicData.favorite;
            // The time is kept in whole seconds, so milliseconds are divided by 1000; for example
            // 5123 ms becomes 5.
            reader.comicData.lastRead = (System.currentTimeMillis() / 1000);
            KuroReaderApp.getInstance().database.updateComicFavorite(reader.comicData);
            // The filled icon and remove tooltip show when the flag is now set, and the outline
            // and add ones when it was cleared.
            this.getButton().setIcon(reader.comicData.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
            this.getButton().setTooltip(reader.comicData.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
            KuroReaderApp.getInstance().updateComicBook(reader.comicData);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        if (state == 1) {
            if (host instanceof NewReaderFragment) {
                NewReaderFragment reader = (NewReaderFragment) host;
                this.getButton().setIcon(reader.comicData.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
                this.getButton().setTooltip(reader.comicData.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
            }
        }
    }
}
