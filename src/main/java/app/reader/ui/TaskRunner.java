/*
 * Runs one of several unrelated jobs chosen by kind. Its inputs are stored untyped in first,
 * second and third and cast back inside run(). Kinds 0 and 6 size a reader page from a
 * BitmapRegionDecoder and start tiled decoding, kind 2 fills a search volume panel, and kind 3
 * installs a folder listing into the file browser. Kind 4 runs a Callable and posts its result
 * through a Handler, and any other kind updates one file entry. Callers must fill the slots with
 * the types the chosen kind casts them to, and kinds that touch views must run on the thread that
 * owns those views.
 */
package app.reader.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import java.util.ArrayList;


import app.adapter.FileListAdapter;
import app.background.WorkLogger;
import app.pridatro.ItemAdapter;
import app.pridatro.SearchFragment;
import app.pridatro.Volume;
import app.folder.FileHeader;
import app.folder.FolderLoadThread;
import app.metadata.util.ConnectionType;
import app.prefs.ArchiveReader;
import app.prefs.ProgressHolder;
import app.prefs.ViewerListener;
import app.reader.TaskRunnable;
import app.reader.region.RegionImageSource;
import app.reader.region.TiledDrawable;
import app.reader.scale.ReaderMode;
import app.reader.ui2.NewReaderFragment;
import app.ui.holder.ReaderPageViewHolder;

import androidx.core.util.Consumer;
import java.util.concurrent.Callable;

public final class TaskRunner implements Runnable {
    /**
     * The meaning depends on kind: the page view holder for kinds 0 and 6, the Volume for kind 2,
     * the loaded entry list for kind 3, the Callable for kind 4, and the FileManagerFlexFragment
     * otherwise.
     */
    public Object first;
    /**
     * The BitmapRegionDecoder for kinds 0 and 6, the ItemAdapter for kind 2, the FragmentActivity
     * for kind 3, the Consumer for kind 4, and the new FileHeader otherwise.
     */
    public Object second;
    /**
     * The ViewerListener for kind 0, the ArchiveReader for kind 6, the SearchFragment for kind 2,
     * the FolderLoadThread for kind 3, the Handler for kind 4, and the old FileHeader otherwise.
     */
    public Object third;
    /**
     * Fixed at construction; it selects the branch that run() takes.
     */
    public final int kind;

    /* Left out: kind 5 and this constructor: AnimationHost and BookListHost exist nowhere and nothing builds kind 5.
    public TaskRunner(View view, AnimationHost host, ProgressHolder progress, ValueAnimator animator) {
        kind = 5;
        first = view;
        second = progress;
        third = animator;
    }
    */

    public TaskRunner(Object first, Object second, Object third, int kind, boolean log) {
        // Keeps each argument in the slot of the same name.
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }


    /**
     * Rotates its arguments: the first argument lands in third, the second in first and the third
     * in second. So new TaskRunner(a, b, c, k) fills the slots like the five-argument form given
     * (b, c, a, k), and callers of this form must pass third's value first.
     */
    public TaskRunner(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.third = first;
        this.first = second;
        this.second = third;
    }

    /**
     * Builds a kind 4 runner with every slot null. The Callable, Consumer and Handler must be
     * assigned to first, second and third before run(), because run() calls post on the Handler.
     */
    public TaskRunner() {
        kind = 4;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BitmapRegionDecoder decoder = (BitmapRegionDecoder) second;
                ReaderPageViewHolder viewHolder = (ReaderPageViewHolder) first;

                ViewerListener listener = (ViewerListener) third;
                ViewerPageAdapter adapter = (ViewerPageAdapter) listener.adapter;

                View frameLayout = viewHolder.frameLayout;
                PinchImageView pinchImageView = viewHolder.imageView;
                ReaderFragment host = (ReaderFragment) adapter.host;
                // View mode 4 is the webtoon layout: the page takes the frame's width and a height
                // that keeps the image's aspect ratio. Other modes use the reader's configured fit
                // mode and leave the layout size alone.
                if (host.viewMode == 4) {
                    pinchImageView.setImageFitMode(ReaderMode.WEBTOON);
                    // The height is the decoder's height over its width, times the frame width,
                    // rounded. For an 800x2400 image in a 1080-pixel frame that gives 3 * 1080 =
                    // 3240 pixels. The float cast keeps the fraction that integer division would
                    // drop, for example 0 for a landscape page.
                    int height = Math.round((float) decoder.getHeight() / decoder.getWidth() * frameLayout.getWidth());
                    frameLayout.getMeasuredHeight();
                    // The frame and the image view both get the computed height, so the vertical
                    // list reserves room for the whole page.
                    frameLayout.getLayoutParams().height = height;
                    pinchImageView.getLayoutParams().width = frameLayout.getWidth();
                    pinchImageView.getLayoutParams().height = height;
                } else {
                    pinchImageView.setImageFitMode(host.settings.getImageFitMode());
                }
                // The callback is set before attach, so it is already in place when attach starts
                // loading tiles; ImageLoadCallback kind 0 then puts the drawable into this
                // holder's image view.
                TiledDrawable tiledDrawable = new TiledDrawable();
                tiledDrawable.callback = new ImageLoadCallback(viewHolder, tiledDrawable, 0);
                // Tiles are sized from the image view's current width and height. In webtoon mode
                // these are read after its layout params were changed, but before any new layout
                // pass has applied them.
                tiledDrawable.attach(new RegionImageSource(decoder), new Point(pinchImageView.getWidth(), pinchImageView.getHeight()));
                break;
            }
            /* Left out: kind 1 copied WorkManager's ConstraintProxyUpdateReceiver work (its ConstraintProxy classes are not in the
               served WorkManager); nothing in the app builds it.
            case 1: {
                BroadcastReceiver.PendingResult result = (BroadcastReceiver.PendingResult) third;
                Context context = (Context) second;
                Intent intent = (Intent) first;

                try {
                    // Missing extras read as false, so an intent without them disables all four
                    // proxies.
                    boolean batteryNotLowProxyEnabled = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryChargingProxyEnabled = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLowProxyEnabled = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkStateProxyEnabled = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    StringBuilder debugMessageBuilder = new StringBuilder();
                    debugMessageBuilder.append("Updating proxies: ");
                    debugMessageBuilder.append("(BatteryNotLowProxy (").append(batteryNotLowProxyEnabled).append("), ");
                    debugMessageBuilder.append("BatteryChargingProxy (").append(batteryChargingProxyEnabled).append("), ");
                    debugMessageBuilder.append("StorageNotLowProxy (").append(storageNotLowProxyEnabled).append("), ");
                    debugMessageBuilder.append("NetworkStateProxy (").append(networkStateProxyEnabled).append("), ");
                    String debugMessage = debugMessageBuilder.toString();
                    WorkLogger.getInstance().debug(ConstraintProxyUpdateReceiver.a, debugMessage);
                    PackageComponents.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLowProxyEnabled);
                    PackageComponents.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy.class, batteryChargingProxyEnabled);
                    PackageComponents.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLowProxyEnabled);
                    PackageComponents.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkStateProxyEnabled);

                } finally {
                    // This runs even if logging or a component toggle throws, so the pending
                    // broadcast result is always finished.
                    result.finish();
                }
                break;
            }
            */
            case 2: {
                // Shows the selected volume in the search screen: its name in the title view and
                // its issues through the given adapter, then makes the details panel visible.
                SearchFragment frag = (SearchFragment) third;
                ((TextView) frag.volumeDetailsView.findViewById(R.id.volume_title)).setText(((Volume) first).name);
                frag.volumeIssuesList.setAdapter((ItemAdapter) second);
                frag.volumeDetailsView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) second;
                FolderLoadThread loadThread = (FolderLoadThread) third;

                // Each load carries its request id. If the browser has started a newer load since,
                // lastLoadTime no longer matches, and this older result is dropped before any view
                // or list is touched.
                if (loadThread.requestId != loadThread.browser.lastLoadTime) {
                    // ignore old request
                    break;
                }

                // The entries are stored on the browser first, because the adapter copy and the
                // empty check below read them from there.
                loadThread.browser.loadedEntries = (ArrayList<FileHeader>) first;

                // The ordinal of the file-list-mode preference picks the layout: 0 and 2 give a
                // single-column list, and 1 gives a grid. Any other value keeps the current layout
                // manager and gridMode.
                switch (
                        ConnectionType.ordinal(
                                KuroReaderApp.getInstance().prefs.getFileListMode()
                        )
                ) {
                    case 0:
                    case 2: {
                        loadThread.browser.fileList.setLayoutManager(new LinearLayoutManager(activity));
                        loadThread.browser.adapter.gridMode = false;
                        loadThread.browser.fileList.setItemViewCacheSize(3);
                        break;
                    }

                    case 1: {
                        // The column count is the screen width in dp divided by 130 dp, with a
                        // minimum of 3. A 1080-pixel screen at density 2.625 is about 411 dp, and
                        // 411 / 130 = 3.16 gives 3 columns; 2560 pixels at density 2 is 1280 dp,
                        // which gives 9. If the display metrics come back null, the grid stays at
                        // 3 columns.
                        DisplayMetrics metrics = Utils.getDisplayMetricsSafe(activity);
                        int mColumnSize = 3;
                        if (metrics != null) {
                            float density = metrics.density;
                            float columnWidth = 130f;
                            mColumnSize = Math.max(3, (int) ((metrics.widthPixels / density) / columnWidth));
                        }

                        loadThread.browser.fileList.setLayoutManager(new GridLayoutManager(activity, mColumnSize));
                        loadThread.browser.adapter.gridMode = true;
                        loadThread.browser.fileList.setItemViewCacheSize(3);
                        break;
                    }
                }

                // The adapter keeps the raw preference value, not the ordinal used by the switch
                // above.
                loadThread.browser.adapter.viewMode = KuroReaderApp.getInstance().prefs.getFileListMode();
                FileListAdapter adapter = loadThread.browser.adapter;
                ArrayList<FileHeader> items = loadThread.browser.loadedEntries;
                // The adapter's own list is cleared and refilled rather than replaced, so the
                // adapter keeps its list object and the browser's loadedEntries stays a separate
                // list.
                ArrayList<FileHeader> mItems = adapter.items;
                mItems.clear();
                mItems.addAll(items);
                loadThread.browser.fileList.setAdapter(loadThread.browser.adapter);

                // An empty listing shows the no-files view and a non-empty one hides it. The
                // swipe-refresh container is made visible in both cases.
                if (loadThread.browser.loadedEntries.isEmpty()) {
                    loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
                    loadThread.browser.noFilesView.setVisibility(View.VISIBLE);
                } else {
                    loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
                    loadThread.browser.noFilesView.setVisibility(View.GONE);
                }
                // The loading view is hidden only after the adapter and layout manager are in
                // place. Then the list's layout animation is scheduled for the new items.
                loadThread.browser.selectionActionLayout.setVisibility(View.VISIBLE);
                loadThread.browser.loadingView.setVisibility(View.GONE);
                loadThread.browser.fileList.scheduleLayoutAnimation();
                break;
            }

            case 4: {
                // The Callable runs on whatever thread calls run(). Any exception is swallowed and
                // leaves result null, so a failure still posts, with a null result.
                Object result = null;
                try {
                    result = ((Callable) first).call();
                } catch (Exception ignore) {
                }
                Consumer callback = (Consumer) second;
                Handler handler = (Handler) third;
                // Posting through the Handler moves delivery to that Handler's thread. The
                // TaskRunnable built with code 19 carries the Consumer and the result.
                handler.post(new TaskRunnable(19, callback, result, false));
                break;
            }

            /* Left out: kind 5: see the constructor above.
            case 5: {
                BookListHost.showProgress((View) first, (ProgressHolder) second);
                ((ValueAnimator) third).start();
                break;
            }

            */
            case 6: {
                // Works like kind 0, but for NewReaderFragment pages: readingDirection 4 selects
                // webtoon and the adapter comes from the ArchiveReader. The drawable is installed
                // through ImageLoadCallback kind 1, which also updates the fit matrix.
                BitmapRegionDecoder decoder = (BitmapRegionDecoder) second;
                ReaderPageViewHolder viewHolder = (ReaderPageViewHolder) first;
                ArchiveReader reader = (ArchiveReader) third;
                ViewerPageAdapter adapter = (ViewerPageAdapter) reader.adapter;

                View frameLayout = viewHolder.frameLayout;
                PinchImageView pinchImageView = viewHolder.imageView;
                NewReaderFragment host = (NewReaderFragment) adapter.host;
                if (host.readingDirection == 4) {
                    pinchImageView.setImageFitMode(ReaderMode.WEBTOON);
                    int height = Math.round((float) decoder.getHeight() / decoder.getWidth() * frameLayout.getWidth());
                    host.webtoonView.computeVerticalScrollRange();
                    frameLayout.getMeasuredHeight();
                    frameLayout.getLayoutParams().height = height;
                    pinchImageView.getLayoutParams().width = frameLayout.getWidth();
                    pinchImageView.getLayoutParams().height = height;
                } else {
                    pinchImageView.setImageFitMode(host.settings.getImageFitMode());
                }
                TiledDrawable tiledDrawable = new TiledDrawable();
                tiledDrawable.callback = new ImageLoadCallback(viewHolder, tiledDrawable, 1);
                tiledDrawable.attach(new RegionImageSource(decoder), new Point(pinchImageView.getWidth(), pinchImageView.getHeight()));
                break;
            }
            default: {
                // Any kind not handled above updates one file-manager entry, passing the new and
                // old FileHeader with mode 2.
                FileManagerFlexFragment fsb = (FileManagerFlexFragment) first;
                FileHeader entry = (FileHeader) second;
                FileHeader oldEntry = (FileHeader) third;
                fsb.updateItem(entry, oldEntry, 2);
            }
        }
    }
}
