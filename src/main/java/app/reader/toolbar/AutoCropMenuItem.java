/*
 * Toolbar button that flips the reader's auto-crop preference, then passes the fragment its
 * current configuration again through onConfigurationChanged so the reader reapplies its layout
 * with the new value.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.reader.ui2.NewReaderFragment;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;

public class AutoCropMenuItem extends ToolbarButtonController {
	public AutoCropMenuItem(Context a, Boolean b) {
		super(a, b);
	}
	
	@Override
	public ButtonConfig getConfig() {
		ButtonConfig cfg = new ButtonConfig();
		cfg.tag = 314;
		cfg.group = 1;
		cfg.tooltipRes = R.string.set_auto_crop_margins;
		cfg.iconRes = R.drawable.ic_crop_image;
		cfg.inactive = false;
		cfg.shortcut = "Ctrl + Shift + M";
		cfg.viewId = R.id.plg_btn_crop_margins; 
		return cfg;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

    @Override
    public void onButtonClick(View v) {
        // The write goes to the key auto_crop_image, so each click flips the value only while
        // isAutoCropEnabled reads that same key.
        boolean autoCrop = KuroReaderApp.getInstance().prefs.isAutoCropEnabled();
        KuroReaderApp.getInstance().prefs.saveBoolean("auto_crop_image", !autoCrop);
        // Unlike the other reader buttons, the host is cast without an instanceof check, so it
        // must be a NewReaderFragment.
        NewReaderFragment nf = (NewReaderFragment) host;
        nf.onConfigurationChanged(nf.getResources().getConfiguration());
    }
}
