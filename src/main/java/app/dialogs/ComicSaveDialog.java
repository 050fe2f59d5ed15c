/*
 * Bottom sheet that shows an archive's pages in an embedded ComicContentFragment grid, so the user
 * can select pages and save them. The caller sets entry and optionally startPage before the sheet
 * is shown. onViewCreated binds the fragment to entry and wires the action-mode buttons to
 * listener objects. It also hands the fragment a SelectionViews bundle of those views.
 * refreshLayout sizes the bottom bar and the grid column count, and runs again on configuration
 * changes. showSaveDialog turns selectedPages into a list and opens a
 * SaveImagePlugin.SaveImageDialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.archive.BaseArchive;
import app.background.ActionHandler;
import app.folder.FileHeader;
import app.imagesave.SaveImagePlugin;
import app.metadata.toc.DialogBackKeyListener;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.selection.SelectionViews;
import app.ui4.ActionLongClickListener;
import app.ui4.ViewClickHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ComicSaveDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public View cbzLayout;
    public Context context;
    public FolderSelectorView folderSelector;
    public ActionHandler settings;
    /**
     * Holds Integer page indexes; showSaveDialog copies it through an Integer[]. It must be
     * non-null when showSaveDialog runs.
     */
    public HashSet selectedPages;
    public ComicContentFragment comicFragment;
    /**
     * The archive being shown. It is passed to the fragment's adapter and is the source for
     * saving.
     */
    public BaseArchive entry;
    /**
     * Initial page handed to setUpAdapter.
     */
    public int startPage = 0;
    /**
     * Starts from the "pages_preview_high_resolution" preference, which defaults to true. The
     * resolution button's listener receives both this dialog and the button.
     */
    public boolean highResolution = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here and reused later for the adapter setup and the primary-volume
        // lookup in onViewCreated.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.comic_content_fragment_dialog, container, true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (entry == null) dismiss();

        cbzLayout = view.findViewById(R.id.create_cbz_layout);
        folderSelector = cbzLayout.findViewById(R.id.folder_selector);
        View actionView = view.findViewById(R.id.actionView);

        View bottomNavigation = view.findViewById(R.id.bottom_navigation);
        View icon = view.findViewById(R.id.icon);
        View title = view.findViewById(R.id.title);

        // The close handler receives the icon, title, bottom navigation and action view, which it
        // needs when leaving selection mode.
        view.findViewById(R.id.menu_close_action_mode).setOnClickListener(new ViewClickHandler(this, icon, title, bottomNavigation, actionView, 1));

        View saveSelectedImages = view.findViewById(R.id.menu_save_selected_images);

        saveSelectedImages.setOnClickListener(new ComicActionListener(this, 0));
        saveSelectedImages.setOnLongClickListener(new ActionLongClickListener(3, this));

        View saveAsCbz = view.findViewById(R.id.menu_save_as_cbz);
        saveAsCbz.setOnClickListener(new ComicActionListener(this, 1));
        // The CBZ action starts hidden. The same view is later passed to SelectionViews as
        // saveAsCbzButton.
        saveAsCbz.setVisibility(View.GONE);

        view.findViewById(R.id.menu_sel_all_action_mode).setOnClickListener(new ComicActionListener(this, 2));
        view.findViewById(R.id.menu_sel_invert_action_mode).setOnClickListener(new ComicActionListener(this, 3));
        ((CircleButton) view.findViewById(R.id.close_btn)).setOnClickListener(new ComicActionListener(this, 4));
        ((CircleButton) view.findViewById(R.id.multi_selection_button)).setOnClickListener(new ComicActionListener(this, 5));

        CircleButton highResolutionButton = view.findViewById(R.id.btn_high_resolution);
        highResolution = KuroReaderApp.getInstance().prefs.getBooleanPreference("pages_preview_high_resolution", true);
        highResolutionButton.setChecked(highResolution);
        highResolutionButton.setOnClickListener(new ActionClickListener(this, 3, highResolutionButton));

        FragmentContainerView container = view.findViewById(R.id.content_fragment);
        // getFragment returns the fragment that the layout placed in this container. The cast
        // requires that fragment to be a ComicContentFragment.
        comicFragment = (ComicContentFragment) container.getFragment();
        comicFragment.setUpAdapter(entry, KuroReaderApp.getInstance().prefs, context, startPage);
        // ready is set only after setUpAdapter has received entry, prefs, context and startPage.
        comicFragment.ready = true;
        // SelectionViews gathers the action-mode views in one object and is stored as the
        // fragment's sharedState. This lets the fragment reach this dialog's views.
        SelectionViews selectionViews = new SelectionViews(0);
        selectionViews.host = this;
        selectionViews.icon = icon;
        selectionViews.title = title;
        selectionViews.bottomNavigation = bottomNavigation;
        selectionViews.actionView = actionView;
        selectionViews.saveSelectedButton = saveSelectedImages;
        selectionViews.saveAsCbzButton = saveAsCbz;
        selectionViews.rootView = view;
        comicFragment.sharedState = selectionViews;

        // This must run after comicFragment is assigned. Otherwise refreshLayout would skip the
        // grid span update.
        refreshLayout();

        StorageInfo primaryVolume = ReaderUtils.getPrimaryVolume(context);

        if (primaryVolume != null) {
            // The default save folder is "<primary volume path>/Comics". With no primary volume,
            // the selector keeps whatever default it already had.
            folderSelector.setDefaultFolder(FileHeader.parse(primaryVolume.path + "/Comics"));
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The key listener is installed on the dialog itself, so it sees key events before the
        // sheet content does.
        dialog.setOnKeyListener(new DialogBackKeyListener(this, 1));
        KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
        return dialog;
    }

    /**
     * fromSetup is forwarded to the save dialog only when true. No sorting is applied, so the page
     * list follows the HashSet's iteration order.
     */
    public final void showSaveDialog(boolean fromSetup) {
        ArrayList it = new ArrayList();
        Integer[] listOfThumbnails = (Integer[]) this.selectedPages.toArray(new Integer[this.selectedPages.size()]);

        it.ensureCapacity(listOfThumbnails.length);
        Collections.addAll(it, listOfThumbnails);

        FragmentManager fragmentManager = getParentFragmentManager();
        BaseArchive archive = this.entry;
        SaveImagePlugin.SaveImageDialog imageDialog = new SaveImagePlugin.SaveImageDialog();
        imageDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);

        // For a folder, the name is the last path segment: "/a/b/Vol1" gives "Vol1". For other
        // archives, the extension is stripped as well: "/a/b/Vol1.cbz" gives "Vol1".
        // isFolderSource ends up true only in the folder branch.
        if (archive.extension.equals("folder")) {
            String folderName = archive.archivePath.substring(archive.archivePath.lastIndexOf("/") + 1);
            imageDialog.page = archive;
            imageDialog.pageIndexes = it;
            imageDialog.folderName = folderName;
            if (archive.extension.equals("folder")) imageDialog.isFolderSource = true;
        } else {
            String folderName = archive.archivePath.substring(archive.archivePath.lastIndexOf("/") + 1, archive.archivePath.lastIndexOf("."));
            imageDialog.page = archive;
            imageDialog.pageIndexes = it;
            imageDialog.folderName = folderName;
            if (archive.extension.equals("folder")) imageDialog.isFolderSource = true;
        }

        if (fromSetup) imageDialog.fromSetup = true;

        // The save dialog is shown through the parent fragment manager under the tag
        // "SaveSetupFragment".
        imageDialog.show(fragmentManager, "SaveSetupFragment");
    }

    /**
     * Nothing happens before the view exists. The bottom bar is 60dp tall in landscape and 80dp in
     * portrait. The content container's bottom margin is set to the same value so the grid ends
     * above the bar.
     */
    public final void refreshLayout() {
        View v = getView();

        if (v != null) {
            View bottomLayout = v.findViewById(R.id.bottom_layout);

            int orientation = getResources().getConfiguration().orientation;

            int bottomLayoutHeight = Utils.dpToPixelsFor(orientation == Configuration.ORIENTATION_LANDSCAPE ? getActivity() : getActivity(), orientation == Configuration.ORIENTATION_LANDSCAPE ? 60 : 80);

            if (bottomLayout != null) {
                bottomLayout.getLayoutParams().height = bottomLayoutHeight;
            }

            View contentFragment = (FragmentContainerView) v.findViewById(R.id.content_fragment);

            if (contentFragment != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentFragment.getLayoutParams();
                params.bottomMargin = bottomLayoutHeight;
            }

            if (comicFragment != null) {
                int clampedPreviewSize;
                // -1 marks "no stored grid size". Any stored value is used as-is, subject to the 1
                // to 6 limit below.
                int preferredPreviewSize = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("pages_preview_grid_size", -1);
                if (preferredPreviewSize == -1) {
                    // No stored grid size: derive one column per 100dp of screen width
                    DisplayMetrics metrics = Utils.getDisplayMetricsSafe(comicFragment.context);
                    if (metrics != null) {
                        if (comicFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape the height is the shorter side, as the width is in
                            // portrait, so both branches measure the shorter side. For example,
                            // 1080 px at density 2.75 is about 392dp, giving 3 columns.
                            preferredPreviewSize = (int) ((((float) metrics.heightPixels) / metrics.density) / 100f);
                        } else {
                            preferredPreviewSize = (int) ((((float) metrics.widthPixels) / metrics.density) / 100f);
                        }
                    }
                }
                // If the metrics lookup returned null, -1 reaches this call unchanged. The result
                // is limited to between 1 and 6 columns.
                clampedPreviewSize = ReaderUtils.clamp(preferredPreviewSize, 1, 6);

                RecyclerView tmpRcv = comicFragment.recyclerView;
                if (tmpRcv != null) {
                    RecyclerView.LayoutManager choosedLayout = tmpRcv.getLayoutManager();
                    // The span count is only applied when the grid's layout manager is a
                    // GridLayoutManager. Any other manager is left alone.
                    if (choosedLayout instanceof GridLayoutManager) {
                        ((GridLayoutManager) choosedLayout).setSpanCount(clampedPreviewSize);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);

        // Recomputes the bar height, margin and column count for the new orientation.
        refreshLayout();

        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // A missing dialog or sheet view skips the adjustments.
        androidx.appcompat.app.AppCompatDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        if (dialog == null) return;

        View bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);

        if (bottomSheet == null) return;

        BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
        // The sheet opens fully expanded, and the peek height is set to its current height. With
        // skipCollapsed, dragging down does not stop at a shorter collapsed state.
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

        int height = bottomSheet.getHeight();
        behaviour.setPeekHeight(height);
        behaviour.setSkipCollapsed(true);
    }
}
