/*
 * Fragment that lets the user pick a storage location, switching between a home screen of storage
 * providers and the contents of one folder. onViewCreated looks up the views and wires the buttons
 * through BrowserClickListener codes, and list and breadcrumb events through DispatchingCallbacks
 * codes. It creates the BrowserLoadCallback navigator with two local storage backends and fills
 * the provider list. setCurrentFolder stores the chosen folder in navigator.path and flips the
 * views between home and folder mode. For a folder it clears loadedEntries and starts a
 * FolderLoadThread. navigateUp walks back toward the provider list by comparing navigator.path
 * with navigator.currentPath.
 */
package br.com.telbetix.leitor_manga.filesystem;

import app.multimode.DispatchingCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.TipCardView;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import java.util.ArrayList;

import app.folder.BrowserClickListener;
import app.folder.DocumentTreeResultHandler;
import app.folder.TaggedValue;
import app.folder.BrowserLoadCallback;
import app.folder.FolderLoadThread;
import app.folder.FolderSelectListener;
import app.folder.FileHeader;
import app.folder.StorageProvider;

import app.adapter.FileListAdapter;

import smb.LocalStorageBackend;

import app.ui.LayoutUtils;

import androidx.recyclerview.widget.SimpleItemAnimator;

public class AdvancedFilePickerBrowser extends Fragment {

    public ConstraintLayout rootLayout;
    public RecyclerView fileList;
    public FileListAdapter adapter;
    public BreadcrumbLayoutView breadcrumbLayout;
    public NestedScrollView homeScroll;
    public SwipeRefreshLayout swipeRefresh;
    public View selectionActionLayout;
    public View loadingView;
    public View noFilesView;
    public View secondToolbar;
    /**
     * Holds navigation state: path is the folder on screen, null on the provider list, and
     * navigateUp compares it with currentPath; it also holds the storage providers.
     */
    public BrowserLoadCallback navigator;
    public IconButton sortButton;
    public FolderSelectListener fileSystem;




    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_advanced_file_picker_browser, viewGroup, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        rootLayout = (ConstraintLayout) view;
        // Clipping to the outline keeps children inside the root's shape, such as rounded
        // background corners.
        this.rootLayout.setClipToOutline(true);

        this.fileList = view.findViewById(R.id.recycler_file_list);
        this.homeScroll = view.findViewById(R.id.home_scroll);
        this.secondToolbar = view.findViewById(R.id.second_toolbar);
        this.loadingView = view.findViewById(R.id.loading_files);
        this.noFilesView = view.findViewById(R.id.no_files_view);
        this.swipeRefresh = view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener( new DocumentTreeResultHandler(this) );
        this.selectionActionLayout = view.findViewById(R.id.selection_action_layout);

        // BrowserClickListener codes used here: 0 for add_current_btn, 1 close, 2 up, 3 the tip
        // card action, 4 refresh and 5 sort, each built with this fragment.
        view.findViewById(R.id.add_current_btn).setOnClickListener(  new BrowserClickListener(this, 0) );

        this.sortButton = view.findViewById(R.id.invert_sort_btn);

        // refresh_button is wired only when the inflated layout contains it.
        if(  this.rootLayout.findViewById(R.id.refresh_button) != null  ){
            this.rootLayout.findViewById(R.id.refresh_button).setOnClickListener(  new BrowserClickListener(this, 4) );
        }

        this.sortButton.setOnClickListener(  new BrowserClickListener(this, 5) );
        // The sort icon is turned 180 degrees while reversed sorting is on, matching the saved
        // preference at creation time.
        this.sortButton.getImage().setRotation(KuroReaderApp.getInstance().prefs.isSortingReversed() ? 180.0f : 0.0f);

        updateSortLabel();

        view.findViewById(R.id.close_selector_button).setOnClickListener(  new BrowserClickListener(this, 1) );

        this.adapter = new FileListAdapter(requireActivity());
        // DispatchingCallbacks code 19 routes file list events to this fragment; the breadcrumb
        // uses code 20.
        this.adapter.listener = new DispatchingCallbacks(19, this);
        this.fileList.setAdapter( this.adapter );


        // Disabling change animations stops the default cross-fade when an item is rebound through
        // notifyItemChanged.
        if( this.fileList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.fileList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        LayoutUtils.attach(this.fileList, new TaggedValue(0, this));

        this.rootLayout.findViewById(R.id.up_button).setOnClickListener(  new BrowserClickListener(this, 2) );

        BrowserLoadCallback loadCallback = new BrowserLoadCallback(this, getActivity());
        this.navigator = loadCallback;
        // cancelled is reset before any provider is added, so the new callback starts uncancelled.
        loadCallback.cancelled = false;

        Context context = (Context) navigator.context;
        // Two local storage backends, kinds 0 and 1, are registered before populateViews fills
        // providersView from the callback.
        LocalStorageBackend provider1 = new LocalStorageBackend(context, 0);
        loadCallback.addProvider(provider1);

        LocalStorageBackend provider2 = new LocalStorageBackend(context, 1);
        loadCallback.addProvider(provider2);

        LinearLayoutCompat providersView = rootLayout.findViewById(R.id.providers_view);
        // Emptied first so providersView ends up holding only what populateViews adds, followed by
        // the tip card.
        providersView.removeAllViews();
        loadCallback.populateViews(providersView);

        TipCardView card = new TipCardView(rootLayout.getContext(), null);
        card.setIcon(R.drawable.ic_help_outline);
        card.setTitle(R.string.file_picker_not_find);
        card.setMessage(R.string.file_picker_not_find_message);

        BrowserClickListener listener = new BrowserClickListener(this, 3);
        card.actionIconRes = R.drawable.ic_add;
        card.actionRes = R.string.file_picker_title;
        card.actionListener = listener;
        // The action icon, text and listener are plain fields set after construction, so
        // refreshViews must run to apply them before the card is added.
        card.refreshViews();

        providersView.addView(card);

        this.breadcrumbLayout = rootLayout.findViewById(R.id.fileManagerBreadcrumb);

        this.breadcrumbLayout.setListener(new DispatchingCallbacks(20, this));
    }

    public final void updateSortLabel() {
        // Reads sorting_mode straight from SharedPreferences, defaulting to "name"; an unknown
        // value leaves the button label unchanged.
        String selectedAlgorithm = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("sorting_mode", "name");
        switch (selectedAlgorithm) {
            case "date":
                this.sortButton.setIconText(R.string.sort_date);
                return;
            case "name":
                this.sortButton.setIconText(R.string.sort_name);
                return;
            case "size":
                this.sortButton.setIconText(R.string.sort_size);
                return;
            default:
                return;
        }
    }


    // Goes one folder up, or back to the provider list at the root; false when no folder is open
    public final boolean navigateUp() {
        // Any permission prompt views are cleared first, even when there is no folder to leave.
        if( this.rootLayout.findViewById(R.id.permission_frame) != null ){
            ViewGroup sa = this.rootLayout.findViewById(R.id.permission_frame);
            sa.removeAllViews();
        }

        // Trace: with currentPath at folder A and path at A/Comics, the folder forms differ and
        // A/Comics begins with A, so the parent of path opens; once path equals A the view returns
        // to the providers, and a path outside A also returns there.
        if( this.navigator.currentPath != null && this.navigator.path != null ){
            String currentFolder = Utils.toDirectoryPath( ((FileHeader) this.navigator.currentPath).path  );

            if( currentFolder.equals(Utils.toDirectoryPath(((FileHeader) this.navigator.path).path)) ) {
                setCurrentFolder(null);
                return true;
            } else {
                BrowserLoadCallback provider = this.navigator;
                if(Utils.toDirectoryPath( ((FileHeader) provider.path).path  ).startsWith( Utils.toDirectoryPath( ((FileHeader) provider.currentPath).path  ) )) {
                    setCurrentFolder(((FileHeader) this.navigator.path).getParent());
                    return true;
                } else {
                    setCurrentFolder(null);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Cleared each time a folder is opened, so a new load starts from an empty list.
     */
    public ArrayList loadedEntries = new ArrayList<>();

    /**
     * Time in milliseconds of the latest setCurrentFolder call; the same value is handed to the
     * FolderLoadThread it starts.
     */
    public long lastLoadTime = 0;

    public final void setCurrentFolder(FileHeader fileHeader) {
        long idx = System.currentTimeMillis();
        this.lastLoadTime = idx;
        // The previous folder is captured before path is overwritten, so the load thread can be
        // given both.
        FileHeader oldFolder = (FileHeader) this.navigator.path;
        this.navigator.path = fileHeader;
        // A non-null folder switches to folder mode: the home list and refresh container are
        // hidden and the loading indicator shown while the thread reads the folder.
        if(fileHeader != null) {
            ((TextView) this.selectionActionLayout.findViewById(R.id.current_folder_value)).setText(fileHeader.filename);

            this.homeScroll.setVisibility(View.GONE);
            this.swipeRefresh.setVisibility(View.GONE);
            this.secondToolbar.setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.VISIBLE);
            this.swipeRefresh.setEnabled(true);
            // files_animate_list (default false) decides whether rows enter with
            // recycler_list_animation; a null controller removes any animation set by an earlier
            // call.
            if( KuroReaderApp.getInstance().prefs.getBooleanPreference("files_animate_list", false) ){
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.recycler_list_animation);
                this.fileList.setLayoutAnimation(controller);
            }
            else{
                LayoutAnimationController controller = null;
                this.fileList.setLayoutAnimation(controller);
            }

            BreadcrumbLayoutView breadcrumbLayoutView = this.breadcrumbLayout;
            if(breadcrumbLayoutView != null) {
                // navigator.comicInfo is the StorageProvider that supplies the breadcrumb data for
                // this folder; the breadcrumb is skipped when its view was not found.
                breadcrumbLayoutView.setData(((StorageProvider) this.navigator.comicInfo).getDetails(fileHeader));
            }
            this.loadedEntries.clear();
            // The thread receives this fragment, the request time and the previous folder, and
            // starts only after loadedEntries has been cleared.
            new FolderLoadThread(this, idx, oldFolder).start();
            return;
        }
        // A null folder returns to the provider list: folder views are hidden, and pull-to-refresh
        // is disabled and its spinner stopped so it cannot stay on screen.
        this.homeScroll.setVisibility(View.VISIBLE);
        this.swipeRefresh.setVisibility(View.GONE);
        this.secondToolbar.setVisibility(View.GONE);
        this.rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
        this.noFilesView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.swipeRefresh.setEnabled(false);
        this.swipeRefresh.setRefreshing(false);
        this.selectionActionLayout.setVisibility(View.GONE);
    }

}
