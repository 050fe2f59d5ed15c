/*
 * Switches the reader between single, double and double-with-cover page display, kept as 1, 3 and
 * 4 in the app preferences. A click advances the stored mode. refreshState turns that mode into
 * the reader's actual layout, taking screen orientation into account, and then updates the icon.
 * onStateChanged sends state 1 to the full refresh, state 3 to the enabled check and state 4 to
 * the icon alone.
 */
package app.reader.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.NewReaderFragment;

public class PageModeAction extends ToolbarButtonController {

    public PageModeAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 304;
        config.group = 3;
        config.tooltipRes = R.string.viewer_page_mode;
        config.iconRes = R.drawable.ic_page_single;
        config.shortcut = "Ctrl + P";
        config.viewId = R.id.plg_btn_page_mode;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    // display modes: 1 single page, 3 double page, 4 double page with cover
    public final void updateIcon() {
        int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        if (pageMode == 1)
            this.getButton().setIcon(R.drawable.ic_page_single);
        else if (pageMode == 3)
            this.getButton().setIcon(R.drawable.ic_page_double);
        else if (pageMode == 4)
            this.getButton().setIcon(R.drawable.ic_page_double_cover);
    }

    public final void refreshState() {
        int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        Context context = resolveContext();
        // When no context can be resolved the method stops before touching the reader or the icon.
        if (context == null)
            return;
        // check rotation
        int orientation = Utils.getScreenOrientation(host.getActivity());
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Double pages are shown whenever the landscape-only setting is off or the screen is
        // landscape; with the setting on in portrait this is false, so mode 3 or 4 falls back to
        // single pages.
        boolean forceDisplayDouble = !KuroReaderApp.getInstance().prefs.isDoublePageLandscape() || isLandscape;
        // set new display mode
        if (host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            // The field and setDoublePageMode always get the same value; mode 4 differs from mode
            // 3 only by passing true as the second argument.
            if(pageMode == 1) {
                reader.doublePageMode = false;
                reader.setDoublePageMode(false, false);
            } else if (pageMode == 3) {
                reader.doublePageMode = forceDisplayDouble;
                reader.setDoublePageMode(forceDisplayDouble, false);
            } else if (pageMode == 4){
                reader.doublePageMode = forceDisplayDouble;
                reader.setDoublePageMode(forceDisplayDouble, true);
            }
            // Disabled in reading direction 4, the same rule the fit button applies.
            this.getButton().setEnabled(reader.readingDirection != 4);
        }
        // notify
        updateIcon();
    }

    @Override
    public final void onStateChanged(int state) {
        if(host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            if(state == 3) {
                this.getButton().setEnabled(reader.readingDirection != 4);
            } else if(state == 1) {
                refreshState();
            } else if(state == 4) {
                updateIcon();
            }
        }
    }


    @Override
    public final void onButtonClick(View v) {
        // choose the next display mode in the rotation
        int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        // The order is 1, 3, 4 and back to 1; any other stored value is not advanced, but the
        // layout is still refreshed.
        if(pageMode == 1)
            KuroReaderApp.getInstance().prefs.savePageDisplayMode(3);
        else if (pageMode == 3)
            KuroReaderApp.getInstance().prefs.savePageDisplayMode(4);
        else if (pageMode == 4)
            KuroReaderApp.getInstance().prefs.savePageDisplayMode(1);
        // notify
        refreshState();
    }

}
