/*
 * Cycles the reader's image fit mode through four stored settings and shows the matching icon. A
 * click saves the next mode in the app preferences. refreshState then redraws the icon and, when
 * the pager is visible, refreshes its pages so the new fit is applied. onAttached and
 * onStateChanged call the same refresh paths, so the icon is read from the saved preference each
 * time rather than from a local copy.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.scale.ReaderMode;
import app.reader.ui2.NewReaderFragment;

public class PageFitAction extends ToolbarButtonController {

    public PageFitAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 303;
        config.group = 3;
        config.tooltipRes = R.string.viewer_image_fit;
        config.iconRes = R.drawable.ic_fit_screen;
        config.shortcut = "Ctrl + W";
        config.viewId = R.id.plg_btn_page_fit;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onButtonClick(View v) {
        // The order is CENTER_INSIDE, FIT_AUTO, FIT_WIDTH, FIT_HEIGHT and back; a saved mode
        // outside these four is left unchanged, yet the refresh below still runs.
        ReaderMode fitMode = KuroReaderApp.getInstance().prefs.getImageFitMode();
        // choose the next fit type in the rotation
        if (fitMode == ReaderMode.CENTER_INSIDE)
            KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.FIT_AUTO);
        else if (fitMode == ReaderMode.FIT_AUTO)
            KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.FIT_WIDTH);
        else if (fitMode == ReaderMode.FIT_WIDTH)
            KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.FIT_HEIGHT);
        else if (fitMode == ReaderMode.FIT_HEIGHT)
            KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.CENTER_INSIDE);
        // notify
        refreshState();
    }

    @Override
    public final void onAttached() {
        // With no host yet, even the icon update is skipped until a later state change.
        if (host != null)
            refreshState();
    }

    @Override
    public final void onStateChanged(int state) {
        if(host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            if (state == 3) {
                // fitting is not available in the continuous vertical mode
                this.getButton().setEnabled(reader.readingDirection != 4);
            }
            // State 4 only redraws the icon, whereas state 1 also refreshes the visible pages.
            if (state == 4) {
                updateIcon();
            }
            if (state == 1) {
                refreshState();
            }
        }
    }

    public final void updateIcon() {
        ReaderMode fitMode = KuroReaderApp.getInstance().prefs.getImageFitMode();
        // A mode outside the four known ones leaves whatever icon was set last.
        if (fitMode == ReaderMode.CENTER_INSIDE)
            this.getButton().setIcon(R.drawable.ic_fit_screen);
        else if (fitMode == ReaderMode.FIT_AUTO)
            this.getButton().setIcon(R.drawable.ic_fit_auto);
        else if (fitMode == ReaderMode.FIT_WIDTH)
            this.getButton().setIcon(R.drawable.ic_fit_width);
        else if (fitMode == ReaderMode.FIT_HEIGHT)
            this.getButton().setIcon(R.drawable.ic_fit_height);
    }

    public final void refreshState() {
        // update the button image
        updateIcon();
        // redraw if needed
        if(host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            // Refreshing is limited to a pager that exists, is visible and has an adapter, so a
            // hidden or unbuilt reader gets only the icon change.
            if(reader.comicPager != null && reader.comicPager.getVisibility() == View.VISIBLE && reader.pageAdapter != null) {
                // refresh page
                reader.pageAdapter.refresh();
            }
        }
    }

}
