/*
 * Receives shared-preference change callbacks for several unrelated owners in one class: kind,
 * fixed at construction, picks how owner is cast and which keys matter. Each branch reads the new
 * value or compares stored values with a snapshot kept on its owner, then restarts a job, updates
 * a checked state, recreates an activity, sets a pending flag, refreshes library fragments,
 * broadcasts, or reschedules sync. Each branch returns at its end, so only one runs per callback.
 */
package app.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.views.preferences.FullscreenPreference;
import br.com.telbetix.leitor_manga.views.preferences.MiniStatusBarPreference;

import java.util.List;

import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.LibraryCustomizationDialog;
import app.reader.ui2.ComicFolderFragment;
import app.adapter.ComicGridAdapter;
import app.adapter.ComicListAdapter2;
import app.broadcast.LocalBroadcaster;
import app.jobs.JobRunnable;
import app.library2.LibraryUpdate;
import app.settings.SettingsState;
import sync.CloudSyncReceiver;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Kind 0 goes with ImageSettings, 1 FullscreenPreference, 2 MiniStatusBarPreference, 3
         * SettingsActivity, 4 SettingsNavigationActivity, 5 LibraryCustomizationDialog, and any
         * other value with CloudSyncReceiver.
         */
        public final int kind;
        /**
         * Must be of the type kind selects, since each branch casts it unchecked; a mismatch
         * throws ClassCastException on the first change.
         */
        public final Object owner;

        public PrefChangeListener(int kind, Object owner) {
            this.kind = kind;
            this.owner = owner;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (kind) {
                case 0: {
                    final ImageSettings instance = (ImageSettings) owner;
                    // No key filter here: every change, whatever its key, starts a fresh thread
                    // running job 3 on the settings.
                    new Thread(new JobRunnable(3, instance)).start();
                    return;
                }
                case 1: {
                    FullscreenPreference pref = (FullscreenPreference) owner;
                    // Only the preference's own key counts; the stored boolean, false when absent,
                    // is pushed into the checked state so the switch follows changes made
                    // elsewhere.
                    if (key != null && key.equals(pref.preferenceKey)) {
                        pref.setCheckedState(sharedPreferences.getBoolean(pref.preferenceKey, false));
                    }
                    return;
                }
                case 2: {
                    MiniStatusBarPreference pref = (MiniStatusBarPreference) owner;
                    // Same pattern as kind 1, keyed on switchKey.
                    if (key != null && key.equals(pref.switchKey)) {
                        pref.setCheckedState(sharedPreferences.getBoolean(pref.switchKey, false));
                    }
                    return;
                }
                case 3: {
                    SettingsActivity activity = (SettingsActivity) owner;
                    // Language and theme keys rebuild the activity.
                    if ("language".equals(key) || "theme_mode".equals(key) || "interface_theme_color".equals(key) || "theme_amoled_dark".equals(key)) {
                        activity.recreate();
                        activity.setResult(Activity.RESULT_OK);
                    }

                    if (activity.preferenceKeys.contains(key)) {
                        // Compares the values captured on the activity with the stored ones, using
                        // defaults smbj, false, true and true; any difference sets restartPending.
                        // Example: force_notch_space switched from false to true makes
                        // forceNotchSpace differ, so the flag is set; switching it back no longer
                        // meets the condition, but nothing here clears the flag.
                        if (!activity.smbBackend.equals(sharedPreferences.getString("files_smb_backend", "smbj")) ||
                                activity.forceNotchSpace != sharedPreferences.getBoolean("force_notch_space", false) ||
                                activity.thumbnailEngineV2 != sharedPreferences.getBoolean("thumbnail_engine_v2", true) ||
                                activity.adaptiveLibraryFilename != sharedPreferences.getBoolean("adaptive_library_filename", true)) {
                            activity.restartPending = true;
                        }
                    }
                    return;
                }
                case 4: {
                    SettingsNavigationActivity activity = (SettingsNavigationActivity) owner;
                    // Unlike kind 3, a null key skips the whole branch.
                    if (key != null) {
                        if (key.equals("language") || key.equals("theme_mode") || key.equals("interface_theme_color") || key.equals("theme_amoled_dark")) {
                            activity.recreate();
                        }

                        if (key.equals("volume_name_format") || key.equals("chapter_name_format")) {
                            // Changing either name format makes the thumbnail cache reload its
                            // format names.
                            KuroReaderApp.getInstance().thumbnailCache.loadFormatNames();
                        }

                        if (activity.prefKeys.contains(key)) {
                            SettingsState snapshot = activity.settings2;
                            // Same snapshot check as kind 3 plus sorting_order (default "0"), read
                            // through settings2's own preferences object rather than the
                            // callback's argument; a difference sets detailsOpen.
                            if (!((String) snapshot.smbBackend).equals(((SharedPreferences) snapshot.preferences).getString("files_smb_backend", "smbj")) ||
                                    snapshot.forceNotchSpace != ((SharedPreferences) snapshot.preferences).getBoolean("force_notch_space", false) ||
                                    snapshot.thumbnailEngineV2 != ((SharedPreferences) snapshot.preferences).getBoolean("thumbnail_engine_v2", true) ||
                                    snapshot.adaptiveLibraryFilename != ((SharedPreferences) snapshot.preferences).getBoolean("adaptive_library_filename", true) ||
                                    !((String) snapshot.sortingOrder).equals(((SharedPreferences) snapshot.preferences).getString("sorting_order", "0"))) {
                                activity.detailsOpen = true;
                            }
                        }
                    }
                    return;
                }
                case 5: {
                    LibraryCustomizationDialog dialog = (LibraryCustomizationDialog) owner;
                    FragmentActivity activity = dialog.hostActivity;
                    // Keys listed in the dialog's prefKeys end the callback without any refresh.
                    for (String pk : dialog.prefKeys) {
                        if (pk.equals(key)) {
                            return;
                        }
                    }

                    if ("main_book_list_reverse_sorting".equals(key) || "categories_reverse_sorting".equals(key) || "single_files_as_unknown".equals(key)) {
                        // In list mode 2 the open expanded-category and folder fragments reload
                        // their display settings and redraw every row in place; in other modes the
                        // library is told to rebuild its book list through a local broadcast.
                        if (dialog.listMode == 2) {
                            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof ComicCategoryExpandedFragment) {
                                    ComicGridAdapter adapter = ((ComicCategoryExpandedFragment) fragment).adapter;
                                    adapter.bitmapCache.loadSettings(false);
                                    // Range 0 to the item count marks every row changed without
                                    // altering the data.
                                    adapter.notifyItemRangeChanged(0, adapter.comics.size());
                                } else if (fragment instanceof ComicFolderFragment) {
                                    ComicListAdapter2 adapter = ((ComicFolderFragment) fragment).comicAdapter;
                                    adapter.displayOptions.loadSettings(false);
                                    adapter.notifyItemRangeChanged(0, adapter.items.size());
                                }
                            }
                        } else {
                            // Carries UPDATE_BOOK_LIST under the extra name LibraryManagerService.
                            Intent intent2 = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
                            intent2.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
                            LocalBroadcaster.getInstance(activity).sendBroadcast(intent2);
                        }
                    } else if ("main_book_list_show_continue".equals(key) || "categories_show_continue".equals(key)) {
                        // Every LibraryFlexFragment the fragment manager currently holds refreshes
                        // its resume card.
                        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof LibraryFlexFragment) {
                                ((LibraryFlexFragment) fragment).updateResumeCard();
                            }
                        }
                    } else {
                        // Any other key rebuilds the preview for the current list mode, book
                        // preview for 0 and 2, category preview for 1, and passes the key on;
                        // other mode values do nothing.
                        int i = dialog.listMode;
                        if (i == 0 || i == 2) {
                            dialog.bindBookPreview();
                            dialog.notifyPreferenceChanged(key);
                        } else if (i == 1) {
                            dialog.bindCategoryPreview();
                            dialog.notifyPreferenceChanged(key);
                        }
                    }
                    return;
                }
                default: {
                    // Reached for every kind outside 0 to 5.
                    CloudSyncReceiver receiver = (CloudSyncReceiver) owner;
                    if ("gd_sync_interval".equals(key) || "gd_sync_interval_time".equals(key)) {
                        // Either interval key reschedules sync.
                        receiver.updateScheduler();
                    }
                    if ("gd_enabled_autosync".equals(key)) {
                        // Re-reads the flag through the app's preference wrapper, default true,
                        // rather than from the sharedPreferences argument.
                        receiver.autoSyncEnabled = KuroReaderApp.getInstance().prefs.getBooleanPreference("gd_enabled_autosync", true);
                    }
                    return;
                }
            }
        }
    }
