/*
 * Shows the contents of one folder as a grid or list of comics inside a panel that opens from a
 * start rectangle given in the arguments and shrinks back into it on exit. onCreate reads those
 * bounds and the display preferences. onViewCreated wires the views, adapter and listeners, then
 * starts loading rootFolder through a ReaderTask. navigateUp derives each parent path from
 * currentFolder's label, loading it until rootFolder is reached, after which animateExit plays the
 * closing animation. computeColumnCount sizes the grid at setup and again from updateSpanCount and
 * refreshGrid, while setSelectionMode swaps the resume button for a selection action bar.
 */
package app.reader.ui2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicListAdapter2;
import app.metadata.util.ConnectionType;
import app.model2.HeaderItem;
import app.prefs.AppSettings;
import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.ui.ReaderTask;
import app.tasks.AnimationState;
import androidx.recyclerview.widget.SimpleItemAnimator;
import app.ui4.BookSelection;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;
import app.folder.TaggedValue;
import app.decode.DismissHandler;
import app.ui.LayoutUtils;
import app.layout.LayoutChangeListener;

import java.util.ArrayList;
import java.util.Locale;

public class ComicFolderFragment extends androidx.fragment.app.Fragment {
    /**
     * Top of the navigation; navigateUp compares currentFolder with it by reference and exits
     * instead of going up when they are the same object.
     */
    public HeaderItem rootFolder;
    /**
     * Searched by label in navigateUp so a parent folder reuses an existing HeaderItem instead of
     * a synthesized one.
     */
    public ArrayList<HeaderItem> knownFolders;
    public ArrayList<app.model2.ComicItem> folderList;
    /**
     * Must be non-null when navigateUp runs unless it is rootFolder itself, since its label is
     * read directly.
     */
    public HeaderItem currentFolder;
    public FlexMainActivity mainActivity;
    public Context activityContext;

    public RecyclerView comicList;
    public View rootView;
    /**
     * Scanned by updateResumeButton; each element is cast to ComicBookData.
     */
    public final ArrayList comicBooks = new ArrayList<>();
    public ComicListAdapter2 comicAdapter;
    public CircleButton listModeButton;
    public View resumeButton;
    /**
     * True while the resume button is visible; setSelectionMode only animates the button when this
     * is set.
     */
    public boolean hasResume = false;
    /**
     * Layout mode from settings: 3 forces a single column in computeColumnCount, while 2 and 1
     * choose base column widths of 290 and 140 dp.
     */
    public int columnMode = 2;
    public boolean useMetadataTitle;
    /**
     * Its size is the total in the selection counter and the offset base in showItemAt.
     */
    public ArrayList allComics = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (FlexMainActivity) requireActivity();
        activityContext = getContext();
        if (getArguments() != null) {
            startX = getArguments().getInt("startX");
            startY = getArguments().getInt("startY");
            startWidth = getArguments().getInt("startWidth");
            startHeight = getArguments().getInt("startHeight");
        }
        // Overrides the field default of 2 with the stored list mode before any view is built.
        columnMode = AppSettings.getMainBookListMode();
        useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true);
    }



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mainActivity = (FlexMainActivity) getActivity();
            activityContext = getContext();
        }
        if (activityContext == null) {
            mainActivity = (FlexMainActivity) getActivity();
            activityContext = getContext();
        }
        View view = inflater.inflate(R.layout.fragment_comic_folder_tree_predictive_expanded, container, false);
        if (savedInstanceState == null) {
            view.getViewTreeObserver().addOnPreDrawListener(new TransitionPreDrawListener(this, view, 1));
        }
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        rootView = view;
        if (view instanceof PredictiveFrameLayout) {
            ((PredictiveFrameLayout) rootView).setDismissListener(new DismissHandler(5, this));
            final View content = ((PredictiveFrameLayout) rootView).content;
            if (content != null) {
                ReaderUtils.applyInsets(content, null, InterpolatorFactory.create(), false);
            }
        }
        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setText(R.string.file_folder);
        view.findViewById(R.id.divider2).setVisibility(View.GONE);
        TextView tags = (TextView) view.findViewById(R.id.tags_text);
        tags.setText("");
        resumeButton = view.findViewById(R.id.resume_button);
        resumeButton.setClipToOutline(true);
        // Called before any folder is loaded, so comicBooks is normally empty here and the button
        // starts hidden.
        updateResumeButton(null);
        comicList = (RecyclerView) view.findViewById(R.id.comic_list);
        comicList.setClipToOutline(true);
        comicList.setMotionEventSplittingEnabled(false);
        comicList.setHasFixedSize(false);
        ((ConstraintLayout) view.findViewById(R.id.constraintLayout3)).setClipToOutline(true);
        comicList.addOnScrollListener(new AnimationState(1, this));
        // Turning off change animations makes rebinding an item update it in place instead of
        // cross-fading.
        if (comicList.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) comicList.getItemAnimator()).setSupportsChangeAnimations(false);
        LayoutUtils.attach(comicList, new TaggedValue(2, this));
        view.findViewById(R.id.back_button).setOnClickListener(new ActionModeClickListener(this, 9));
        ((CircleButton) view.findViewById(R.id.setup_view_btn)).setOnClickListener(new ActionModeClickListener(this, 10));
        view.findViewById(R.id.expanded_icon).setOnClickListener(new ActionModeClickListener(this, 1));

        listModeButton = view.findViewById(R.id.list_mode);
        // The mapped index picks the icon for grid, expanded grid or list; any other index leaves
        // the button's default icon.
        final int listMode = ConnectionType.ordinal(this.columnMode);
        int drawableLayoutId;
        switch(listMode) {
            case 0:
                drawableLayoutId = R.drawable.ic_view_grid_outline;
                listModeButton.setIcon(drawableLayoutId);
                break;
            case 1:
                drawableLayoutId = R.drawable.ic_view_grid_expanded_outline;
                listModeButton.setIcon(drawableLayoutId);
                break;
            default:
                if (listMode == 2) {
                    drawableLayoutId = R.drawable.ic_view_list_outline;
                    listModeButton.setIcon(drawableLayoutId);
                }
                break;
        }
        listModeButton.setOnClickListener(new ActionModeClickListener(this, 2));


        // Passing -1 makes computeColumnCount read the stored size percentage. The list has no
        // width yet at this point, so the screen width is used.
        final GridLayoutManager layoutManager = new GridLayoutManager(activityContext,
                computeColumnCount(this.columnMode, -1));
        comicList.setLayoutManager(layoutManager);
        this.comicAdapter = new ComicListAdapter2((Activity) activityContext);
        // Stable ids let the RecyclerView match items across refreshes.
        this.comicAdapter.setHasStableIds(true);
        comicList.setAdapter(this.comicAdapter);
        comicList.addOnLayoutChangeListener(new LayoutChangeListener(4, this));
        this.comicAdapter.library = new BookSelection(6, this);

        loadFolder(rootFolder);
    }

    /**
     * Ignores a folder missing its label or path; otherwise the work is done by a ReaderTask
     * started on it.
     */
    public final void loadFolder(HeaderItem folder) {
        if (folder == null || folder.label == null || folder.path == null) {
            return;
        }
        new ReaderTask(this, 1, folder).start();
    }

    /**
     * Searches under root when given, else in the whole activity, and silently does nothing if the
     * id is not found; the view is focused before the click is performed.
     */
    public final void focusViewById(View root, int id) {
        View v = root != null ? root.findViewById(id) : mainActivity.findViewById(id);
        if (v == null)
            return;
        v.requestFocus();
        v.performClick();
    }

    public boolean selectionMode = false;


    /**
     * Screen position and size the panel opened from; animateExit translates and scales back
     * toward this rectangle.
     */
    public int startX = 0;
    public int startY = 0;
    public int startWidth = 0;
    public int startHeight = 0;

    public boolean exiting = false;

    /**
     * Toggling either way clears the selection and re-binds every action-mode button.
     */
    public final void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        View target = this.rootView.findViewById(R.id.actionView);
        target.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        View view = this.rootView.findViewById(R.id.fileManagerBreadcrumb);
        if (view != null) {
            if (enabled) {
                ReaderUtils.expandHeight(view);
            } else {
                ReaderUtils.expandView(view);
            }
        }
        LinearLayoutCompat navigationBar = (LinearLayoutCompat) this.rootView.findViewById(R.id.bottom_navigation);

        if (enabled) {
            if (hasResume) {
                resumeButton.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setListener(new ComicListHideAnimator(this, 0)).start();
            }

            // Moves the bar one bar height plus 16 dp below its layout position, then animates
            // translationY to 0 so it slides up into place.
            navigationBar.setY(navigationBar.getY() + navigationBar.getHeight() + Utils.dpToPixelsFor(activityContext, 16));
            navigationBar.animate().translationY(0.0f).setListener(new VisibilityAnimatorListener(navigationBar, 2)).start();
        }
        if (!enabled) {
            if (hasResume) {
                resumeButton.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setListener(new ComicListHideAnimator(this, 1)).start();
            }
            final ViewPropertyAnimator listener2 = navigationBar.animate();
            int height = navigationBar.getHeight();
            // The reverse of entering: slides the bar down by its height plus 16 dp to push it off
            // screen.
            listener2.translationY(Utils.dpToPixelsFor(activityContext, 16) + height).setListener(new VisibilityAnimatorListener(navigationBar, 3)).start();

        }
        comicAdapter.selected.clear();
        this.rootView.findViewById(R.id.menu_sel_all_action_mode).setOnClickListener(new ActionModeClickListener(this, 0));
        this.rootView.findViewById(R.id.menu_sel_invert_action_mode).setOnClickListener(new ActionModeClickListener(this, 3));

        this.comicAdapter.filter = new UiThreadTask(this, 4);
        // Every action starts disabled because the selection was just cleared.
        this.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_delete_action_mode).setOnClickListener(
                new ActionModeClickListener(this, 4));
        this.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_collection_action_mode).setOnClickListener(
                new ActionModeClickListener(this, 5));
        this.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_status_action_mode).setOnClickListener(
                new ActionModeClickListener(this, 6));
        CircleButton button = (CircleButton) this.rootView.findViewById(R.id.menu_favorite_action_mode);
        button.setEnabled(false);
        button.setOnClickListener(new ActionModeClickListener(this, 7));
        ((TextView) this.rootView.findViewById(R.id.selectionText)).setText(String.format(
                Locale.getDefault(), "%d/%d", Integer.valueOf(this.comicAdapter.selected.size()), Integer.valueOf(this.allComics.size())));
        this.rootView.findViewById(R.id.menu_close_action_mode).setOnClickListener(
                new ActionModeClickListener(this, 8));
        updateResumeButton(null);
        this.comicAdapter.refreshVisibleHolders();
    }


    /**
     * lastPercent of -1 means use the stored grid size percentage. The base width is scaled by the
     * percentage, then the list width in dp is divided by it. Example for a non-large screen: mode
     * 1 at 100% gives 140, minus 20 is 120. A 1080 px list at density 2.625 is 411 dp, and 411 /
     * 120 gives 3 columns. Mode 2 gives 411 / 270, which is 1 column.
     */
    public final int computeColumnCount(final int mode, int lastPercent) {
        if (mode == 3)
            return 1;
        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("use_relative_column_size", true)) {
            final DisplayMetrics displayMetrics = Utils.getDisplayMetricsSafe(mainActivity);
            if (displayMetrics != null) {
                int baseMinWidth = 0;
                if (mode == 2) {
                    baseMinWidth = 290;
                } else if (mode == 1) {
                    baseMinWidth = 140;
                }
                int percent = lastPercent;
                if (percent == -1) {
                    percent = KuroReaderApp.getInstance().prefs.getLibraryGridDisplaySize();
                }
                // Minimum column width in dp, scaled by the grid size percentage
                int finalMinWidthDp = baseMinWidth * percent / 100;
                RecyclerView list = comicList;
                int listWidth = list.getWidth();
                // Before the first layout the list width is 0, so the full screen width is used
                // instead.
                int widthPx = (listWidth == 0) ? displayMetrics.widthPixels : listWidth;
                int widthDp = (int) (widthPx / displayMetrics.density);
                int colCount;
                if (Utils.isLargeScreen(mainActivity)) {
                    colCount = widthDp / finalMinWidthDp;
                } else {
                    finalMinWidthDp = finalMinWidthDp - 20;
                    colCount = widthDp / finalMinWidthDp;
                }
                // Never fewer than one column.
                return Math.max(1, colCount);
            }
        }
        // Used when relative sizing is off or metrics are unavailable: fixed counts from
        // preferences, defaulting to 6 in landscape and 3 in portrait.
        return Utils.isLandscape(mainActivity)
                ? ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("landscape_column_size", 6)
                : ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("portrait_column_size", 3);
    }


    public final void navigateUp() {
        // The comparison is by reference, so a separate HeaderItem with the root's label does not
        // count as the root here.
        if (this.currentFolder == this.rootFolder) {
            animateExit();
            return;
        }
        // Parent path of the current folder, normalized to start with '/'
        String folderLabel = null;
        // Example: "/comics/series/vol1/" loses its trailing slash, the last '/' is at 14, and the
        // parent becomes "/comics/series". A label such as "manga" becomes "/manga", where the
        // only slash is at 0, so the parent is "/". Labels shorter than two characters leave the
        // parent null and lead to animateExit.
        if (this.currentFolder.label != null && this.currentFolder.label.length() >= 2) {
            String workingPath = this.currentFolder.label;
            if (workingPath.charAt(workingPath.length() - 1) == '/') {
                workingPath = workingPath.substring(0, workingPath.length() - 1);
            }
            if (workingPath.charAt(0) != '/') {
                workingPath = "/" + workingPath;
            }
            int index = workingPath.lastIndexOf('/');
            if (index != -1) {
                if (index == 0) {
                    folderLabel = "/";
                } else {
                    String substring = workingPath.substring(0, index);
                    folderLabel = substring;
                }
            }
        }
        if (folderLabel != null) {
            if (folderLabel.equals(rootFolder.label)) {
                loadFolder(rootFolder);
                return;
            }
            // Linear search; the first known folder whose label equals the parent path wins.
            HeaderItem target = null;
            ArrayList list = this.knownFolders;
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object next = list.get(i);
                i++;
                HeaderItem item = (HeaderItem) next;
                if (folderLabel.equals(item.label)) {
                    target = item;
                    break;
                }
            }
            if (target == null) {
                // No known entry matches, so a placeholder folder is built with index -1 and
                // progress 0, its path taken from Utils.getFileName of the parent label.
                HeaderItem fileItem = new HeaderItem();
                fileItem.index = -1;
                fileItem.progress = 0;
                fileItem.path = Utils.getFileName(folderLabel);
                fileItem.label = folderLabel;
                target = fileItem;
            }
            loadFolder(target);
            return;
        }
        animateExit();
    }

    public final void animateExit() {
        // The exiting flag stops repeated back presses from starting a second exit animation.
        if (exiting) {
            return;
        }
        exiting = true;
        if (rootView == null) {
            // Without a view there is nothing to animate, so the back stack is popped through this
            // fragment's entry straight away.
            getParentFragmentManager().popBackStack("ComicListFolderTreePred", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        int[] currentLocation = new int[2];
        rootView.getLocationOnScreen(currentLocation);
        int currentX = currentLocation[0];
        int currentY = currentLocation[1];
        int currentWidth = rootView.getWidth();
        int currentHeight = rootView.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        // Moves, scales and fades the panel together toward the start rectangle. Example: start
        // (100, 400) at 200x300 with the panel at (0, 0) and 1080x1920 gives translations of 100
        // and 400, with scales of about 0.185 and 0.156.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(rootView, "translationX", 0, this.startX - currentX),
                ObjectAnimator.ofFloat(rootView, "translationY", 0, this.startY - currentY),
                ObjectAnimator.ofFloat(rootView, "scaleX", 1, (float) this.startWidth / currentWidth),
                ObjectAnimator.ofFloat(rootView, "scaleY", 1, (float) this.startHeight / currentHeight),
                ObjectAnimator.ofFloat(rootView, "alpha", 1, 0));
        animatorSet.setDuration(250L);
        animatorSet.addListener(new ComicListHideAnimator(this, 2));
        animatorSet.start();
    }


    public final void updateSpanCount(int lastPercent) {
        // Uses the given percentage instead of the stored one unless it is -1. The new span count
        // is posted so it is applied on a later turn of the main loop rather than during the
        // current call.
        final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = comicList.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // The cast relies on the GridLayoutManager installed in onViewCreated.
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        final int spanCount = computeColumnCount(columnMode, lastPercent);
        comicList.post(new GridSpanUpdateTask(comicList, gridLayoutManager, spanCount, 1));
    }

    /**
     * With null, picks the book in comicBooks with the greatest lastRead; because of <=, ties go
     * to the later entry. For lastRead values 0, 50, 50 the third book is chosen. When the largest
     * value is 0 no book has been read, so the button is hidden.
     */
    public final void updateResumeButton(ComicBookData lastRead) {
        if (lastRead == null) {
            lastRead = null;
            ArrayList list = this.comicBooks;
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                int i = 0;
                ComicBookData findBook = null;
                while (i < size) {
                    Object next = list.get(i);
                    i++;
                    ComicBookData comicBookData = (ComicBookData) next;
                    if (findBook == null || findBook.lastRead <= comicBookData.lastRead) {
                        findBook = comicBookData;
                    }
                }
                if (findBook == null || findBook.lastRead != 0) {
                    lastRead = findBook;
                }
            }
        }
        if (lastRead == null) {
            this.hasResume = false;
            this.resumeButton.setVisibility(View.GONE);
            return;
        }
        this.hasResume = true;
        this.resumeButton.setVisibility(View.VISIBLE);
        // The listener carries the chosen book, so it must be replaced each time the choice
        // changes.
        this.resumeButton.setOnClickListener(new ActionClickListener2(this, 21, lastRead));
    }

    public final void refreshGrid() {
        // Keeps the first visible position because setting the adapter again resets the scroll.
        int scrollPosition = 0;
        final RecyclerView listView = comicList;
        if (listView != null) {
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
                final RecyclerView recyclerView = comicList;
                final int spanCount = computeColumnCount(columnMode, -1);
                recyclerView.post(
                        new GridSpanUpdateTask(recyclerView, gridLayoutManager, spanCount, 1));
            }
        }
        comicAdapter.displayOptions.loadSettings(false);
        // Setting the same adapter again rebinds every item with the display options just
        // reloaded.
        comicList.setAdapter(comicAdapter);
        if (scrollPosition > 0) {
            // Restores the scroll shortly afterwards, only when it was past the first item.
            new Handler().postDelayed(new app.runnables.IntRunnable(scrollPosition, 6, this), 2L);
        }
    }

    public final void showItemAt(int index) {
        try {
            // Adapter items may include entries before the comics, so their count is added.
            // Example: 15 items with 12 comics and index 4 gives position 7.
            int position = comicAdapter.items.size() - allComics.size() + index;
            TransitionScrollCallback runnable = new TransitionScrollCallback(this, position, 1);
            mainActivity.setExitSharedElementCallback(runnable);
        } catch (Exception e) {
        }
    }
}
