/*
 * Shows one library category (author, series, year, folder or collection) as an expanded screen.
 * It has a header with title, book count, description and tags, a resume button for the most
 * recently read comic, and a grid whose column count follows the view mode and the screen width.
 * onCreate reads the source rectangle and settings. onViewCreated restores state, builds the
 * header and grid and wires the action bar listeners. setActionMode swaps the bottom buttons for
 * the selection bar. comicList must already hold the comics when the view is created; it is not
 * saved, so a restored instance that finds it empty pops itself off the back stack.
 */
package app.reader.ui2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import app.accessibility.HostDelegate;
import app.adapter.ComicGridAdapter;
import app.decode.DismissHandler;
import app.comic.editor.EditComicFragment;
import app.folder.TaggedValue;
import app.layout.LayoutChangeListener;
import app.metadata.util.ConnectionType;
import app.prefs.AppSettings;
import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import androidx.recyclerview.widget.SimpleItemAnimator;
import app.ui.LayoutUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class ComicCategoryExpandedFragment extends androidx.fragment.app.Fragment {
    public ComicGridAdapter adapter;
    public View predictiveView;
    /**
     * The comics shown. This list is not written to the saved state, and on restore it is replaced
     * by the app's current instances of the same comics.
     */
    public ArrayList comicList = new ArrayList();
    public FlexMainActivity activity;
    public int categoryType = 1; // 1 author, 2 series, 3 year, 4 folder, 5 collection

    /**
     * Set by updateContinueData when a comic to resume exists. Together with the
     * "main_book_list_show_continue" preference it decides whether the resume button is shown.
     */
    public boolean hasContinue = false;

    /**
     * Layout mode read from AppSettings in onCreate: 3 is a one-column list, while 1 and 2 are
     * grids with base widths of 140 and 290 dp.
     */
    public int viewMode = 2;
    /**
     * Screen rectangle of the view this screen grew from, taken from the arguments;
     * startEnterAnimation animates back to it. All four stay 0 when there are no arguments.
     */
    public int startX = 0;
    public int startY = 0;
    public int startWidth = 0;
    public int startHeight = 0;
    /**
     * Set when startEnterAnimation begins and not reset in this class, so that animation starts at
     * most once per instance.
     */
    public boolean animating = false;

    public boolean useMetadataTitle;

    public Context context;

    public String series;
    public String description;
    public String subtitle;

    public boolean inActionMode = false;
    public CircleButton listModeButton;
    public View resumeButton;
    public RecyclerView recyclerView;

    /**
     * size is the grid size percentage handed to getColumnCount, with -1 meaning the stored
     * library setting. The new span is posted to the view's queue rather than applied inside the
     * current call. Nothing happens before a layout manager is set.
     */
    public final void updateColumnCount(int size) {
        androidx.recyclerview.widget.RecyclerView.LayoutManager ilm = recyclerView.getLayoutManager();
        if (ilm != null) {
            GridLayoutManager manager = (GridLayoutManager) ilm;
            int spanCount = getColumnCount(viewMode, size);

            recyclerView.post(new GridSpanUpdateTask(recyclerView, manager, spanCount, 0));
        }
    }

    /**
     * A non-null resumeComic is used as it is. Otherwise the comic with the highest lastRead is
     * picked, and a highest value of 0 means nothing was read, so there is nothing to resume.
     * Example: lastRead values 0, 500, 200 pick the 500 comic; all zeros give null. Streams need
     * API 24, so older versions use a plain loop.
     */
    public final void updateContinueData(ComicBookData resumeComic) {
        ComicBookData continueComic = null;

        if (resumeComic == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (comicList != null && !comicList.isEmpty()) {
                    continueComic = (ComicBookData) comicList.stream()
                            .max(Comparator.comparingLong((ComicBookData comic) -> comic.lastRead))
                            .filter(comic -> ((ComicBookData) comic).lastRead != 0L)
                            .orElse(null);
                }
            } else {
                if (comicList != null && !comicList.isEmpty()) {
                    continueComic = (ComicBookData) comicList.get(0);
                    for (int i = 1; i < comicList.size(); i++) {
                        ComicBookData comic = (ComicBookData) comicList.get(i);
                        if (comic.lastRead >= continueComic.lastRead) {
                            continueComic = comic;
                        }
                    }
                    if (continueComic.lastRead == 0) {
                        continueComic = null;
                    }
                }
            }
        } else {
            continueComic = resumeComic;
        }

        if (continueComic != null) {
            hasContinue = true;
            // The listener is rebuilt with the chosen comic on every call. When nothing is found
            // the old listener stays, but the button is hidden.
            resumeButton.setOnClickListener(new ActionClickListener2(this, 19, continueComic));
        } else {
            hasContinue = false;
        }

        updateContinueVisibility();
    }

    public final void updateContinueVisibility() {
        // The null check covers calls made before onViewCreated has found the button.
        if (resumeButton != null) {
            if (KuroReaderApp.getInstance().prefs.getBooleanPreference("main_book_list_show_continue", true) && hasContinue) {
                resumeButton.setVisibility(View.VISIBLE);
            } else {
                resumeButton.setVisibility(View.GONE);
            }
        }
    }



    public EditComicFragment callback = null;
    public ComicPopupMenu popupMenu;

    /**
     * Looks the id up under parent, or in the activity when parent is null, then focuses and
     * clicks the view. An id that is not found does nothing.
     */
    public final void clickView(View parent, int id) {
        View v;
        if (parent != null) {
            v = parent.findViewById(id);
        } else {
            v = activity.findViewById(id);
        }

        if (v != null) {
            v.requestFocus();
            v.performClick();
        }
    }

    public final int getColumnCount(int mode, int size) {
        // List mode always uses one column.
        if (mode == 3)
            return 1;

        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("use_relative_column_size", true)) {
            DisplayMetrics dm = Utils.getDisplayMetricsSafe(activity);
            if (dm != null) {
                // Relative Logic
                int width;

                // stable base widths per mode
                int baseWidth = 0;
                // The comfortable item width is base × size / 100 dp, where size -1 takes the
                // stored grid display size; mode 2 at 100 gives 290 dp.
                if (mode == 2) baseWidth = 290;
                else if (mode == 1) baseWidth = 140;

                // Content scaling
                int comfWidth;
                if (size == -1) {
                    int gridDisplaySize = KuroReaderApp.getInstance().prefs.getLibraryGridDisplaySize();
                    comfWidth = baseWidth * gridDisplaySize / 100;
                } else {
                    comfWidth = baseWidth * size / 100;
                }

                // Width relative to available space in the RecyclerView
                width = recyclerView.getWidth();
                // Before layout the view width is 0, so the full screen width is used instead.
                if (width == 0) {
                    width = dm.widthPixels;
                }
                // Pixels to dp: 1080 px at density 2.625 gives 411 dp.
                int widthDp = (int) (width / dm.density);

                int count;

                // Phones subtract 20 dp from the comfortable width: a 411 dp phone in mode 1 at
                // 100% gets 411 / 120 = 3 columns. A large 800 dp screen gets 800 / 140 = 5.
                // Math.max keeps at least one column.
                if (Utils.isLargeScreen(activity)) {
                    count = widthDp / comfWidth;
                } else {
                    // Phone
                    count = widthDp / (comfWidth - 20);
                }

                return Math.max(1, count);
            }
        }

        // Fallback
        if (Utils.isLandscape(activity)) {
            // Reached when relative sizing is off or no display metrics are available: a fixed
            // count stored per orientation, 6 in landscape and 3 in portrait by default.
            return ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("landscape_column_size", 6);
        } else {
            return ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("portrait_column_size", 3);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            startX = args.getInt("startX");
            startY = args.getInt("startY");
            startWidth = args.getInt("startWidth");
            startHeight = args.getInt("startHeight");
        }

        // requireActivity throws if the fragment is not attached, and the cast requires the host
        // to be a FlexMainActivity.
        activity = (FlexMainActivity) requireActivity();
        context = getContext();
        viewMode = AppSettings.getMainBookListMode();
        useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_comic_category_predictive_expanded, container, false);
        if (savedInstanceState == null) {
            // Installed only on a fresh creation, so a view rebuilt from saved state skips it.
            root.getViewTreeObserver().addOnPreDrawListener(new TransitionPreDrawListener(this, root, 0));
        }
        return root;
    }

    public final void startEnterAnimation() {
        // Runs from the view's current full-screen state back to the source rectangle while fading
        // it out. When there is no view, the "CategoryExpandedPredictive" entry is popped
        // inclusively instead of animating.
        if (animating) return;
        animating = true;
        if (predictiveView == null) {
            getParentFragmentManager().popBackStack("CategoryExpandedPredictive", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }

        // 1. Get current Location of the view (which is now "Full Screen" state)
        int[] location = new int[2];
        predictiveView.getLocationOnScreen(location);
        int finalX = location[0];
        int finalY = location[1];

        // 2. Calculate scaling/translation needed to return to "Source" state
        // Current (Target)
        int targetW = predictiveView.getWidth();
        int targetH = predictiveView.getHeight();

        // Source
        float startScaleX = (float) startWidth / targetW;
        float startScaleY = (float) startHeight / targetH;

        // Delta position (we need to move the View back to where `startX/Y` was)
        float deltaX = startX - finalX;
        float deltaY = startY - finalY;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(predictiveView, "translationX", 0f, deltaX),
                ObjectAnimator.ofFloat(predictiveView, "translationY", 0f, deltaY),
                ObjectAnimator.ofFloat(predictiveView, "scaleX", 1f, startScaleX),
                ObjectAnimator.ofFloat(predictiveView, "scaleY", 1f, startScaleY),
                ObjectAnimator.ofFloat(predictiveView, "alpha", 1f, 0f) // Fade out as it shrinks back
        );
        set.setDuration(250);
        set.addListener(new ExpandAnimationListener(this, 2));
        set.start();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the header texts and the category type are saved; comicList is not, which is why
        // onViewCreated checks for an empty list after a restore.
        outState.putString("series", series);
        outState.putInt("type", ConnectionType.ordinal(categoryType));
        outState.putString("description", description);
        outState.putString("subtitle", subtitle);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        predictiveView = v;

        // Only a PredictiveFrameLayout root gets the DismissHandler and has insets applied to its
        // content view.
        if (predictiveView instanceof PredictiveFrameLayout) {
            PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) predictiveView;
            predictiveFrameLayout.setDismissListener(new DismissHandler(4, this));
            View contentView = predictiveFrameLayout.content;
            if (contentView != null) {
                ReaderUtils.applyInsets(contentView, null, InterpolatorFactory.create(), false);
            }
        }

        if (savedInstanceState != null) {
            activity = (FlexMainActivity)getActivity();
            context = getContext();
            series = savedInstanceState.getString("series");
            int type = savedInstanceState.getInt("type");
            // A stored type of -1 maps to series (2); other values go through
            // ConnectionType.values(5).
            categoryType = type == -1 ? 2 : ConnectionType.values(5)[type];
            description = savedInstanceState.getString("description");
            subtitle = savedInstanceState.getString("subtitle");

            if (comicList.isEmpty()) {
                // popBackStack is asynchronous, so the rest of this method still runs, on the
                // empty list.
                activity.getSupportFragmentManager().popBackStack();
            }

            // swap the kept comics for the app's current instances
            KuroReaderApp app = KuroReaderApp.getInstance();
            // Matching uses indexOf, so equals decides; comics no longer in the app's list are
            // dropped. Three kept comics with one since deleted leave two.
            ArrayList currState = new ArrayList();
            if (comicList != null) {
                ArrayList allComics = app.getComics();
                for (Object item : comicList) {
                    ComicBookData comic = (ComicBookData) item;
                    int index = allComics.indexOf(comic);
                    if (index != -1) {
                        ComicBookData current = (ComicBookData) allComics.get(index);
                        if (current != null) {
                            currState.add(current);
                        }
                    }
                }
            }
            comicList = currState;
        }

        if (context == null) {
            activity = (FlexMainActivity)getActivity();
            context = getContext();
        }


        if (description != null)
            ((TextView)v.findViewById(R.id.description)).setText(description);
        // The divider and tags appear only for a non-empty subtitle; otherwise the tags text is
        // emptied.
        if (subtitle != null && !subtitle.isEmpty()) {
            v.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.tags_text)).setText(subtitle);
        } else {
            v.findViewById(R.id.divider2).setVisibility(View.GONE);
            ((TextView)v.findViewById(R.id.tags_text)).setText("");
        }

        ImageView imageView = v.findViewById(R.id.expanded_icon);
        int imageResource = 0;
        // categoryType must be 1 to 5; any other value reaches throw null, which raises a
        // NullPointerException.
        switch (categoryType) {
            case 1: { // Author
                imageResource = R.drawable.ic_author;
                break;
            }
            case 2: { // Series
                imageResource = R.drawable.ic_series;
                break;
            }
            case 3: { // Year
                imageResource = R.drawable.ic_year;
                break;
            }
            case 4: { // Folder
                imageResource = R.drawable.ic_folder_outline;
                break;
            }
            case 5: { // Collection
                imageResource = R.drawable.ic_bookshelf;
                break;
            }
            default:
                throw null;
        }
        imageView.setImageResource(imageResource);

        resumeButton = v.findViewById(R.id.resume_button);
        resumeButton.setClipToOutline(true);
        // Must run after resumeButton is found, because it sets that button's listener and
        // visibility. It works from comicList directly, since the grid is not built yet.
        updateContinueData(null);

        recyclerView = v.findViewById(R.id.comic_list);
        recyclerView.setClipToOutline(true);
        // With motion event splitting off, a touch sequence goes to one item at a time.
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setHasFixedSize(true);

        ((ConstraintLayout) v.findViewById(R.id.constraintLayout3)).setClipToOutline(true);

        // custom item animator
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // With change animations disabled, rebinding an item updates it in place without a
        // cross-fade.
        LayoutUtils.apply(recyclerView, new TaggedValue(1, this));

        // set category name and sub-title
        TextView categoryTitle = v.findViewById(R.id.item_name);
        categoryTitle.setText(series);
        TextView categorySubtitle = v.findViewById(R.id.activity_subtitle);
        // The plural form follows comicList.size(), and the same count is passed as a string
        // argument.
        categorySubtitle.setText(String.format(
                getResources().getQuantityString(R.plurals.book_count, this.comicList.size()),
                this.comicList.size() + ""));

        // setup action bar
        View backButton = v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new ActionBarClickListener(this, 0));

        CircleButton setupViewButton = v.findViewById(R.id.setup_view_btn);
        setupViewButton.setOnClickListener(new ActionBarClickListener(this, 3));

        imageView.setOnClickListener(new ActionBarClickListener(this, 4));

        listModeButton = v.findViewById(R.id.list_mode);
        // viewMode goes through ConnectionType.ordinal to pick the icon; a result outside 0 to 2
        // leaves the icon unchanged.
        switch (ConnectionType.ordinal(viewMode)) {
            case 0:
                listModeButton.setIcon(R.drawable.ic_view_grid_outline);
                break;
            case 1:
                listModeButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                break;
            case 2:
                listModeButton.setIcon(R.drawable.ic_view_list_outline);
                break;
        }
        listModeButton.setOnClickListener(new ActionBarClickListener(this, 5));

        // load books in a grid
        recyclerView.setLayoutManager(new GridLayoutManager(context, getColumnCount(viewMode, -1)));

        // column count change listener
        recyclerView.addOnLayoutChangeListener(new LayoutChangeListener(3, this));

        // Initialize the comic adapter
        adapter = new ComicGridAdapter(comicList, activity, categoryType);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        adapter.settings = new HostDelegate(this);
    }

    // --- Action Bar Logic ---

    public final void setActionMode(boolean flag) {
        // true enters selection and false leaves it. On entry the resume button shrinks and fades,
        // and the bottom navigation is pushed below its place by its height plus 16 dp and then
        // slides back to translation 0. On exit it slides down by the same amount.
        this.inActionMode = flag;

        // The action view ends VISIBLE on entry and GONE on exit, once its visibility is set again
        // further down.
        predictiveView.findViewById(R.id.actionView).setVisibility(flag ? 0 : 4);

        // animate in/out main buttons
        LinearLayoutCompat bottomNavigationView = (LinearLayoutCompat) this.predictiveView.findViewById(R.id.bottom_navigation);
        if (flag) { // on enter
            if (hasContinue) {
                resumeButton.animate()
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .alpha(0f)
                        .setListener(new ExpandAnimationListener(this, 0))
                        .start();
            }

            bottomNavigationView.setY(bottomNavigationView.getY()+ bottomNavigationView.getHeight() + Utils.dpToPixelsFor(context, 16));
            bottomNavigationView.animate()
                    .translationY(0)
                    .setListener(new VisibilityAnimatorListener(bottomNavigationView, 0))
                    .start();
        } else {

            // reverse animation
            // show main buttons

            if (hasContinue) {
                resumeButton.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setListener(new ExpandAnimationListener(this, 1))
                        .start();
            }

            bottomNavigationView
                    .animate()
                    .translationY(bottomNavigationView.getHeight() + Utils.dpToPixelsFor(context, 16))
                    .setListener(new VisibilityAnimatorListener(bottomNavigationView, 1))
                    .start();
        }

        // The selection is cleared before the counter is written, so the counter reads 0 out of
        // the total here, for example "0/12".
        adapter.selectedItems.clear();

        predictiveView.findViewById(R.id.actionView).setVisibility(flag ? 0 : 8);

        predictiveView.findViewById(R.id.menu_sel_all_action_mode).setOnClickListener(new ActionBarClickListener(this, 6));
        predictiveView.findViewById(R.id.menu_sel_invert_action_mode).setOnClickListener(new ActionBarClickListener(this, 7));

        adapter.callback = new BatchActionCallback(this, 4);
        // The batch buttons are disabled on every call, both entering and leaving, and their
        // listeners are created anew each time.
        predictiveView.findViewById(R.id.menu_delete_action_mode).setEnabled(false);
        predictiveView.findViewById(R.id.menu_delete_action_mode).setOnClickListener(new ActionBarClickListener(this, 8));

        predictiveView.findViewById(R.id.menu_collection_action_mode).setEnabled(false);
        predictiveView.findViewById(R.id.menu_collection_action_mode).setOnClickListener(new ActionBarClickListener(this, 9));

        predictiveView.findViewById(R.id.menu_status_action_mode).setEnabled(false);
        predictiveView.findViewById(R.id.menu_status_action_mode).setOnClickListener(new ActionBarClickListener(this, 10));

        CircleButton favoriteButton = predictiveView.findViewById(R.id.menu_favorite_action_mode);
        favoriteButton.setEnabled(false);
        favoriteButton.setOnClickListener(new ActionBarClickListener(this, 1));

        // set selection text
        TextView selectionTextView = (TextView)predictiveView.findViewById(R.id.selectionText);
        selectionTextView.setText(String.format(
                Locale.getDefault(),
                "%d/%d",
                adapter.selectedItems.size(),
                adapter.comics.size()));

        predictiveView.findViewById(R.id.menu_close_action_mode).setOnClickListener(new ActionBarClickListener(this, 2));

        // The resume data and adapter selection are reset last, after the animations above have
        // read hasContinue.
        updateContinueData(null);
        adapter.clearSelection();
    }

    // Re-applies the adapter and the column count, keeping the scroll position
    public final void refreshList() {
        // The first visible position is read before setAdapter, which resets the list's scroll.
        // The span update is posted and the bitmap cache settings are reloaded before the adapter
        // is attached again.
        int scrollPosition = 0;
        if (recyclerView != null) {
            androidx.recyclerview.widget.RecyclerView.LayoutManager ilm = recyclerView.getLayoutManager();
            if (ilm instanceof GridLayoutManager) {
                GridLayoutManager m = (GridLayoutManager) ilm;
                scrollPosition = m.findFirstVisibleItemPosition();
                int spanCount = getColumnCount(viewMode, -1);

                recyclerView.post(new GridSpanUpdateTask(recyclerView, m, spanCount, 0));
            }
        }
        adapter.bitmapCache.loadSettings(false);
        recyclerView.setAdapter(adapter);

        // scroll to position
        if (scrollPosition > 0) {
            // Restored through a Handler post 2 ms later, and only past the first item, because
            // the reattached list already starts at the top.
            new Handler().postDelayed(new app.runnables.IntRunnable(scrollPosition, 5, this), 2);
        }
    }
}
