/*
 * Toolbar button that opens the comic info screen over the reader. A click cancels any pending
 * splash task, then replaces the activity's content container with a ComicInfoFragment inside a
 * back-stack transaction, so Back returns to the reader.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.NewReaderFragment;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;

public class InfoMenuItem extends ToolbarButtonController {

    public InfoMenuItem(Context context, Boolean button) {
        super(context, button);
    }

    @Override
    public ButtonConfig getConfig() {
        ButtonConfig cfg = new ButtonConfig();
        cfg.tag = 301;
        cfg.group = 2;
        cfg.iconRes = R.drawable.ic_info;
        cfg.tooltipRes = R.string.book_info;
        cfg.shortcut = "Ctrl + I";
        cfg.viewId = R.id.plg_btn_info;
        return cfg;
    }

    @Override
    public boolean isEnabled() {
		return false;
	}

		@Override
		public void onButtonClick(View v) {
			if (host == null) return;
			if ( !(host instanceof NewReaderFragment))
				return;

			if (((NewReaderFragment) host).splashTask != null)
				((NewReaderFragment) host).splashTask.cancel();

			FragmentManager fm = ((NewReaderFragment) host).viewerActivity.getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
			// Enter and pop-enter share one animation and exit and pop-exit the other, so opening
			// and going back animate the same way.
			ft.setCustomAnimations(
					  R.anim.info_popup_animation,
					  R.anim.info_popup_close_anim,
					  R.anim.info_popup_animation,
					  R.anim.info_popup_close_anim);

			NewReaderFragment reader = (NewReaderFragment) host;
			ComicInfoFragment ix = ComicInfoFragment.newInfoInstance(
					reader.comicData,
					reader.fileHeader);
			// android.R.id.content is the activity's root content view, so the info fragment
			// covers the whole screen, not only the reader.
			ft.replace(android.R.id.content, ix, "ComicInfoPredictiveFragment");
			ft.addToBackStack("ComicInfoPredictiveFragment");
			ft.commit();
		}
}
