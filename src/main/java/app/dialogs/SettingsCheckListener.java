/*
 * Handles a radio group change in one of two ways chosen by mode, and the meaning of target, extra
 * and valueView depends on that mode. Mode 0 serves the cache limits page: it saves
 * cache_limiter_type and enables only the matching limit field. Any other mode serves
 * TouchActionSelectorFragment, passing the chosen action to its host and closing it.
 */
package app.dialogs;

import android.util.Pair;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.reader.action.ReaderAction;

public final class SettingsCheckListener implements RadioGroup.OnCheckedChangeListener {
	
	public final Object target;
	public final Object extra;
	public final TextView valueView;
	
	public final int mode;
	
	public SettingsCheckListener(Object target, Object extra, TextView valueView, int mode) {
		this.mode = mode;
		this.target = target;
		this.extra = extra;
		this.valueView = valueView;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (mode) {
			// Arrow cases do not fall through, so this default runs only for modes other than 0.
			// It scans the first nine pairs, which extra must hold, for one whose second value
			// equals the checked id. On a match it reports that action and the switch state to
			// selectorHost when set, then dismisses the fragment.
			default -> {
				TouchActionSelectorFragment self =
						(TouchActionSelectorFragment) target;
				Pair<ReaderAction, Integer>[] options = (Pair<ReaderAction, Integer>[]) extra;
				MaterialSwitch defaultSwitch = (MaterialSwitch) valueView;
				for(int i = 0; i < 9; ++i) {
					Pair<ReaderAction, Integer> action = options[i];
					if(checkedId == action.second) {
						if(self.selectorHost != null) {
							self.selectorHost.onActionSelected(action.first, defaultSwitch.isChecked());
						}
						self.dismiss();
					}
				}
			}
			case 0 -> {
				TextView sizeView = (TextView) target;
				TextView countView = (TextView) extra;
				TextView ageView = valueView;
				// Codes 0 to 3 (none, size, file count, inactivity) match what
				// CacheSettingsFragment reads. Since LimitValueWatcher saves only from enabled
				// fields, the focused field enabled here is the only one that keeps writing.
				if(checkedId == R.id.limit_none) {
					KuroReaderApp.getInstance().prefs.saveInt(0,"cache_limiter_type");
					if(sizeView!=null) {
						sizeView.setEnabled(false);
					}
					if(countView!=null) {
						countView.setEnabled(false);
					}
					if(ageView!=null) {
						ageView.setEnabled(false);
					}
				} else if(checkedId == R.id.limit_size) {
					KuroReaderApp.getInstance().prefs.saveInt(1,"cache_limiter_type");
					if(sizeView!=null) {
						sizeView.setEnabled(true);
						sizeView.requestFocus();
					}
					if(countView!=null) {
						countView.setEnabled(false);
					}
					if(ageView!=null) {
						ageView.setEnabled(false);
					}
				} else if(checkedId == R.id.limit_file_number) {
					KuroReaderApp.getInstance().prefs.saveInt(2,"cache_limiter_type");
					if(sizeView!=null) {
						sizeView.setEnabled(false);
					}
					if(countView!=null) {
						countView.setEnabled(true);
						countView.requestFocus();
					}
					if(ageView!=null) {
						ageView.setEnabled(false);
					}
				} else if(checkedId == R.id.limit_inactivity) {
					KuroReaderApp.getInstance().prefs.saveInt(3,"cache_limiter_type");
					if(sizeView!=null) {
						sizeView.setEnabled(false);
					}
					if(countView!=null) {
						countView.setEnabled(false);
					}
					if(ageView!=null) {
						ageView.setEnabled(true);
						ageView.requestFocus();
					}
				}
			}
		}
	}
}
