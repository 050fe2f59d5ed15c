/*
 * Runs one reader setup step, chosen by mode, against a ReaderFragment. Mode 0 shows the splash
 * state, and 1 asks the pager to re-transform. Mode 2 marks the splash pending and re-shows it if
 * the reader is ready. Mode 3 rebuilds page display from the loaded page source, and any other
 * value builds the thumbnail strip inside the bottom sheet. Mode 3 picks the ViewPager2 pager or
 * the webtoon view by viewMode, then saves progress and settles double-page mode.
 */
package app.reader.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RollAdapter;
import app.comic.content.ActivityHolder;
import app.pager.PageSlider;
import app.prefs.AppSettings;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.viewpager2.adapter.PagerCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.reflect.Field;
import java.util.ArrayList;

import transform.TransformerType;

public final class ReaderInitTask
implements Runnable {
    public final int mode;
    public final ReaderFragment reader;

    public ReaderInitTask(ReaderFragment readerFragment, int n) {
        this.mode = n;
        this.reader = readerFragment;
    }

    @Override
    public final void run() {
        int n = this.mode;
        ReaderFragment readerFragment = this.reader;
        switch (n) {
            case 0: {
                readerFragment.showSplashState();
                return;
            }
            case 1: {
                readerFragment.comicPager.requestTransform();
                return;
            }
            case 2: {
                readerFragment.splashPending = true;
                if (readerFragment.ready) {
                    readerFragment.hideSplash();
                    readerFragment.showSplashState();
                }
                return;
            }
            case 3: {
                // Counts spreads when the current doublePage flag is set and pages otherwise. That
                // count is the range reported as removed from the old adapter, which is flagged
                // detached first.
                int n2 = readerFragment.doublePage ? readerFragment.pageSource.getSpreadCount() : readerFragment.pageSource.getPageCount();
                ViewerPageAdapter viewerPageAdapter = readerFragment.pageAdapter;
                if (viewerPageAdapter != null) {
                    viewerPageAdapter.detached = true;
                    viewerPageAdapter.notifyItemRangeRemoved(0, n2);
                }
                readerFragment.loaded = true;
                readerFragment.chapterList = readerFragment.pageSource.getToc();
                readerFragment.pageSource.setCurrentPage(readerFragment.currentPage);
                // The seek bar runs from 0 to pageCount - 1; for example, 24 pages give a max of
                // 23.
                readerFragment.seekBar.setMax(readerFragment.pageSource.getPageCount() - 1);
                readerFragment.seekBar.setOnSeekBarChangeListener(new SeekBarListener(0, readerFragment));
                readerFragment.pageAdapter = new ViewerPageAdapter(0, readerFragment);
                n2 = readerFragment.viewMode;
                // viewMode 1, 2 and 3 use the paged ViewPager2, and 4 uses the webtoon view. Other
                // values set up neither, and only the progress and double-page steps below run.
                if (n2 != 1 && n2 != 2 && n2 != 3) {
                    if (n2 == 4) {
                        readerFragment.setWebtoonMode(true);
                        readerFragment.webtoonView.setImageProvider(new ActivityHolder(11, readerFragment));
                        // The index passed here and to setCurrentItem is currentPage - 1, so
                        // currentPage 1 means index 0.
                        readerFragment.webtoonView.resetToIndex(readerFragment.currentPage - 1);
                        readerFragment.refreshPager();
                    }
                } else {
                    readerFragment.setWebtoonMode(false);
                    readerFragment.comicPager.setAdapter(readerFragment.pageAdapter);
                    // -1 is ViewPager2's default offscreen limit, which leaves retention of
                    // offscreen pages to RecyclerView's caching; 1 keeps one page on each side.
                    if (AppSettings.isClassicReader()) {
                        readerFragment.comicPager.setOffscreenPageLimit(-1);
                    } else {
                        readerFragment.comicPager.setOffscreenPageLimit(1);
                    }
                    readerFragment.comicPager.setCurrentItem(readerFragment.currentPage - 1, false);
                    readerFragment.comicPager.setOrientation(readerFragment.orientation);
                    // The stored string, "1" when unset, is parsed as an ordinal into
                    // TransformerType.values(); a non-numeric or out-of-range value throws.
                    readerFragment.comicPager.setPageTransformer(TransformerType.getTransformer(TransformerType.values()[Integer.parseInt(((SharedPreferences) readerFragment.settings.preferences).getString("page_sliding_transition", "1"))], readerFragment.comicPager));
                    int sensitivity = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("page_scroll_sensibility", 1);
                    // The new sensitivity is applied only when it differs from the last one, so
                    // the reflection below runs once per new value.
                    if (readerFragment.scrollSensitivity != sensitivity) {
                        readerFragment.scrollSensitivity = sensitivity;
                        // ViewPager2 holds its RecyclerView as child 0.
                        RecyclerView recyclerView = (RecyclerView)readerFragment.comicPager.getChildAt(0);
                        // Scales the pager's fling threshold by the chosen sensitivity.
                        try {
                            Field field = RecyclerView.class.getDeclaredField("t2");
                            field.setAccessible(true);
                            n2 = (Integer)field.get(recyclerView);
                            // The first value read is kept in originalFlingSlop (-1 means not read
                            // yet), so later changes scale the original rather than an already
                            // scaled value. For example, 100 with sensitivity 3 gives 300, and a
                            // later switch to 2 gives 200, not 600. If the field is missing or
                            // unreadable, the pager keeps its threshold.
                            if (readerFragment.originalFlingSlop == -1) {
                                readerFragment.originalFlingSlop = n2;
                            }
                            field.set(recyclerView, readerFragment.originalFlingSlop * sensitivity);
                        }
                        catch (NoSuchFieldException noSuchFieldException) {
                        }
                        catch (IllegalAccessException illegalAccessException) {}
                    }
                    readerFragment.refreshPager();
                    ViewPager2 viewPager2 = readerFragment.comicPager;
                    PagerCallback pagerCallback = new PagerCallback(2, readerFragment);
                    viewPager2.registerOnPageChangeCallback(pagerCallback);
                }
                // Progress is saved for currentPage whichever view mode was chosen above.
                readerFragment.saveReadingProgress(readerFragment.currentPage);
                int displayMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
                ModularReaderActivity activity = readerFragment.readerActivity;
                if (activity != null) {
                    // Double-page mode applies only for display modes 3 and 4. With the
                    // landscape-only setting on, it also needs landscape orientation. Mode 4
                    // is passed on as the second flag.
                    n2 = displayMode != 4 && displayMode != 3 ? 0 : 1;
                    int landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
                    boolean bl3 = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
                    // Example: display mode 3 with landscape-only on in portrait gives false, so
                    // double-page mode is switched off and doublePage is cleared.
                    boolean bl4 = n2 != 0 && (!bl3 || landscape != 0);
                    readerFragment.doublePage = bl4;
                    readerFragment.setDoublePageMode(bl4, displayMode == 4);
                    // The offscreen limit is set again after setDoublePageMode, with the same
                    // classic/non-classic choice as above.
                    if (AppSettings.isClassicReader()) {
                        readerFragment.comicPager.setOffscreenPageLimit(-1);
                    } else {
                        readerFragment.comicPager.setOffscreenPageLimit(1);
                    }
                }
                PageSlider pageSlider = readerFragment.pageSlider;
                if (pageSlider != null) {
                    pageSlider.select(1);
                }
                return;
            }
            default: {
                readerFragment.thumbnailList = (RecyclerView)readerFragment.readerActivity.findViewById(R.id.content_roll_recycler);
                readerFragment.thumbnailList.setClipToOutline(true);
                readerFragment.thumbnailList.setHasFixedSize(false);
                // Pads each side by half the list width less what dpToPixelsFor returns for 50; if
                // that is 150 px, a 1080 px wide list gets 390 px per side.
                int sidePadding = readerFragment.thumbnailList.getWidth() / 2 - Utils.dpToPixelsFor(readerFragment.readerActivity, 50);
                readerFragment.thumbnailList.setPadding(sidePadding, 0, sidePadding, 0);
                // Layout direction 1 is right-to-left, so the strip runs right to left when the
                // reader reads right to left.
                readerFragment.thumbnailList.setLayoutDirection(readerFragment.isRightToLeft() ? 1 : 0);
                readerFragment.thumbnailList.setLayoutManager(new LinearLayoutManager(readerFragment.readerActivity, LinearLayoutManager.HORIZONTAL, false));
                readerFragment.thumbnailAdapter = new RollAdapter(readerFragment.pageSource, readerFragment.readerActivity, readerFragment.getCurrentPageIndex());
                readerFragment.thumbnailAdapter.setHasStableIds(true);
                readerFragment.thumbnailList.setAdapter(readerFragment.thumbnailAdapter);
                // Scrolls only after the layout manager and adapter are attached, since both are
                // needed to reach the current page's position.
                readerFragment.scrollToPage(readerFragment.getCurrentPageIndex(), false);
                readerFragment.thumbnailAdapter.listener = new ReaderPageListener(readerFragment);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(readerFragment.bottomSheet);
                // The sheet starts collapsed with thumbnail loading paused. This matches
                // ReaderSheetCallback mode 0, which pauses requests while collapsed and resumes
                // them in any other state.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                readerFragment.thumbnailAdapter.pauseRequests();
                ReaderSheetCallback readerSheetCallback = new ReaderSheetCallback(0, readerFragment);
                bottomSheetBehavior.addBottomSheetCallback(readerSheetCallback);
                return;
            }
        }
    }
}
