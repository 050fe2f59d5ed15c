package br.com.telbetix.leitor_manga.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.zoom_recyclerview.ZoomRecyclerView;

import app.ui2.GridSpacingDecoration;

import app.ui.LayoutUtils;

import app.prefs.AppSettings;

import app.tasks.TaskRunnable;

import app.ui4.BookSelection;

import app.adapter.PagePreviewAdapter;

import app.archive.BaseArchive;

import gdrive.sync.SyncListener;

import app.zoom.ScaleRecyclerView;

/**
 * Page preview grid for an archive. The adapter may arrive before or after the view exists, so
 * both setUpAdapter and onViewCreated attach it, whichever runs with both present.
 */
public class ComicContentFragment extends Fragment {

    public final BookSelection listener = new BookSelection(14, this);
    public Context context;
    public ZoomRecyclerView recyclerView;
    /**
     * A gridSize of -1 skips the TaskRunnable that is otherwise posted after the adapter is
     * attached.
     */
    public int gridSize = 1;
    public boolean rtl = false;
    public SyncListener sharedState;
    public PagePreviewAdapter adapter;
    public boolean ready = false;
    /**
     * Cleared by TocItemEditFragment when the grid is embedded there as a page picker.
     */
    public boolean standaloneMode = true;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        recyclerView = new ZoomRecyclerView(getContext(), null, 0);
        // -1 is MATCH_PARENT in both directions.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setPadding(0, Utils.dpToPixels(8), 0, Utils.dpToPixels(8));
        // With clipToPadding off, items scroll through the 8 dp top and bottom padding instead of
        // being cut at it.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setClipToOutline(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        return recyclerView;
    }

    @Override
    public final void onDestroy() {
        // Teardown errors are swallowed so the final C0 assignment always runs.
        try {
            if (adapter != null)
                adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            if (recyclerView != null)
                recyclerView.setAdapter(null);
            // The adapter is dropped, so a later L does not reattach it until setUpAdapter
            // supplies a new one.
            adapter = null;
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public final void onViewCreated(final View view, Bundle bundle) {
        recyclerView.setHasFixedSize(false);
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof View)
            ((View) parent).setClipToOutline(true);

        LayoutUtils.applyTo(recyclerView, null);

        int track;
        // No saved grid size: derive the column count from the screen width in dp
        if ((track = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("pages_preview_grid_size", -1)) == -1) {
            DisplayMetrics dm = Utils.getDisplayMetricsSafe(context);
            // Width in dp (height in landscape) divided by 100 is used only when it
            // exceeds 4, and is capped at 6; otherwise 4. For example, 1600 px at density 2 is 800
            // dp, which gives 8 and so 6 columns. Without display metrics the result is 4.
            track = dm != null ? ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels : dm.widthPixels) / dm.density / 100.0F) > 4 ?
                    Math.min((int) ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels : dm.widthPixels) / dm.density / 100.0F), 6)
                    : 4 : 4;
        }

        // A saved value of 0 or less would be an invalid span count, so it is floored at 1.
        track = Math.max(1, track);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), track));
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        // Both decoration fields take the span count, the spacing in pixels as well.
        decoration.spanCount = track;
        decoration.spacing = track;
        recyclerView.addItemDecoration(decoration);

        // rtl comes from the "ltr_comic" preference read in setUpAdapter; 0 is left-to-right and 1
        // is right-to-left.
        if (!rtl) {
            recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // ActionRunnable is both the scale-gesture listener and the item animator. It reads the
        // layout manager, so this must follow setLayoutManager.
        ScaleRecyclerView zc = new ScaleRecyclerView();
        zc.recyclerView = recyclerView;
        zc.layoutManager = (GridLayoutManager) zc.recyclerView.getLayoutManager();
        zc.recyclerView.setOnScaleGestureListener(zc);
        zc.recyclerView.setItemAnimator(zc);
        PagePreviewAdapter pageAdapter = adapter;
        if (pageAdapter != null) {

            // The callback is re-linked each time the view is created, because the adapter can
            // outlive the view.
            pageAdapter.selectionCallback = sharedState;
            recyclerView.setAdapter(pageAdapter);
            if (gridSize != -1) {
                recyclerView.post(new TaskRunnable(20, this));
            }
        }
    }

    /**
     * If the view does not exist yet, the adapter is only stored here and attached later in
     * onViewCreated.
     */
    public final void setUpAdapter(BaseArchive archive, AppSettings preferences, Context context, int gridSize) {
        this.gridSize = gridSize;
        adapter = new PagePreviewAdapter(archive, context, gridSize);
        adapter.host = listener;
        // A true "ltr_comic" makes the list right-to-left; it defaults to false.
        rtl = ((SharedPreferences) preferences.preferences).getBoolean("ltr_comic", false);
        if (adapter != null && recyclerView != null) {
            if (!rtl) {
                recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            recyclerView.setAdapter(adapter);
            if (this.gridSize != -1) {
                recyclerView.post(new TaskRunnable(20, this));
            }

        }
    }
}
