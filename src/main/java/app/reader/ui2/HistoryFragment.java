/*
 * Shows the recently read books as a grid whose column count follows the screen width. onCreate
 * captures the activity and the app singleton. onCreateView inflates the layout, wires the
 * slide-menu button, the clear-list action and a right-swipe helper, and leaves the loading view
 * visible. Until refreshList runs, the list has no layout manager or adapter. refreshList installs
 * both, fills the count label and switches between the list and the empty view.
 * onConfigurationChanged only adjusts the span count of the existing grid, and onMenuItemSelected
 * tears the adapter down again.
 */
package app.reader.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.HostDelegate;
import app.adapter.ComicListAdapter;
import app.folder.TaggedValue;
import app.ui.LayoutUtils;
import app.reader.ActionClickListener;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import app.ui2.ContentSlideClickListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;

public class HistoryFragment extends ReaderBaseFragment {
    /**
     * Captured in onCreate and used for display metrics and the adapter. computeColumnCount still
     * falls back to the application resources when this is null.
     */
    public FragmentActivity activity;
    public KuroReaderApp app;
    public RecyclerView historyList;
    public ComicListAdapter adapter;
    public View rootView;
    /**
     * Shown instead of the list whenever recentBooks is empty, and also by the swipe callback
     * after the last row is deleted.
     */
    public LinearLayout emptyView;
    /**
     * Visible from onCreateView until refreshList finishes, and shown again when the adapter is
     * torn down.
     */
    public View loadingView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.requireActivity();
        this.app = KuroReaderApp.getInstance();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.flex_fragment_history, root, false);
        this.rootView = rootView;
        this.historyList = rootView.findViewById(R.id.history_list);
        this.loadingView = rootView.findViewById(R.id.loading_history);
        loadingView.setVisibility(View.VISIBLE);
        LayoutUtils.fitComicsListInDisplayCutout(historyList, new TaggedValue(4, this));
        
        ContentSlideView slide = requireActivity().findViewById(R.id.slide_view);
        View menu = rootView.findViewById(R.id.menu_button);
        menu.setOnClickListener(new ContentSlideClickListener(slide, 2));
        
        // The initial visibility of the menu button is set on the next line: it is hidden while
        // the slide view is already open. The layout listener is given both views for later layout
        // changes.
        rootView.addOnLayoutChangeListener(new SlideLayoutChangeListener(menu, slide));
        menu.setVisibility(slide.isStateOpen() ? View.GONE : View.VISIBLE);
        
        (rootView.findViewById(R.id.menu_clear_list)).setOnClickListener(new ActionClickListener(23, this));
        
        // Kind 0 selects the history branch of HistorySwipeCallback. That branch casts its
        // fragment to HistoryFragment and deletes the swiped book from the "recents" table.
        HistorySwipeCallback swipe = new HistorySwipeCallback(0, this);
        ItemTouchHelper helper = new ItemTouchHelper(swipe);
        helper.attachToRecyclerView(historyList);
        this.emptyView = rootView.findViewById(R.id.no_comics);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onMenuItemSelected(int menuItemPosition) {
        // Position 0 leaves the list alone. Any other position detaches and drops the adapter and
        // clears the recycled view pool, so no old rows are rebound. The loading view is shown
        // again, and any exception is only printed.
        if (menuItemPosition != 0) {
            try {
                if (this.historyList != null) {
                    this.historyList.setAdapter(null);
                    this.historyList.getRecycledViewPool().clear();
                    this.historyList.destroyDrawingCache();
                    this.adapter = null;
                }
                if (this.loadingView != null) {
                    this.loadingView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void refreshList() {
        // A new GridLayoutManager is installed on each refresh. The max(1, …) is needed because
        // computeColumnCount returns 0 or less when the usable width is under 290 dp, and
        // GridLayoutManager rejects a span count below 1.
        this.historyList.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, this.computeColumnCount())));
        loadingView.setVisibility(View.VISIBLE);
        // ensureLoaded is called before every read of recentBooks below.
        app.ensureLoaded();
        if (this.app.recentBooks.isEmpty()) {
            this.setFileCountText("");
            this.historyList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.historyList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        
        this.adapter = new ComicListAdapter(this.activity);
        this.historyList.setAdapter(this.adapter);
        // With change animations off, a row that is rebound updates in place instead of
        // cross-fading.
        if (this.historyList.getItemAnimator() instanceof SimpleItemAnimator anim) {
            anim.setSupportsChangeAnimations(false);
        }
        Resources resources = this.getResources();
        app.ensureLoaded();
        int recentsCount = app.recentBooks.size();
        app.ensureLoaded();
        // recentsCount picks the plural form and the string of the size fills the placeholder. For
        // example, 1 recent book selects the singular form with "1".
        this.setFileCountText(resources.getQuantityString(R.plurals.book_count, recentsCount, "" + app.recentBooks.size()));
        app.ensureLoaded();
        // This second empty check also toggles the clear-list button. INVISIBLE keeps the button's
        // layout space, so the header does not shift.
        if (app.recentBooks.isEmpty()) {
            this.setFileCountText("");
            this.historyList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.menu_clear_list).setVisibility(View.INVISIBLE);
        } else {
            this.historyList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.rootView.findViewById(R.id.menu_clear_list).setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        // The adapter gets its HostDelegate only after it is attached and the views are toggled.
        this.adapter.settings = new HostDelegate(this);
    }

    /**
     * Converts the screen width to dp and subtracts a reserved margin: 60 dp for a tablet layout,
     * 300 dp for a size class above SCREENLAYOUT_SIZE_LARGE, 0 otherwise. The rest is divided by a
     * 290 dp item width and truncated. For example, 1080 px at density 2.625 is about 411 dp,
     * which gives 411 / 290 = 1 column on a phone. A tablet with 1600 px at density 2 gives (800 -
     * 60) / 290 = 2 columns. Null metrics give 1.
     */
    public final int computeColumnCount() {
        DisplayMetrics metrics = Utils.getDisplayMetricsSafe(activity);
        int colCount = 1;
        if (metrics != null) {
            // Calculate available width
            float spaceMaxWidth;
            Context currentActivity = this.activity;
            boolean isTablet;
            // Without an activity the application's resources decide, and any failure keeps the
            // non-tablet layout.
            if (currentActivity == null) {
                isTablet = false;
                try {
                    isTablet = Utils.isTabletLayout(KuroReaderApp.getInstance().getApplicationContext().getResources());
                } catch (Exception e) {
                    // sem contexto disponível: mantém o layout padrão
                }
            } else {
                isTablet = Utils.isTabletLayout(currentActivity.getResources());
            }
            float viewWidth;
            if (isTablet) {
                viewWidth = (float) metrics.widthPixels / metrics.density;
                spaceMaxWidth = 60f;
            } else {
                boolean xlarge;
                Context currentActivity2 = this.activity;
                if (currentActivity2 == null) {
                    try {
                        android.content.res.Resources res = KuroReaderApp.getInstance().getApplicationContext().getResources();
                        // The screenLayout size bits are masked out and compared, so only size
                        // classes above large count as xlarge.
                        xlarge = res != null && (res.getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) > android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
                    } catch (Exception e) { xlarge = false; }
                } else {
                    xlarge = currentActivity2.getResources() != null && (currentActivity2.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) > android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
                }
                if (xlarge) {
                    viewWidth = (float) metrics.widthPixels / metrics.density;
                    spaceMaxWidth = 300f;
                } else {
                    viewWidth = (float) metrics.widthPixels / metrics.density;
                    spaceMaxWidth = 0f; // Resulta na largura total
                }
            }
            float availableWidth = viewWidth - spaceMaxWidth;

            // Calculate column count
            float itemWidth = (float) 290;
            // The int cast truncates toward zero, so a narrow screen yields 0 and a margin wider
            // than the screen yields a negative value.
            colCount = (int) (availableWidth / itemWidth);
        }
        return colCount;
    }

    public final void setFileCountText(String value) {
        ((TextView) this.rootView.findViewById(R.id.file_count)).setText(value);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.historyList != null) {
            // The layout manager is only set by refreshList. Before that it is null and the span
            // update is skipped.
            GridLayoutManager glm = (GridLayoutManager) this.historyList.getLayoutManager();
            if (glm != null) {
                int spanCount = Math.max(1, this.computeColumnCount());
                glm.setSpanCount(spanCount);
            }
        }
    }
}
