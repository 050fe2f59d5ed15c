/*
 * Toolbar button that opens the cover selector for the comic being read, ignoring clicks when the
 * host isn't a NewReaderFragment.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.ui2.NewReaderFragment;
import app.dialogs.CoverSelectorFragment;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;

public class CoverMenuItem extends ToolbarButtonController {
	public CoverMenuItem(Context a, Boolean b) {
		super(a, b);
	}

	@Override
	public ButtonConfig getConfig() {
		ButtonConfig cfg = new ButtonConfig();
		cfg.tag = 309;
		cfg.group = 1;
		cfg.tooltipRes=R.string.comic_info_cover_edit;
		cfg.iconRes=R.drawable.ic_image_edit_outline;
		cfg.shortcut = "Ctrl + Shift + I";
		cfg.viewId = R.id.plg_btn_change_cover; 
		cfg.inactive = true;
		return cfg;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

    @Override
    public void onButtonClick(View v) {
        if (!(this.host instanceof NewReaderFragment)) return;
        NewReaderFragment handle = (NewReaderFragment) this.host;
        // Shown through the reader fragment's child fragment manager under cover_selector, so it
        // belongs to the fragment rather than the activity, unlike the collection picker.
        CoverSelectorFragment.newInstance(handle.comicData).show(this.host.getChildFragmentManager(), "cover_selector");
    }
}
