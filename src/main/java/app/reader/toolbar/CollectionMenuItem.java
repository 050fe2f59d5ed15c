/*
 * Toolbar button that opens the collection picker for the comic open in the reader, passing the
 * comic's data through newInstance; a host other than NewReaderFragment makes the click do
 * nothing.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.ui2.NewReaderFragment;
import app.dialogs.CollectionPickerDialog;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;

public class CollectionMenuItem extends ToolbarButtonController {
	public CollectionMenuItem(Context a, Boolean b) {
		super(a, b);
	}

	@Override
	public ButtonConfig getConfig() {
		ButtonConfig cfg = new ButtonConfig();
		cfg.tag = 313;
		cfg.group = 1;
		cfg.tooltipRes=R.string.library_collection_title;
		cfg.iconRes=R.drawable.ic_bookshelf;
		cfg.shortcut = "Ctrl + Shift + C";
		cfg.viewId = R.id.plg_btn_collection; 
		cfg.inactive = true;
		return cfg;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

    @Override
    public void onButtonClick(View v) {
        // instanceof is false for a null host too, so no separate null check is needed.
        if (!(this.host instanceof NewReaderFragment)) return;
        NewReaderFragment handle = (NewReaderFragment) this.host;
        // Shown through the viewer activity's getSupportFragmentManager(), not the fragment's own, under the tag
        // "manage_collection_dialog".
        CollectionPickerDialog.newInstance(handle.comicData).show(handle.viewerActivity.getSupportFragmentManager(), "manage_collection_dialog");
    }
}
