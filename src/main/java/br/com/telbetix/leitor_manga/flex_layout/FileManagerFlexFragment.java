/*
 * Shows a file browser screen that starts on a home view listing storage providers and switches to
 * a folder listing in a RecyclerView, with an optional file-info side panel on wide layouts.
 * onCreate builds the FileManager and registers a broadcast receiver, and onViewCreated binds
 * every view, wires listeners and tries to reopen the last saved provider path. Navigation,
 * refresh, shortcuts and the home state all go through loadFolder, which stores the target in
 * fileManager.path, picks a view state through setViewState and starts a FileListLoader. The
 * shared state is fileManager.path, files, listState and lastUpdateTime, and the views must be
 * bound before setViewState, loadFolder or updateLayout run.
 */
package br.com.telbetix.leitor_manga.flex_layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import app.reader.ui.ReaderTask;
import app.ui2.ContentSlideClickListener;
import androidx.recyclerview.widget.SimpleItemAnimator;
import app.tasks.TaskRunnable;
import app.folder.FileHeader;
import app.folder.ProviderCapability;
import app.folder.StorageProvider;
import app.folder.TaggedValue;
import app.accessibility.HostDelegate;
import app.reader.ui2.ReaderBaseFragment;
import app.reader.ui2.FileManagerClickListener;
import app.reader.ui2.ProvidersRefreshListener;
import app.reader.ui2.FileItemClickListener;
import app.reader.ui2.FileListLoader;
import app.ui4.BookSelection;
import app.adapter.FileListAdapter;
import app.metadata.util.ConnectionType;
import app.constraint.ConstraintSetBuilder;
import app.layout.LayoutChangeListener;
import app.layout.LayoutChangeHandler;
import app.ui.LayoutUtils;
import app.broadcast.LocalBroadcaster;
import app.files.FileManager;

import java.util.ArrayList;

public class FileManagerFlexFragment extends ReaderBaseFragment {

    /**
     * Gives a view a short press effect that any caller can use. Over 600 ms it scales to 90% and
     * fades to half alpha, then returns to full size and opacity. The three animators run
     * together, so the view comes back to its normal look when the animation ends.
     */
    public static void animateClick(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    /**
     * Grid layout manager whose smooth scrolling uses a GridSmoothScroller in place of the default
     * scroller.
     */
    public static class AnimatedGridLayoutManager extends GridLayoutManager {

        public AnimatedGridLayoutManager(int spanCount) {
            super(null, spanCount);
        }

        @Override public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is built for every request, and its target position is set before it
            // is passed to startSmoothScroll.
            GridSmoothScroller linearSmoothScroller = new GridSmoothScroller(this, recyclerView.getContext());
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    /**
     * Fields from here on are filled in onCreate and onViewCreated and are read by the listener,
     * loader and task classes, which receive this fragment as their first argument.
     */
    public KuroReaderApp app;
    public FragmentActivity hostActivity;
    public ConstraintLayout rootLayout;
    public CircleButton infoButton;
    public FileInfoFragment fileInfoFragment;
    public RecyclerView fileList;
    public IconButton invertSortButton;
    public BreadcrumbLayoutView breadcrumbLayout;
    public View secondToolbar;
    public View loadingView;
    public View folderOptionsLayout;
    public SwipeRefreshLayout swipeRefresh;
    public SwipeRefreshLayout swipeRefreshHome;
    public View connectionErrorView;
    public View noFilesView;
    public FileListAdapter fileAdapter;
    public FileManager fileManager;
    /**
     * Timestamp of the latest loadFolder call. Each call overwrites it and passes the same value
     * to its FileListLoader, so the field always holds the newest request's time.
     */
    public long lastUpdateTime = 0;
    /**
     * Current view state as last passed to setViewState: 0 is the home view, 1 is the folder list,
     * 2 is the list with the loading view, and 3 is the connection-error view. updateLayout reads
     * it to decide whether the folder options are shown.
     */
    public int listState = 0;
    /**
     * Entries of the folder on screen. loadFolder clears it before each load, updateItem removes
     * entries, and updateFileSummary counts it.
     */
    public ArrayList<FileHeader> files = new ArrayList<>();
    public int selectedPosition = -1;

    public final FileManagerClickListener deferredTask = new FileManagerClickListener(this, 7);

    /**
     * Registered in onCreate and unregistered in onDestroy. It is set to null after unregistering,
     * so a second onDestroy call does not unregister it twice.
     */
    private FileManagerReceiver fileManagerReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The FileManager gets this fragment as fileName and a HostDelegate as its callback before
        // any view exists. The default providers are added here so populateViews in onViewCreated
        // has rows to build.
        super.onCreate(savedInstanceState);
        this.app = KuroReaderApp.getInstance();
        this.hostActivity = requireActivity();
        SharedPreferences preferences = (SharedPreferences) this.app.prefs.preferences;
        // The start path is read here, but the value is not used
        if (preferences.getBoolean("last_path_enabled", true)) {
            preferences.getString("last_path", Environment.getExternalStorageDirectory().toString());
        }
        else {
            Environment.getExternalStorageDirectory().toString();
        }
        this.fileManager = new FileManager(this.hostActivity);
        this.fileManager.fileName = this;
        this.fileManager.addDefaultProviders();
        this.fileManager.callback = new HostDelegate(this);
        this.fileManagerReceiver = new FileManagerReceiver(this);
        // Listens on the local broadcaster for the file-manager action only. The hostActivity
        // captured here is the one onDestroy uses to unregister from the same broadcaster.
        IntentFilter intentFilter = new IntentFilter("br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER");
        LocalBroadcaster.getInstance(this.hostActivity).registerReceiver(this.fileManagerReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no broadcast reaches this fragment after it is
        // destroyed.
        if (this.fileManagerReceiver != null) {
            LocalBroadcaster.getInstance(this.hostActivity).unregisterReceiver(this.fileManagerReceiver);
            this.fileManagerReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_manager_home_new, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated root is cast to ConstraintLayout, so the layout's root element must be one.
        // updateLayout later applies constraint changes to it.
        this.rootLayout = (ConstraintLayout) view;
        this.fileInfoFragment = (FileInfoFragment) getChildFragmentManager().findFragmentById(R.id.file_info_fragment);
        this.fileList = view.findViewById(R.id.recycler_file_list);
        NestedScrollView homeScroll = view.findViewById(R.id.home_scroll);
        this.secondToolbar = view.findViewById(R.id.second_toolbar);
        this.loadingView = view.findViewById(R.id.loading_files);
        this.folderOptionsLayout = view.findViewById(R.id.folder_options_layout);
        this.connectionErrorView = view.findViewById(R.id.connection_error_layout);
        // The reload button inside the connection-error view shares that view's lifetime, so it is
        // looked up from there and not from the root.
        View connectionErrorButton = this.connectionErrorView.findViewById(R.id.reload_connection_error);
        connectionErrorButton.setOnClickListener(new FileManagerClickListener(this, 8));
        this.noFilesView = this.rootLayout.findViewById(R.id.no_files_view);
        this.swipeRefresh = view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener(new ProvidersRefreshListener(this, 0));
        this.swipeRefreshHome = view.findViewById(R.id.swipe_refresh_home);
        this.swipeRefreshHome.setOnRefreshListener(new ProvidersRefreshListener(this, 1));
        // The menu button opens a ContentSlideView owned by the activity, so that view is looked
        // up in the activity and not in this fragment's layout.
        ContentSlideView slideView = requireActivity().findViewById(R.id.slide_view);
        View menuButton = this.rootLayout.findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new ContentSlideClickListener(slideView, 1));

        // Every layout change of the root goes to a LayoutChangeHandler, which lets the layout be
        // recalculated when the width changes, for example on rotation.
        this.rootLayout.addOnLayoutChangeListener(new LayoutChangeHandler(2, this));

        // setViewState reads the refresh layouts, the toolbar, the loading view, the folder
        // options, the error view and the no-files view, so all of them must be assigned above
        // this call.
        setViewState(0);

        this.fileList.setHasFixedSize(false);
        // Turning off motion-event splitting stops touches from being split across children, so
        // two list items cannot be pressed at the same time.
        this.fileList.setMotionEventSplittingEnabled(false);
        this.fileList.addOnLayoutChangeListener(new LayoutChangeListener(5, this));
        this.fileAdapter = new FileListAdapter(requireActivity());
        this.fileAdapter.listener = new FileItemClickListener(this);
        this.fileList.addOnScrollListener(new RememberedItemScrollListener(this));
        this.fileList.setAdapter(this.fileAdapter);
        // Turning off change animations makes item updates redraw in place instead of
        // cross-fading, for example when updateItem replaces an entry.
        if (this.fileList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.fileList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        LayoutUtils.attach(this.fileList, new TaggedValue(3, this));

        View upButton = this.rootLayout.findViewById(R.id.up_button);
        upButton.setOnClickListener(new FileManagerClickListener(this, 9));

        this.invertSortButton = view.findViewById(R.id.invert_sort_btn);

        View refreshButton = view.findViewById(R.id.refresh_button);
        if (refreshButton != null) refreshButton.setOnClickListener(new FileManagerClickListener(this, 1));

        this.invertSortButton.setOnClickListener(new FileManagerClickListener(this, 2));
        // With the sort reversed, the sort icon is turned 180 degrees.
        this.invertSortButton.getImage().setRotation(this.app.prefs.isSortingReversed() ? 180.0f : 0.0f);

        View folder_options = view.findViewById(R.id.folder_options);
        folder_options.setOnClickListener(new FileManagerClickListener(this, 3));

        this.infoButton = view.findViewById(R.id.btn_info);
        // The button is checked when the file_long_click preference is anything other than "1".
        // toggleFileInfo saves "1" when it hides the panel and "2" when it shows it.
        if (this.infoButton != null) {
            SharedPreferences spref = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
            this.infoButton.setChecked(!spref.getString("file_long_click", "1").equals("1"));
        }
        // On a wide layout the saved preference decides the panel's first visibility: "1" hides it
        // and any other value shows it. The info button only gets its toggle listener here, so on
        // narrow layouts tapping it does nothing.
        if (isWideLayout() && this.infoButton != null && this.fileInfoFragment != null) {
            SharedPreferences spref = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
            boolean canShowGlobalInfo = spref.getString("file_long_click", "1").equals("1");

            if (canShowGlobalInfo) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(this.fileInfoFragment);
                transaction.commit();
            }
            else {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.show(this.fileInfoFragment);
                transaction.commit();
            }

            this.infoButton.setOnClickListener(new FileManagerClickListener(this, 4));
        }

        // Providers
        LinearLayoutCompat providersView = view.findViewById(R.id.providers_view);
        // Clearing the container first means that when the view is created again, the provider
        // rows are not added twice.
        providersView.removeAllViews();
        this.fileManager.populateViews(providersView);

        // A saved non-empty provider path is reopened through a ReaderTask. Any exception is
        // printed and ignored, so the screen stays on the home view set above.
        String lastPath = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("last_provider_path", null);
        if (lastPath != null && !lastPath.isEmpty()) {
            try {
                new ReaderTask(this, 2, lastPath).start();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.breadcrumbLayout = this.rootLayout.findViewById(R.id.fileManagerBreadcrumb);
        this.breadcrumbLayout.setListener(new BookSelection(7, this));

        // updateSortLabel reads invertSortButton, so it has to run after that button is assigned.
        // setListMode(0) reads the saved list mode and attaches the mode-button listeners.
        updateSortLabel();
        setListMode(0);
    }

    @Override
    public final boolean onKeyShortcut(KeyEvent keyEvent) {
        // Only the first key-down is handled, and repeats and key-ups go to the superclass, so
        // holding a shortcut fires it once. hasModifiers checks for exactly the given modifiers,
        // so Ctrl+Shift+1 does not also match the Ctrl-only branch.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return super.onKeyShortcut(keyEvent);
        else if (keyEvent.getRepeatCount() != 0) return super.onKeyShortcut(keyEvent);

        if (keyEvent.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_1:
                    // The three mode shortcuts click the on-screen mode buttons, so the buttons'
                    // own listeners do the switching. If a button is missing, clickView does
                    // nothing.
                    clickView(this.rootLayout, R.id.list_mode_list);
                    return true;
                case KeyEvent.KEYCODE_2:
                    clickView(this.rootLayout, R.id.list_mode_grid);
                    return true;
                case KeyEvent.KEYCODE_3:
                    clickView(this.rootLayout, R.id.list_mode_compact);
                    return true;
            }
        }
        else if (keyEvent.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON)) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_V) {
                clickView(this.rootLayout, R.id.folder_options);
                return true;
            }
        }
        else if (keyEvent.hasModifiers(KeyEvent.META_ALT_ON)) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_V:
                    // Cycles list -> grid -> compact -> list
                    int type = KuroReaderApp.getInstance().prefs.getFileListMode();
                    // Any mode other than 1, 2 or 3 maps to 0. The key is still reported as
                    // handled, but the mode, the preference and the list are left unchanged.
                    switch (type) {
                        case 1 -> type = 2;
                        case 2 -> type = 3;
                        case 3 -> type = 1;
                        default -> type = 0;
                    }

                    // setListMode updates the mode buttons, and refresh reloads the current folder
                    // so the new mode takes effect.
                    if (type != 0) {
                        setListMode(type);
                        SharedPreferences.Editor prefsEditor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
                        prefsEditor.putInt("file_list_mode", ConnectionType.toIndex(type));
                        prefsEditor.apply();
                        prefsEditor.commit();

                        refresh();
                    }

                    return true;
                case KeyEvent.KEYCODE_P:
                    toggleFileInfo();
                    return true;
                case KeyEvent.KEYCODE_I:
                    // Performing a click on the button runs the same listener a tap would, so the
                    // sort direction and the icon rotation stay in one place.
                    if (this.invertSortButton != null) this.invertSortButton.performClick();

                    return true;
            }
        }
        else if (keyEvent.hasModifiers(KeyEvent.META_CTRL_ON)) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    navigateUp();
                    return true;
            }
        }
        else if (keyEvent.hasModifiers(0)) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_F5:
                    refresh();

                    return true;
            }
        }

        return super.onKeyShortcut(keyEvent);
    }

    /**
     * Moves one level up inside the current provider, or returns to the home view. It returns
     * false only when either the provider root (currentPath) or the current folder (path) is null.
     */
    public final boolean navigateUp() {
        // Any views left in the permission frame are removed before navigating, so they do not
        // stay on top of the new listing.
        if (this.rootLayout.findViewById(R.id.permission_frame) != null) {
            ((ViewGroup) this.rootLayout.findViewById(R.id.permission_frame)).removeAllViews();
        }

        if (this.fileManager.currentPath == null || this.fileManager.path == null) return false;
        else if (Utils.toDirectoryPath(((FileHeader) this.fileManager.currentPath).path).equals(Utils.toDirectoryPath(((FileHeader) this.fileManager.path).path))) {
            loadFolder(null, null);

            return true;
        }
        else {
            String initialProviderUrl = Utils.toDirectoryPath(((FileHeader) this.fileManager.currentPath).path);
            String currentUrl = Utils.toDirectoryPath(((FileHeader) this.fileManager.path).path);
            // If the normalised root is /a/ and the folder is /a/b/, the folder starts with the
            // root, so the parent is loaded and the current folder's name is passed as
            // loadFolder's second argument. A folder outside the root goes back to the home view.
            if (currentUrl.startsWith(initialProviderUrl)) {
                loadFolder(((FileHeader) this.fileManager.path).getParent(), ((FileHeader) this.fileManager.path).filename);

                return true;
            }
            else {
                loadFolder(null, null);
                return true;
            }
        }
    }

    /**
     * Mode 0 reads the saved mode and attaches the three button listeners. Any other mode is saved
     * to file_list_mode first. In both cases the button matching ConnectionType.toIndex(mode) is
     * checked. If any of the three buttons is missing from the layout, the method returns without
     * doing anything.
     */
    public final void setListMode(int mode) {
        CircleButton item_list = this.rootLayout.findViewById(R.id.list_mode_list);
        CircleButton item_grid = this.rootLayout.findViewById(R.id.list_mode_grid);
        CircleButton item_compact = this.rootLayout.findViewById(R.id.list_mode_compact);
        if (item_list == null || item_grid == null || item_compact == null) return;

        if (mode == 0) {
            mode = KuroReaderApp.getInstance().prefs.getFileListMode();

            item_list.setOnClickListener(new FileManagerClickListener(this, 0));
            item_grid.setOnClickListener(new FileManagerClickListener(this, 5));
            item_compact.setOnClickListener(new FileManagerClickListener(this, 6));
        }
        else {
            SharedPreferences.Editor prefsEditor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
            prefsEditor.putInt("file_list_mode", ConnectionType.toIndex(mode));
            prefsEditor.apply();
            prefsEditor.commit();
        }

        // Only indices 0, 1 and 2 are handled, so any other index leaves the buttons' checked
        // states unchanged.
        switch (ConnectionType.toIndex(mode)) {
            case 1 -> {
                item_list.setChecked(false);
                item_grid.setChecked(true);
                item_compact.setChecked(false);
            }
            case 2 -> {
                item_list.setChecked(false);
                item_grid.setChecked(false);
                item_compact.setChecked(true);
            }
            case 0 -> {
                item_list.setChecked(true);
                item_grid.setChecked(false);
                item_compact.setChecked(false);
            }
        }
    }

    /**
     * Width in pixels divided by screen density gives dp. For example, 1440 px at density 2.0
     * gives 720 dp, which is wide. Before the first layout the width is 0, so the result falls
     * back to Utils.isLargeScreen for the context.
     */
    public final boolean isWideLayout() {
        if (this.rootLayout != null) {
            int screenWidth = this.rootLayout.getWidth();
            if (screenWidth != 0) {
                int dpWidth = (int) (screenWidth / Utils.getDensity(KuroReaderApp.getInstance().getApplicationContext()));

                return dpWidth > 600;
            }
        }

        return Utils.isLargeScreen(getContext());
    }

    /**
     * Reloads the folder in fileManager.path with no second argument. When that path is null,
     * loadFolder shows the home view instead.
     */
    public final void refresh() {
        if (this.rootLayout.findViewById(R.id.permission_frame) != null) {
            ((ViewGroup) this.rootLayout.findViewById(R.id.permission_frame)).removeAllViews();
        }

        // The pull-to-refresh spinner is stopped right away, because loadFolder shows its own
        // loading view.
        this.swipeRefresh.setRefreshing(false);
        loadFolder((FileHeader) this.fileManager.path, null);
    }

    /**
     * Both refresh spinners are stopped whatever the new state is. State 3 does not touch the
     * second toolbar, the divider or noFilesView, so they keep whatever the state before it set.
     */
    public final void setViewState(int state) {
        this.listState = state;
        this.swipeRefresh.setRefreshing(false);
        this.swipeRefreshHome.setRefreshing(false);
        switch (state) {
            case 1 -> {
                this.swipeRefreshHome.setVisibility(View.GONE);
                this.swipeRefresh.setVisibility(View.VISIBLE);
                this.secondToolbar.setVisibility(View.VISIBLE);
                this.rootLayout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                // Folder options are only shown when the layout is wider than 600 dp, the same
                // test updateLayout uses.
                this.folderOptionsLayout.setVisibility(isWideLayout() ? View.VISIBLE : View.GONE);
                this.connectionErrorView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
            }
            case 2 -> {
                this.swipeRefreshHome.setVisibility(View.GONE);
                this.swipeRefresh.setVisibility(View.VISIBLE);
                this.secondToolbar.setVisibility(View.VISIBLE);
                this.rootLayout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                this.connectionErrorView.setVisibility(View.GONE);
                this.folderOptionsLayout.setVisibility(isWideLayout() ? View.VISIBLE : View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
            }
            case 3 -> {
                this.swipeRefreshHome.setVisibility(View.GONE);
                this.swipeRefresh.setVisibility(View.GONE);
                this.folderOptionsLayout.setVisibility(isWideLayout() ? View.VISIBLE : View.GONE);
                this.connectionErrorView.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
            }
            // The home state hides every folder-related view, including the folder options on wide
            // layouts.
            case 0 -> {
                this.swipeRefresh.setVisibility(View.GONE);
                this.swipeRefreshHome.setVisibility(View.VISIBLE);
                this.secondToolbar.setVisibility(View.GONE);
                this.rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
                this.noFilesView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.connectionErrorView.setVisibility(View.GONE);
                this.folderOptionsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-null header loads that folder, and null returns to the home view. The path is stored
     * before anything else, so refresh and navigateUp see the new target even while the loader is
     * still running.
     */
    public final void loadFolder(FileHeader fileHeader, String fileFilter) {
        long requestTime = this.lastUpdateTime = System.currentTimeMillis();

        this.fileManager.path = fileHeader;

        // On wide layouts, the info panel is hidden when the active provider's listRecent result
        // does not contain FILE_OPTIONS.
        if (this.isWideLayout()) {
            StorageProvider provider = (StorageProvider) this.fileManager.comicInfo;
            if (provider != null && !provider.listRecent().contains(ProviderCapability.FILE_OPTIONS) && this.fileInfoFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(fileInfoFragment);
                transaction.commit();
            }
        }

        if (fileHeader != null) {
            setViewState(2);

            // The list's layout animation is set again on each load, so a change to
            // files_animate_list applies from the next folder opened.
            if (KuroReaderApp.getInstance().prefs.getBooleanPreference("files_animate_list", false)) {
                Context ctx = getContext();
                if (ctx != null) {
                    LayoutAnimationController layoutAnim = AnimationUtils.loadLayoutAnimation(ctx, R.anim.recycler_list_animation);
                    this.fileList.setLayoutAnimation(layoutAnim);
                }
            }
            else {
                this.fileList.setLayoutAnimation(null);
            }

            if (this.fileInfoFragment != null && this.fileInfoFragment.getView() != null) {
                this.fileInfoFragment.noSelectedView.setVisibility(View.VISIBLE);
            }

            // The breadcrumb shows the details the active provider gives for the new folder. This
            // relies on fileManager.comicInfo being a StorageProvider whenever a folder is loaded.
            if (this.breadcrumbLayout != null) this.breadcrumbLayout.setData(((StorageProvider) this.fileManager.comicInfo).getDetails(fileHeader));

            // The old entries are cleared before the loader starts, so updateFileSummary never
            // mixes two folders.
            this.files.clear();

            new FileListLoader(this, fileHeader, requestTime, fileFilter).start();
        }
        else {
            // Going home clears both saved provider paths, so the next onViewCreated does not
            // reopen a provider.
            SharedPreferences.Editor editor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
            editor.putString("last_provider_path", null);
            editor.apply();
            editor.commit();

            SharedPreferences.Editor homePathEditor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
            homePathEditor.putString("last_provider_home_path", null);
            homePathEditor.apply();
            homePathEditor.commit();

            setViewState(0);
            updateFileSummary(false);
        }
    }

    /**
     * Sets the sort button's label from sorting_mode, which defaults to "name". Any other value
     * leaves the label as it was.
     */
    public final void updateSortLabel() {
        switch (((SharedPreferences) this.app.prefs.preferences).getString("sorting_mode", "name")) {
            case "date":
                this.invertSortButton.setIconText(R.string.sort_date);
                break;

            case "size":
                this.invertSortButton.setIconText(R.string.sort_size);
                break;

            case "name":
                this.invertSortButton.setIconText(R.string.sort_name);
                break;
        }
    }

    /**
     * Flips the info panel and saves the choice in file_long_click. The button's checked state is
     * set from isHidden before the flip, so after the toggle the button is checked exactly when
     * the panel is shown.
     */
    public final void toggleFileInfo() {
        if (this.fileInfoFragment != null) {
            this.infoButton.setChecked(this.fileInfoFragment.isHidden());
            if (!this.fileInfoFragment.isHidden()) {
                KuroReaderApp.getInstance().prefs.saveString("file_long_click", "1");

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(this.fileInfoFragment);
                transaction.commit();
            }
            else {
                KuroReaderApp.getInstance().prefs.saveString("file_long_click", "2");

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.show(this.fileInfoFragment);
                transaction.commit();
            }
        }
    }

    /**
     * The flag only controls whether the size and count labels are visible. The counts are always
     * recalculated from files. Non-folder entries are handed to the app as pendingItems, with
     * bookIndex reset to -1 and chapterIndex set to the folder count.
     */
    public final void updateFileSummary(boolean isEmpty) {
        View file_size = this.rootLayout.findViewById(R.id.file_size);
        file_size.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        this.rootLayout.findViewById(R.id.file_count).setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        int d = 0, f = 0;

        ArrayList<FileHeader> items = new ArrayList<>();
        for (FileHeader file : this.files) {
            if (file.folder) d++;
            else {
                f++;
                items.add(file);
            }
        }

        KuroReaderApp.getInstance().pendingItems = items;
        KuroReaderApp.getInstance().bookIndex = -1;
        KuroReaderApp.getInstance().chapterIndex = d;

        // With 2 folders and 3 files, the text is the folder plural, then ", ", then the file
        // plural. With no folders only the file text appears, and an empty folder gives an empty
        // label.
        StringBuilder data = new StringBuilder();
        if (d != 0) {
            String folderCount = this.rootLayout.getContext().getResources().getQuantityString(R.plurals.folder_count, d, d);
            data.append(folderCount);
        }
        if (f != 0) {
            if (d != 0) data.append(", ");

            String fileCount = this.rootLayout.getContext().getResources().getQuantityString(R.plurals.file_count, f, f);
            data.append(fileCount);
        }
        ((TextView) this.rootLayout.findViewById(R.id.file_count)).setText(data.toString());

        long totalSize = 0;
        // The total adds the size of every entry, folders included. A negative sum is shown as 0.
        for (FileHeader file : this.files) totalSize += file.size;
        ((TextView) this.rootLayout.findViewById(R.id.file_size)).setText(Utils.formatFileSize(Math.max(0, totalSize)));
    }

    /**
     * Synchronized so that concurrent callers apply their changes to the adapter and to files one
     * at a time. Actions 0 and 1 remove the entry from both. Action 2 replaces it in the adapter
     * only, so files keeps the old header. Any other action does nothing.
     */
    public final synchronized void updateItem(FileHeader file, FileHeader finalFile, int action) {
        switch (action) {
            case 0, 1 -> {
                this.fileAdapter.removeItem(file);
                this.files.remove(file);
            }
            case 2 -> {
                this.fileAdapter.replaceItem(file, finalFile);
            }
        }
    }

    public final void updateLayout() {
        View refreshButton = this.rootLayout.findViewById(R.id.refresh_button);
        // The refresh button only shows on wide layouts.
        if (refreshButton != null) refreshButton.setVisibility(isWideLayout() ? View.VISIBLE : View.GONE);

        int screenWidth = this.rootLayout.getWidth();
        int screenHeight = this.rootLayout.getHeight();
        // Uses the same 600 dp threshold as isWideLayout, but reads the current width directly
        // with no fallback. isLandscape is true when the root is taller than it is wide.
        int dpWidth = (int) (screenWidth / Utils.getDensity(KuroReaderApp.getInstance().getApplicationContext()));
        boolean isLargeLayout = dpWidth > 600;
        boolean isLandscape = screenWidth < screenHeight;

        if (isLargeLayout) {
            boolean isXLargeLayout = dpWidth >= 1000;
            SharedPreferences spref = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
            boolean canShowGlobalInfo = spref.getString("file_long_click", "1").equals("1");

            // On a wide layout that is taller than wide, or narrower than 1000 dp, the panel and
            // its button are hidden. Otherwise the button is shown, and the panel is shown when
            // the preference is not "1". A panel that is already visible is not hidden here.
            if (isLandscape || !isXLargeLayout) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(this.fileInfoFragment);
                // commitAllowingStateLoss does not throw if it runs after the fragment's state has
                // been saved, which can happen with layout callbacks.
                transaction.commitAllowingStateLoss();

                this.infoButton.setVisibility(View.GONE);
            }
            else {
                if (!canShowGlobalInfo) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.show(this.fileInfoFragment);
                    transaction.commitAllowingStateLoss();
                }

                this.infoButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (this.infoButton != null) this.infoButton.setVisibility(View.GONE);
            if (this.fileInfoFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(this.fileInfoFragment);
                transaction.commitAllowingStateLoss();
            }
        }

        // The home state never shows folder options. Every other state shows them only on a large
        // layout.
        switch (this.listState) {
            case 0 -> this.folderOptionsLayout.setVisibility(View.GONE);
            case 1, 2, 3 -> {
                this.folderOptionsLayout.setVisibility(isLargeLayout ? View.VISIBLE : View.GONE);
            }
        }

        // The root's current constraints are copied, the item_name bias is changed, and the result
        // is applied back. This centres the name on narrow layouts and aligns it to the start on
        // wide ones, together with the matching text alignment.
        ConstraintSetBuilder builder = new ConstraintSetBuilder();
        builder.copyFrom(this.rootLayout);
        TextView item_name = this.rootLayout.findViewById(R.id.item_name);
        if (!isLargeLayout) {
            item_name.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            builder.setHorizontalBias(R.id.item_name, 0.5f);
        }
        else {
            item_name.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            builder.setHorizontalBias(R.id.item_name, 0.0f);
        }
        builder.applyTo(this.rootLayout);
    }

    @Override
    public final void onReadyForInput() {
        // The task is posted to the root view's queue, so it runs later on the main thread rather
        // than inside this callback.
        this.rootLayout.post(new TaskRunnable(14, this));
    }

    @Override
    public final void onMenuItemSelected(int index) {}

    /**
     * With a null root the view is looked up in the whole activity. Focus is requested before the
     * click, so keyboard users see which control the shortcut triggered.
     */
    public final void clickView(View root, int id) {
        View view = root != null ? root.findViewById(id) : this.hostActivity.findViewById(id);
        if (view != null) {
            view.requestFocus();
            view.performClick();
        }
    }

    // Names the file-list listeners of app/reader/ui2 call these by.
    public final void reloadProviderRoot() { refresh(); }
    public final void updateListModeButtons(int mode) { setListMode(mode); }
    public final void updateCounts(boolean isEmpty) { updateFileSummary(isEmpty); }
}
