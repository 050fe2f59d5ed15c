package app.reader.ui2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import app.accessibility.HostDelegate;
import app.adapter.PageThumbAdapter;
import app.ui4.DismissListener;
import app.cover.ImageTarget;
import app.dialogs.ClickDispatcher;
import app.dialogs.CoverSelectorFragment;
import app.dialogs.TableOfContentsDialog;
import app.ui.LayoutUtils;
import app.library4.LibraryUpdateTask;
import app.library4.SyncDialog;
import app.reader.ActionClickListener;
import app.reader.TaggedAnimatorListener;
import app.reader.ui.ReaderTask;
// import app.reader.ui3.ZoomController; (only the left-out case 8 used it)
import app.reader3.ReaderFragment;
import app.tasks.TaskRunnable;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.zoom.ScaleRecyclerView;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.fragment.FileInfoLoadTask;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import br.com.telbetix.leitor_manga.views.zoom_recyclerview.ZoomRecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Runs one of several UI jobs chosen by taskId. The type of payload depends on taskId, and a
 * mismatch throws ClassCastException.
 */
public final class DeferredUiTask implements Runnable {
    public final int taskId;
    public final Object payload;

    public DeferredUiTask(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.taskId;
        Object taskPayload = this.payload;
        switch (i) {
            case 0:
                ReaderTask tagHolder = (ReaderTask) taskPayload;
                ComicInfoFragment fragment = (ComicInfoFragment) tagHolder.target;
                ImageView tagEditButton = (ImageView) fragment.predictiveLayout.findViewById(R.id.tag_edit_btn);
                final ImageView tagCancelButton = (ImageView) fragment.predictiveLayout.findViewById(R.id.tag_cancel_btn);
                final TextView tagText = (TextView) fragment.predictiveLayout.findViewById(R.id.tags_text);
                final AppCompatEditText tagEditText = (AppCompatEditText) fragment.predictiveLayout.findViewById(R.id.tag_edit_text);
                // The constructor is picked by argument order: the first call builds the save/edit
                // listener (mode 0), the second the cancel listener (mode 1).
                tagEditButton.setOnClickListener(new TagEditClickListener(tagHolder, tagCancelButton, tagEditText, tagText, tagEditButton));
                tagCancelButton.setOnClickListener(new TagEditClickListener(tagHolder, tagCancelButton, tagText, tagEditButton, tagEditText));
                // Empty tags show a placeholder string instead of blank text.
                if (!((String) tagHolder.data).isEmpty()) {
                    tagText.setText((String) tagHolder.data);
                } else {
                    tagText.setText(R.string.library_collection_empty_tags);
                }
                return;
            case 1:
                ((NewReaderFragment) ((TaskHandle) taskPayload).arg).setFullscreen(true);
                return;
            case 2:
                FileInfoFragment hostFragment = (FileInfoFragment) ((TaskRunnable) taskPayload).target;
                // The selected view is shown even when getView() is null. The cover, details and
                // read button are filled only when the view exists.
                hostFragment.itemSelectedView.setVisibility(View.VISIBLE);
                if (hostFragment.getView() != null) {
                    ThumbnailTask request = PoolThumbnailRequest.createParams(ThumbnailLoader.create(hostFragment.getContext()));
                    request.loader = hostFragment.fileItem;
                    request.state = 1;
                    ImageView cover = (ImageView) hostFragment.getView().findViewById(R.id.page_cover);
                    request.pageSource = new ImageTarget(cover, 1);
                    request.createRequest().startWorker();
                    hostFragment.getView().findViewById(R.id.read_button).setOnClickListener(new ActionClickListener(25, hostFragment));
                    ((TextView) hostFragment.getView().findViewById(R.id.comic_title)).setText(hostFragment.fileItem.filename);
                    ((LinearLayout) hostFragment.getView().findViewById(R.id.comic_detail_itens)).removeAllViews();
                    hostFragment.addDetailRow(R.string.file_info_frag_type, hostFragment.fileItem.extension);
                    // The page-count row is added only while loaded is false.
                    if (!hostFragment.loadFailed) {
                        hostFragment.addDetailRow(R.string.file_info_frag_pages, String.valueOf(hostFragment.archive.getPageCount()));
                    }
                    // The size is shown twice, formatted and as raw bytes with grouping. For
                    // example, 1234567 shows as "1,234,567 bytes" in an English locale.
                    hostFragment.addDetailRow(R.string.file_info_frag_size, Utils.formatFileSize(hostFragment.fileItem.size) + " (" + new DecimalFormat().format(hostFragment.fileItem.size) + " bytes)");
                    // Style 3 is DateFormat.SHORT for both date and time. The value is formatted
                    // as epoch milliseconds.
                    hostFragment.addDetailRow(R.string.file_info_frag_last_change, DateFormat.getDateTimeInstance(3, 3).format(Long.valueOf(hostFragment.fileItem.dateInt)));
                    hostFragment.getView().findViewById(R.id.loading_display).setVisibility(View.GONE);
                    return;
                }
                return;
            case 3:
                // Same steps as case 2 for the info sheet; only the click id differs (26 instead
                // of 25).
                FileInfoFragment.FileInfoSheet fragment2 = ((FileInfoLoadTask) taskPayload).sheet;
                fragment2.selectedView.setVisibility(View.VISIBLE);
                if (fragment2.getView() != null) {
                    ThumbnailTask request2 = PoolThumbnailRequest.createParams(ThumbnailLoader.create(fragment2.getContext()));
                    request2.loader = fragment2.item;
                    request2.state = 1;
                    ImageView coverView = (ImageView) fragment2.getView().findViewById(R.id.page_cover);
                    request2.pageSource = new ImageTarget(coverView, 1);
                    request2.createRequest().startWorker();
                    fragment2.getView().findViewById(R.id.read_button).setOnClickListener(new ActionClickListener(26, fragment2));
                    ((TextView) fragment2.getView().findViewById(R.id.comic_title)).setText(fragment2.item.filename);
                    ((LinearLayout) fragment2.getView().findViewById(R.id.comic_detail_itens)).removeAllViews();
                    fragment2.addDetailRow(R.string.file_info_frag_type, fragment2.item.extension);
                    if (!fragment2.loadFailed) {
                        fragment2.addDetailRow(R.string.file_info_frag_pages, String.valueOf(fragment2.archive.getPageCount()));
                    }
                    fragment2.addDetailRow(R.string.file_info_frag_size, Utils.formatFileSize(fragment2.item.size) + " (" + new DecimalFormat().format(fragment2.item.size) + " bytes)");
                    fragment2.addDetailRow(R.string.file_info_frag_last_change, DateFormat.getDateTimeInstance(3, 3).format(Long.valueOf(fragment2.item.dateInt)));
                    fragment2.getView().findViewById(R.id.loading_display).setVisibility(View.GONE);
                    return;
                }
                return;
            case 4:
                CoverSelectorFragment fragment3 = (CoverSelectorFragment) ((HostDelegate) taskPayload).target;
                fragment3.progressIndicator.setProgress(0);
                fragment3.progressIndicator.setIndeterminate(true);
                fragment3.solidUnpackView.setVisibility(View.GONE);
                ZoomRecyclerView zoomRecyclerView = (ZoomRecyclerView) fragment3.rootView.findViewById(R.id.content_list);
                zoomRecyclerView.setHasFixedSize(false);
                fragment3.previewLoader = new PageThumbAdapter(fragment3.loadTask, fragment3.getContext());
                LayoutUtils.applyTo(zoomRecyclerView, null);
                CircleButton circleButton = (CircleButton) fragment3.rootView.findViewById(R.id.btn_high_resolution);
                fragment3.highResolution = KuroReaderApp.getInstance().prefs.getBooleanPreference("pages_preview_high_resolution", true);
                circleButton.setChecked(fragment3.highResolution);
                circleButton.setOnClickListener(new app.dialogs.ActionClickListener(fragment3, 10, circleButton));
                fragment3.previewLoader.listener = new DismissListener(18, fragment3);
                // A saved value of -1 means none was saved, so the column count comes from the
                // screen size.
                int savedGridSize = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("pages_preview_grid_size", -1);
                int carouselColumnCount = 4;
                if (savedGridSize != -1) {
                    carouselColumnCount = savedGridSize;
                } else {
                    DisplayMetrics displayMetricsSafe = Utils.getDisplayMetricsSafe(fragment3.getContext());
                    if (displayMetricsSafe != null) {
                        // roughly one column per 100dp of the long side in landscape, short side otherwise
                        int dpi = (int) ((fragment3.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? displayMetricsSafe.heightPixels / displayMetricsSafe.density : displayMetricsSafe.widthPixels / displayMetricsSafe.density) / 100.0f);
                        // The default of 4 columns is only raised, never lowered, and it is capped
                        // at 6. For example, 411 dp gives 4 columns, 560 dp gives 5 and 900 dp
                        // gives 6.
                        if (dpi > 4) {
                            carouselColumnCount = Math.min(dpi, 6);
                        }
                    }
                }
                GridLayoutManager gridLayoutManager = new GridLayoutManager(zoomRecyclerView.getContext(), carouselColumnCount);
                zoomRecyclerView.setLayoutManager(gridLayoutManager);
                // One ScaleRecyclerView serves as both the scale-gesture listener and the item
                // animator. It is wired up before the adapter is set.
                ScaleRecyclerView scaleView = new ScaleRecyclerView();
                scaleView.recyclerView = zoomRecyclerView;
                scaleView.layoutManager = (GridLayoutManager) zoomRecyclerView.getLayoutManager();
                scaleView.recyclerView.setOnScaleGestureListener(scaleView);
                scaleView.recyclerView.setItemAnimator(scaleView);
                zoomRecyclerView.setAdapter(fragment3.previewLoader);
                return;
            case 5:
                ((TableOfContentsDialog) taskPayload).loadContents();
                return;
            case 6:
                ReaderFragment splashFragment = (ReaderFragment) taskPayload;
                View view = splashFragment.getView();
                if (view != null) {
                    ConstraintLayout splashVW = (ConstraintLayout) view.findViewById(R.id.comic_splash);
                    CircleButton menuButton = (CircleButton) splashFragment.getView().findViewById(R.id.btn_info);
                    int width = splashVW.getWidth();
                    int height = splashVW.getHeight();
                    // The start radius is the view's diagonal, enough to cover it from any centre
                    // point. For example, 300×400 gives 500. The reveal then shrinks to 0 over 500
                    // ms.
                    float radius = (float) Math.sqrt((height * height) + (width * width));
                    int left = menuButton.getLeft() + (menuButton.getWidth() / 2);
                    int top = menuButton.getTop() + (menuButton.getHeight() / 2);
                    Animator animator = ViewAnimationUtils.createCircularReveal(splashVW, left, top, radius, 0);
                    animator.setDuration(500L);
                    animator.addListener(new TaggedAnimatorListener(13, splashVW));
                    animator.start();
                    return;
                }
                return;
            case 7:
                ((CoverImageView) taskPayload).startProgress();
                return;
            // Left out: no app code creates kind 8 and app.reader.ui3.ZoomController is in no part of the tree.
            /*
            case 8:
                ((ZoomController) taskPayload).update();
                return;
            */
            /* Left out: case 9 is a copy of the dynamicanimation library's frame step (AnimationHandler) that the
               shrinker merged into this class: it reads the library's private fields and nothing in the app
               posts a task of kind 9, so it stays out of the build; the library runs its own.
            case 9:
                // advance every running animation by one frame
                y0.b_2 springAnimation = (y0.b_2) ((y0.b_2) taskPayload).c.b;
                // Two clock reads are taken: currentFrameTimeMillis drives the stepping, and
                // frameTime is compared with the delay map.
                long currentFrameTimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = springAnimation.b;
                long frameTime = SystemClock.uptimeMillis();
                int index = 0;
                while (index < arrayList.size()) {
                    y0.d_2 dynamicAnimation = (y0.d_2) arrayList.get(index);
                    if (dynamicAnimation != null) {
                        q.i_2 mLastFrameTimeMap = springAnimation.a;
                        Long startTime = (Long) mLastFrameTimeMap.get(dynamicAnimation);
                        if (startTime != null) {
                            // An entry whose map time is not earlier than this frame waits. Once
                            // its time has passed, it is removed from the map so it is held back
                            // only once.
                            if (startTime.longValue() >= frameTime) {
                                index++;
                                continue;
                            } else {
                                mLastFrameTimeMap.remove(dynamicAnimation);
                            }
                        }
                        // g == 0 marks the first frame. The start time is recorded and the current
                        // value is emitted without stepping.
                        if (dynamicAnimation.g == 0) {
                            dynamicAnimation.g = currentFrameTimeMillis;
                            dynamicAnimation.d(dynamicAnimation.b);
                        } else {
                            long elapsed = currentFrameTimeMillis - dynamicAnimation.g;
                            float globalAnimationFactor = y0.d_2.c().g;
                            // Elapsed time is divided by the global factor, so 16 ms at factor 0.5
                            // steps 32 ms. A factor of 0 gives Integer.MAX_VALUE ms, which jumps
                            // straight to the end state.
                            long deltaTime = globalAnimationFactor == 0.0f ? Integer.MAX_VALUE : (long) (elapsed / globalAnimationFactor);
                            dynamicAnimation.g = currentFrameTimeMillis;
                            boolean isSettled = dynamicAnimation.m;
                            // When m is set, b snaps to the target with zero velocity and the
                            // entry finishes this frame.
                            if (isSettled) {
                                float finalPosition = dynamicAnimation.l;
                                if (finalPosition != Float.MAX_VALUE) {
                                    y0.e_2 spring = dynamicAnimation.k;
                                    spring.i = finalPosition;
                                    // Float.MAX_VALUE in l means no pending target, so it is reset
                                    // after being applied.
                                    dynamicAnimation.l = Float.MAX_VALUE;
                                }
                                dynamicAnimation.b = (float) dynamicAnimation.k.i;
                                dynamicAnimation.a = 0.0f;
                                dynamicAnimation.m = false;
                                isSettled = true;
                            } else {
                                // With a pending target, the step is split in two halves. The
                                // first half uses the old target and the second the new one.
                                // Integer halving drops a millisecond, so 17 ms gives two 8 ms
                                // steps.
                                if (dynamicAnimation.l != Float.MAX_VALUE) {
                                    y0.e_2 spring2 = dynamicAnimation.k;
                                    double currentValue = dynamicAnimation.b;
                                    float currentVelocity = dynamicAnimation.a;
                                    long divisor = 2;
                                    long deltaTime2 = deltaTime / divisor;
                                    k8.e_2 curr = spring2.c(currentValue, currentVelocity, deltaTime2);
                                    y0.e_2 spring3 = dynamicAnimation.k;
                                    spring3.i = dynamicAnimation.l;
                                    dynamicAnimation.l = Float.MAX_VALUE;
                                    k8.e_2 next = spring3.c(curr.a, curr.b, deltaTime2);
                                    dynamicAnimation.b = next.a;
                                    dynamicAnimation.a = next.b;
                                } else {
                                    y0.e_2 curr2 = dynamicAnimation.k;
                                    k8.e_2 next2 = curr2.c(dynamicAnimation.b, dynamicAnimation.a, deltaTime);
                                    dynamicAnimation.b = next2.a;
                                    dynamicAnimation.a = next2.b;
                                }
                                float max = Math.max(dynamicAnimation.b, -3.4028235E38F);
                                dynamicAnimation.b = max;
                                dynamicAnimation.b = Math.min(max, Float.MAX_VALUE);
                                float velocity = dynamicAnimation.a;
                                y0.e_2 spring4 = dynamicAnimation.k;
                                // An entry settles only when both its speed is under e and its
                                // distance to the target is under d. It then snaps exactly onto
                                // the target.
                                if (Math.abs(velocity) < spring4.e && Math.abs(dynamicAnimation.b - ((float) spring4.i)) < spring4.d) {
                                    dynamicAnimation.b = (float) dynamicAnimation.k.i;
                                    dynamicAnimation.a = 0.0f;
                                    isSettled = true;
                                } else {
                                    isSettled = false;
                                }
                            }
                            // b is kept within ±Float.MAX_VALUE before it is emitted.
                            dynamicAnimation.b = Math.min(dynamicAnimation.b, Float.MAX_VALUE);
                            dynamicAnimation.b = Math.max(dynamicAnimation.b, -3.4028235E38F);
                            dynamicAnimation.d(dynamicAnimation.b);
                            if (isSettled) {
                                dynamicAnimation.b(false);
                            }
                        }
                    }
                    index++;
                }
                // Null entries are skipped in the loop and removed here afterwards. Removing them
                // from the back keeps the remaining indices valid.
                if (springAnimation.f) {
                    for (int nullIndex = arrayList.size() - 1; nullIndex >= 0; nullIndex--) {
                        if (arrayList.get(nullIndex) == null) {
                            arrayList.remove(nullIndex);
                        }
                    }
                    // ValueAnimator.unregisterDurationScaleChangeListener exists only from API 33.
                    if (arrayList.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        k2.e_2 durationScaleHolder = springAnimation.h;
                        ValueAnimator.unregisterDurationScaleChangeListener((y0.a_2) durationScaleHolder.b);
                        durationScaleHolder.b = null;
                    }
                    springAnimation.f = false;
                }
                // The task reposts itself for the next frame while any entry remains. It stops
                // once the list is empty.
                if (arrayList.size() > 0) {
                    k2.l_2 scheduler = springAnimation.e;
                    DeferredUiTask frameTask = springAnimation.d;
                    ((Choreographer) scheduler.b).postFrameCallback(new k1.h_2(frameTask, 1));
                    return;
                }
                return;
            */
            default:
                LibraryUpdateTask libraryUpdateTask = (LibraryUpdateTask) taskPayload;
                SyncDialog syncDialog = libraryUpdateTask.host;
                // Marks the sync as finished: progress at 100/100 and the spinners swapped for
                // done icons. An exception skips the remaining steps instead of crashing.
                try {
                    syncDialog.syncActionButton.setText(R.string.dialog_finish);
                    syncDialog.syncActionButton.setOnClickListener(new ClickDispatcher(6, libraryUpdateTask));
                    syncDialog.progressBar.setMax(100);
                    syncDialog.progressBar.setProgress(100);
                    syncDialog.mainProgressText.setText(R.string.sync_library_finished);
                    syncDialog.setCancelable(true);
                    syncDialog.getView().findViewById(R.id.process_file_progress_indicator).setVisibility(View.INVISIBLE);
                    syncDialog.getView().findViewById(R.id.process_file_icon).setVisibility(View.VISIBLE);
                    syncDialog.getView().findViewById(R.id.circle_progress_indicator2).setVisibility(View.INVISIBLE);
                    syncDialog.getView().findViewById(R.id.icon_done_proc_files).setVisibility(View.VISIBLE);
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
