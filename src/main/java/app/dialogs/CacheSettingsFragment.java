/*
 * Shows one of five settings pages in a ThemedDialog, chosen by the page index given to the
 * constructor: cache enabling, cache limits, cache location, reader rendering mode and thumbnail
 * color depth. onCreateContent inflates that page's layout into the base dialog's root.
 * onViewCreated then reads the stored preferences, checks the matching option and attaches
 * listeners that write each later change straight back to preferences. The limits page hands its
 * fields to LimitValueWatcher and SettingsCheckListener, and the location page hands its views to
 * CacheLocationListener. The last two pages close through ClickDispatcher.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import app.folder.FileHeader;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.text.MaxValueFilter;
import app.ui2.BaseDialogFragment;

import java.io.File;
import java.util.Locale;

public final class CacheSettingsFragment extends BaseDialogFragment {
	
	/**
	 * Page selector: 0 is enabling, 1 limits, 2 location, 3 rendering, and any other value
	 * thumbnail color depth. Every switch in this class reads it the same way.
	 */
	public final int pageIndex;
	
	public CacheSettingsFragment(int page) {
		pageIndex = page;
	}
	
	@Override
	public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
		switch(pageIndex) {
			case 0 -> inflater.inflate(R.layout.cache_set_enable,root, true);
			case 1 -> inflater.inflate(R.layout.cache_set_limiter,root, true);
			case 2 -> inflater.inflate(R.layout.cache_set_download_location,root, true);
			case 3 -> inflater.inflate(R.layout.setting_reader_rendering,root, true);
			default -> inflater.inflate(R.layout.setting_thumbnail_color_depth,root, true);
		}
	}
	
	@Override
	public final boolean isFixedSize() {
		return switch(pageIndex) {
			case 0 -> false;
			case 1 -> false;
			case 2 -> false;
			case 3 -> false;
			default -> false;
		};
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		return switch(pageIndex) {
			case 0 -> new ThemedDialog(requireContext(), this.getTheme());
			case 1 -> new ThemedDialog(requireContext(), this.getTheme());
			case 2 -> new ThemedDialog(requireContext(), this.getTheme());
			case 3 -> new ThemedDialog(requireContext(), this.getTheme());
			default -> new ThemedDialog(requireContext(), this.getTheme());
		};
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		switch(pageIndex) {
			case 0 -> {
				super.onViewCreated(view, savedInstanceState);
				// Page 0: stored cache_enabled_type values 0, 1 and 2 check all, none and custom,
				// and only custom shows the extra view. Any other stored value leaves the group
				// unchecked.
				RadioGroup radioGroup = view.findViewById(R.id.cache_enabled_options);
				if(radioGroup!=null) {
					View extraView = view.findViewById(R.id.cache_enabled_custom_view);
					int activityState = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_enabled_type", 0);
					if(activityState == 0) {
						radioGroup.check(R.id.cache_enabled_all);
						extraView.setVisibility(View.GONE);
					} else if(activityState == 1) {
						radioGroup.check(R.id.cache_enabled_none);
						extraView.setVisibility(View.GONE);
					} else if(activityState == 2) {
						radioGroup.check(R.id.cache_enabled_custom);
						extraView.setVisibility(View.VISIBLE);
					}
					// The listener is attached after the initial check, so restoring the saved
					// state writes nothing back. Later picks save the same 0 to 2 codes.
					radioGroup.setOnCheckedChangeListener((r, i)->{
						if(i == R.id.cache_enabled_all) {
							extraView.setVisibility(View.GONE);
							KuroReaderApp.getInstance().prefs.saveInt(0,"cache_enabled_type");
						} else if(i == R.id.cache_enabled_none) {
							extraView.setVisibility(View.GONE);
							KuroReaderApp.getInstance().prefs.saveInt(1,"cache_enabled_type");
						} else if(i == R.id.cache_enabled_custom) {
							extraView.setVisibility(View.VISIBLE);
							KuroReaderApp.getInstance().prefs.saveInt(2,"cache_enabled_type");
						}
					});
				}
			}
			case 1 -> {
				super.onViewCreated(view, savedInstanceState);
				RadioGroup radioGroup = view.findViewById(R.id.limiter_options);
				if(radioGroup!=null) {
					// These fields hold the size, file count and inactivity days. Each may be
					// absent from the layout, which is why every use is null-checked.
					TextView limit_editText_numeric = view.findViewById(R.id.limit_size_value);
					TextView limit_editText_number = view.findViewById(R.id.limit_number_value);
					TextView limit_editText_days = view.findViewById(R.id.limit_inactivity_value);
					
					// With no stored type, the size limiter (1) is assumed. The stored values
					// default to -1, meaning never set.
					int limitMode = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_limiter_type", 1);
					
					long limitSize = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_size", -1L);
					long limitCount = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_count", -1L);
					long limitAge = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_age", -1L);
					
					if(limit_editText_numeric != null) {
						// The hints show the values LimitValueWatcher saves when a field is left
						// empty: 2048 for size, 25 files and 7 days.
						limit_editText_numeric.setHint(String.format(getString(R.string.cache_set_limiter_size_mode), 2048));
						limit_editText_numeric.addTextChangedListener(new LimitValueWatcher(limit_editText_numeric, 0));
						// A stored value of -1, or one equal to the hinted default, leaves the
						// field empty so the hint shows. For example, a stored size of 4096 is
						// filled in, but 2048 is not.
						if(limitSize!=-1) {
							if(limitSize!=2048L) {
								// This setText runs after the watcher is attached, so it passes
								// through LimitValueWatcher, which stores the value again if the
								// field is enabled at that moment.
								limit_editText_numeric.setText(String.valueOf(limitSize));
							}
						}
					}
					if(limit_editText_number != null) {
						limit_editText_number.setHint(
								getString(R.string.cache_set_limiter_file_count)+": "+
								String.format(Locale.getDefault(), getResources().getQuantityString(R.plurals.file_count, 25), 25)
						);
						limit_editText_number.addTextChangedListener(new LimitValueWatcher(limit_editText_number, 1));
						limit_editText_number.setFilters(new InputFilter[] {
								new MaxValueFilter(Integer.MAX_VALUE)
						});
						if(limitCount!=-1) {
							if(limitCount!=25L) {
								limit_editText_number.setText(String.valueOf(limitCount));
							}
						}
					}
					if(limit_editText_days != null) {
						limit_editText_days.setHint(String.format(Locale.getDefault(), getResources().getQuantityString(R.plurals.cache_set_limiter_inactivity_mode_days, 7), 7));
						limit_editText_days.setFilters(new InputFilter[] {
								new MaxValueFilter(Integer.MAX_VALUE)
						});
						limit_editText_days.addTextChangedListener(new LimitValueWatcher(limit_editText_days, 2));
						if(limitAge!=-1) {
							if(limitAge!=7L) {
								limit_editText_days.setText(String.valueOf(limitAge));
							}
						}
					}
					// Mode 0 makes SettingsCheckListener handle the limiter group. Because it is
					// attached before the check below, that check can fire it, which re-saves the
					// same cache_limiter_type and focuses the chosen field.
					radioGroup.setOnCheckedChangeListener(new SettingsCheckListener(limit_editText_numeric, limit_editText_number, limit_editText_days, 0));
					// Only the field for the stored mode is enabled: 1 size, 2 file count, 3
					// inactivity, while 0 disables all three. Any other stored value changes
					// nothing.
					if(limitMode == 0) {
						radioGroup.check(R.id.limit_none);
						if(limit_editText_numeric!=null) {
							limit_editText_numeric.setEnabled(false);
						}
						if(limit_editText_number!=null) {
							limit_editText_number.setEnabled(false);
						}
						if(limit_editText_days!=null) {
							limit_editText_days.setEnabled(false);
						}
					} else if(limitMode == 1) {
						radioGroup.check(R.id.limit_size);
						if(limit_editText_numeric!=null) {
							limit_editText_numeric.setEnabled(true);
						}
						if(limit_editText_number!=null) {
							limit_editText_number.setEnabled(false);
						}
						if(limit_editText_days!=null) {
							limit_editText_days.setEnabled(false);
						}
					} else if(limitMode == 2) {
						radioGroup.check(R.id.limit_file_number);
						if(limit_editText_numeric!=null) {
							limit_editText_numeric.setEnabled(false);
						}
						if(limit_editText_number!=null) {
							limit_editText_number.setEnabled(true);
						}
						if(limit_editText_days!=null) {
							limit_editText_days.setEnabled(false);
						}
					} else if(limitMode == 3) {
						radioGroup.check(R.id.limit_inactivity);
						if(limit_editText_numeric!=null) {
							limit_editText_numeric.setEnabled(false);
						}
						if(limit_editText_number!=null) {
							limit_editText_number.setEnabled(false);
						}
						if(limit_editText_days!=null) {
							limit_editText_days.setEnabled(true);
						}
					}
				}
			}
			case 2 -> {
				super.onViewCreated(view, savedInstanceState);
				
				RadioGroup radioGroup = view.findViewById(R.id.cache_location_options);
				if(radioGroup!=null) {
					FolderSelectorView folderSelectorView = view.findViewById(R.id.custom_folder_selector);
					View warn = view.findViewById(R.id.external_warning);
					
					int currStorageIndx = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_location", 0);
					File[] fs = view.getContext().getExternalCacheDirs();
					boolean externalStorage = false;
					// Entry 0 of getExternalCacheDirs is primary storage and entries can be null,
					// so only later non-null entries are inspected. A removable volume among them
					// keeps the external option, and its description, when present, is appended to
					// that button's label.
					if(fs!=null&&fs.length>1) {
						for(int i = 0;i < fs.length;i++) {
							if(i == 0 || fs[i] == null) continue;
							StorageInfo ext = ReaderUtils.findVolumeForPath(view.getContext(), fs[i].getAbsolutePath());
							if(ext!=null) {
								if(ext.removable) {
									externalStorage = true;
									if(ext.description!=null) {
										((RadioButton)radioGroup.findViewById(R.id.cache_location_external)).setText(getString(R.string.storage_external) +" ("+ext.description+")");
									}
								}
							}
						}
					}
					// Without a removable volume, a stored 1 is shown as internal and the external
					// button is hidden. The stored value itself stays 1 until the user picks
					// again; for example, cache_location 1 with no card checks internal.
					if(!externalStorage) {
						if(currStorageIndx==1)currStorageIndx=0;
						radioGroup.findViewById(R.id.cache_location_external).setVisibility(View.GONE);
					}
					// These codes match the ones CacheLocationListener saves, so restoring and
					// changing the choice give the same visibility: the selector only for 3, the
					// warning for everything but 0.
					if(currStorageIndx == 0) {
						radioGroup.check(R.id.cache_location_internal);
						folderSelectorView.setVisibility(View.GONE);
						warn.setVisibility(View.GONE);
					} else if(currStorageIndx == 1) {
						radioGroup.check(R.id.cache_location_external);
						folderSelectorView.setVisibility(View.GONE);
						warn.setVisibility(View.VISIBLE);
					} else if(currStorageIndx == 2) {
						radioGroup.check(R.id.cache_location_kuro_folder);
						folderSelectorView.setVisibility(View.GONE);
						warn.setVisibility(View.VISIBLE);
					} else if(currStorageIndx == 3) {
						radioGroup.check(R.id.cache_location_custom);
						folderSelectorView.setVisibility(View.VISIBLE);
						warn.setVisibility(View.VISIBLE);
					}
					
					// A non-empty stored locator becomes the selector's starting folder, and each
					// newly chosen path is saved back in locator form.
					String loc = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("cache_location_custom", null);
					if(loc!=null&&!loc.isEmpty()) {
						folderSelectorView.setDefaultFolder(FileHeader.parse(loc));
					}
					folderSelectorView.setOnPathChangeListener((path)->{
						KuroReaderApp.getInstance().prefs.saveString("cache_location_custom", path.toLocator());
					});
					
					// Attached after the initial check, so restoring the selection saves nothing.
					radioGroup.setOnCheckedChangeListener(new CacheLocationListener(folderSelectorView, warn));
				}
			}
			case 3 -> {
				super.onViewCreated(view, savedInstanceState);
				view.setClipToOutline(true);
				CheckableViewGroup mode = view.findViewById(R.id.rendering_mode);
				if(mode != null) {
					// The stored rendering mode is used directly as the child index, and each
					// selection saves its index to rendering_mode.
					mode.setSelectedIndex(KuroReaderApp.getInstance().prefs.getRenderingMode());
					mode.setOnSelectionChangeListener((index) -> {
						KuroReaderApp.getInstance().prefs.saveInt(index, "rendering_mode");
					});
				}
				// Mode 1 of ClickDispatcher dismisses this fragment.
				view.findViewById(R.id.btn_done).setOnClickListener(new ClickDispatcher(1, this));
			}
			default -> {
				super.onViewCreated(view, savedInstanceState);
				view.setClipToOutline(true);
				CheckableViewGroup mode = view.findViewById(R.id.color_mode);
				if(mode != null) {
					// Index 2 is offered only on API 28 (P) and later, where it is also the
					// default; older versions default to 0. For example, on API 26 with nothing
					// stored, index 0 is selected.
					int currentDepth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
							? 2
							: 0;
					currentDepth = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt(
							"thumb_color_depth", currentDepth);
					// The third child is hidden rather than removed, so indexes 0 and 1 keep their
					// positions.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
						((CheckboxRoundView) mode.getChildAt(2)).setVisibility(View.GONE);
					}
					mode.setSelectedIndex(currentDepth);
					mode.setOnSelectionChangeListener((index) -> KuroReaderApp.getInstance()
							.prefs.saveInt(index,
									"thumb_color_depth"));
				}
				// Mode 3 of ClickDispatcher also dismisses this fragment.
				view.findViewById(R.id.btn_done).setOnClickListener(new ClickDispatcher(3, this));
			}
		}
	}
}
