/*
 * Routes broadcasts to one of several jobs picked by the kind value fixed at construction, with
 * target holding the object that job acts on. Kind 0 appends a timestamped line to the log file
 * whose path is held in target. Kind 3 turns a LibraryUpdate event into refreshes of a
 * LibraryFlexFragment and the fragments beside it. Kind 4 does nothing, and every other kind shows
 * battery state on a MiniStatusBarView. The receiver keeps no state between calls beyond kind and
 * target.
 */
package app.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;

import app.adapter.ComicGridAdapter;
import app.adapter.ComicLibraryAdapter;
import app.library2.LibraryUpdate;
import app.settings.BookListSettings;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.LibraryFlexFragment;

/* Left out: kinds 1, 2 and 4 below are library receivers (a refresh trigger, a Kotlin intent handler, a connectivity monitor): nothing in the app builds them
import handler.IntentHandler;
import network.ConnectivityMonitor;
import refresh.RefreshTarget;
*/

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class DispatchReceiver extends BroadcastReceiver {

    /**
     * Chosen once in the constructor; onReceive branches on it for every broadcast.
     */
    public final int kind;
    /**
     * Its runtime type must match kind: a String path for 0, a LibraryFlexFragment for 3, a
     * MiniStatusBarView for the battery branch. A mismatch throws ClassCastException in onReceive.
     */
    public Object target;

    /**
     * Gives kind 0 with target left null, so a log path has to be assigned to target before a log
     * broadcast arrives.
     */
    public DispatchReceiver() {
        this.kind = 0;
    }

    public DispatchReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int type = this.kind;
        if (type == 0) {
            String message = intent.getExtras().getString("log");
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // The second argument opens the file in append mode, so each broadcast adds a line
                // instead of replacing the file.
                FileWriter writer = new FileWriter((String) this.target, true);
                // Each line is the formatted current time, " : ", then the message.
                writer.append(sdf.format(new Date()) + " : " + message + "\n");
                writer.close();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        /* Left out: kinds 1 and 2: library receivers nothing in the app builds (the app builds kinds 0, 3 and 5)
        if (type == 1) {
            ((RefreshTarget) this.target).refresh();
            return;
        }
        if (type == 2) {
            pe.g.e("context", context);
            pe.g.e("intent", intent);
            ((IntentHandler) this.target).handle(intent);
            return;
        }
        */
        if (type != 3) {
            // Kind 4 returns at once, while all other kinds except 0 and 3 reach the battery code
            // below.
            if (type != 4) {
                MiniStatusBarView miniStatusBarView = (MiniStatusBarView) this.target;
                // Each battery extra falls back to -1 when the intent lacks it.
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int plugged = intent.getIntExtra("plugged", -1);
                int percent = -1;
                // The scale check avoids dividing by zero. For example, level 45 and scale 200
                // give 4500 / 200 = 22, with integer division dropping the fraction. Otherwise
                // percent stays -1 and shows as "-1%".
                if (level >= 0 && scale > 0) {
                    percent = level * 100 / scale;
                }
                if (miniStatusBarView.batteryIcon != null) {
                    // Only 0 picks the plain icon; any other value, including the -1 fallback,
                    // shows the charging icon.
                    if (plugged == 0) {
                        miniStatusBarView.batteryIcon.setImageResource(R.drawable.ic_battery_outline);
                    } else {
                        miniStatusBarView.batteryIcon.setImageResource(R.drawable.ic_battery_charging_outline);
                    }
                }
                if (miniStatusBarView.batteryPercent != null) {
                    // The doubled percent sign prints a literal "%", so 22 shows as "22%".
                    miniStatusBarView.batteryPercent.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(percent)));
                    return;
                }
                return;
            }
            /* Left out: kind 4: a library connectivity monitor receiver nothing in the app builds
            ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) this.target;
            // The previous state is read before overwriting so the listener fires only on a real
            // change, not on every broadcast.
            boolean wasConnected = connectivityMonitor.connected;
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            connectivityMonitor.connected = isConnected;
            if (wasConnected != isConnected) {
                connectivityMonitor.listener.onConnectivityChanged(isConnected);
                return;
            }
            */
            return;
        }
        LibraryFlexFragment libraryFlexFragment = (LibraryFlexFragment) this.target;
        // The update arrives as a serializable enum under this key; without it the broadcast is
        // ignored.
        LibraryUpdate libraryUpdate = (LibraryUpdate) intent.getSerializableExtra("LibraryManagerService");
        if (libraryUpdate != null) {
            // Dispatch uses ordinal positions, so reordering the enum constants changes which case
            // runs.
            switch (libraryUpdate.ordinal()) {
                case 0:
                    try {
                        // selectedIndex -1 means nothing is selected, and then no item is
                        // refreshed.
                        int selected = KuroReaderApp.getInstance().selectedIndex;
                        if (selected != -1) {
                            libraryFlexFragment.refreshItemAt(selected);
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case 1:
                    try {
                        // Passed as the change payload so the adapter receives it in a partial
                        // bind rather than a full rebind.
                        Integer payload = 1000;
                        int[] items = intent.getIntArrayExtra("item");
                        // Uses the first "item" entry when present, so {7, 3} gives 7; otherwise
                        // it uses selectedIndex. If that is -1, the get below throws and the catch
                        // ends this case.
                        int position = (items == null || items.length == 0) ? KuroReaderApp.getInstance().selectedIndex : items[0];
                        libraryFlexFragment.bindResumeCard(KuroReaderApp.getInstance().filteredList.get(position));
                        // Mode 1 uses the list adapter directly; any other mode updates the grid
                        // and folder fragments held by the activity.
                        if (libraryFlexFragment.libraryMode == 1) {
                            ComicLibraryAdapter comicLibraryAdapter = (ComicLibraryAdapter) libraryFlexFragment.adapter;
                            BookListSettings bookListSettings = comicLibraryAdapter.selectionTracker;
                            // The row is redrawn only when filename or progress display is
                            // enabled, since only those parts depend on reading state.
                            if (bookListSettings.adaptiveFilename || bookListSettings.showProgress() || bookListSettings.showProgressText()) {
                                comicLibraryAdapter.notifyItemRangeChanged(position, 1, payload);
                            }
                        } else {
                            // requireActivity throws when the fragment is detached, and the catch
                            // below absorbs that.
                            for (Fragment fragment : libraryFlexFragment.requireActivity().getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof ComicCategoryExpandedFragment) {
                                    ComicGridAdapter comicGridAdapter = ((ComicCategoryExpandedFragment) fragment).adapter;
                                    BookListSettings bookListSettings2 = comicGridAdapter.bitmapCache;
                                    if (bookListSettings2.adaptiveFilename || bookListSettings2.showProgress() || bookListSettings2.showProgressText()) {
                                        comicGridAdapter.notifyItemRangeChanged(position, 1, payload);
                                    }
                                    ComicCategoryExpandedFragment comicCategoryExpandedFragment = (ComicCategoryExpandedFragment) fragment;
                                    comicCategoryExpandedFragment.updateContinueData(KuroReaderApp.getInstance().filteredList.get(position));
                                } else if (fragment instanceof ComicFolderFragment) {
                                    ComicFolderFragment comicFolderFragment = (ComicFolderFragment) fragment;
                                    comicFolderFragment.comicAdapter.items.size();
                                    comicFolderFragment.allComics.size();
                                    Objects.requireNonNull(comicFolderFragment.comicAdapter);
                                    comicFolderFragment.updateResumeButton(KuroReaderApp.getInstance().filteredList.get(position));
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Exceptions in this case are dropped, and the method returns either way.
                    return;
                case 3:
                    libraryFlexFragment.reloadFilter();
                    return;
                case 4:
                    // Selected comics are cleared only in list mode when favoriteMode is not 1;
                    // the resume card is rebound in every case.
                    if (libraryFlexFragment.libraryMode == 1 && libraryFlexFragment.favoriteMode != 1) {
                        ((ComicLibraryAdapter) libraryFlexFragment.adapter).selectedComics.clear();
                    }
                    // The book comes from the "book" parcelable extra.
                    libraryFlexFragment.bindResumeCard((ComicBookData) intent.getExtras().getParcelable("book"));
                    return;
                case 5:
                    libraryFlexFragment.initCloudService2();
                    return;
                case 6:
                    libraryFlexFragment.hideSyncStatus();
                    return;
                // Ordinal 2 and any ordinal above 6 have no handling.
                default:
                    return;
            }
        }
    }
}
