/*
 * Saves the cache location picked on the location page of CacheSettingsFragment and updates the
 * views tied to it. The internal, external, cache_location_kuro_folder and custom buttons store
 * codes 0 to 3 under cache_location, the same codes that page reads back. The folder selector is
 * shown only for custom, and the warning for every choice except internal. An id matching none of
 * the four buttons changes nothing.
 */
package app.dialogs;

import android.view.View;
import android.widget.RadioGroup;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

public final class CacheLocationListener implements RadioGroup.OnCheckedChangeListener {
	
	public final FolderSelectorView folderSelector;
	public final View externalWarning;
	
	public CacheLocationListener(FolderSelectorView f, View extWarn) {
		this.folderSelector = f;
		this.externalWarning = extWarn;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		View warn = externalWarning;
		FolderSelectorView folderSelectorView = folderSelector;
		if(checkedId == R.id.cache_location_internal) {
			folderSelectorView.setVisibility(View.GONE);
			warn.setVisibility(View.GONE);
			KuroReaderApp.getInstance().prefs.saveInt(0,"cache_location");
		} else if(checkedId == R.id.cache_location_external) {
			folderSelectorView.setVisibility(View.GONE);
			warn.setVisibility(View.VISIBLE);
			KuroReaderApp.getInstance().prefs.saveInt(1,"cache_location");
		} else if(checkedId == R.id.cache_location_kuro_folder) {
			folderSelectorView.setVisibility(View.GONE);
			warn.setVisibility(View.VISIBLE);
			KuroReaderApp.getInstance().prefs.saveInt(2,"cache_location");
		} else if(checkedId == R.id.cache_location_custom) {
			folderSelectorView.setVisibility(View.VISIBLE);
			warn.setVisibility(View.VISIBLE);
			KuroReaderApp.getInstance().prefs.saveInt(3,"cache_location");
		}
	}
	
}
