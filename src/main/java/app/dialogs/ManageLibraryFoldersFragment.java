/*
 * Runs the library folder dialog. It lists the saved folders, shows a tip card when none exist,
 * and hosts a child folder browser plus an add-folder panel. Two action-coded dispatchers handle
 * the add button and the tip's action, and the browser gets an action-coded dispatcher tied to
 * this dialog. revealFolderAddPanel plays a circular animation on the add panel. On dismissal, an
 * optional listener stored in dismissState decides whether the library is reloaded.
 */
package app.dialogs;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import app.pridatro.BackPressDialog;
import app.folder.PickerListAdapter;
import app.library.AppStateHolder;
import app.reader.TaggedAnimatorListener;
import app.reader.ui2.LibraryActionListener;
import app.reader.ui2.LibraryFlexFragment;
import app.ui2.BaseDialogFragment;
import app.ui4.ActionDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.views.TipCardView;

import java.util.ArrayList;
import java.util.Objects;

public class ManageLibraryFoldersFragment extends BaseDialogFragment {

    public AdvancedFilePickerBrowser folderBrowser;
    public final ArrayList folders = new ArrayList<>();
    public View rootView, folderAddView;
    public PickerListAdapter folderAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Init UI */
        this.rootView = view;

        // Set props to hide only what's inside the dialog
        rootView.setClipToOutline(true);
        View dialogContent = view.findViewById(R.id.dialog_content);
        dialogContent.setClipToOutline(true);

        // The add button and the tip card action share the same dispatcher code, so both start the
        // same flow.
        rootView.findViewById(R.id.add_button).setOnClickListener(new ClickDispatcher(0, this));
        ((TipCardView) view.findViewById(R.id.nofolder_tip)).setOnActionButtonClickListener(new ClickDispatcher(0, this));
        ListView savedFolderList = (ListView) view.findViewById(R.id.saved_folder_list);
        folderAddView = rootView.findViewById(R.id.folder_add_fragment);
        folderAddView.setClipToOutline(true);
        View folderSelectorFragment = view.findViewById(R.id.folder_selector_fragment);
        folderSelectorFragment.setClipToOutline(true);
        folderAdapter = new PickerListAdapter(this, getContext(), 2);
        savedFolderList.setAdapter(folderAdapter);
        savedFolderList.setOnItemClickListener(null);

        //Collecting old stored saved book folders and adding to adapter
        ArrayList tempState = (ArrayList) new AppStateHolder(20).data;
        if (tempState != null && !tempState.isEmpty()) {
            // The folder list and the adapter get the same entries.
            folders.addAll(tempState);
            folderAdapter.addAll(folders);
            rootView.findViewById(R.id.nofolder_tip).setVisibility(View.GONE);
        }

        // The browser is the child fragment at the selector container. If it is absent, the
        // browser dispatcher is never set.
        folderBrowser = (AdvancedFilePickerBrowser) getChildFragmentManager().findFragmentById(R.id.folder_selector_fragment);

        if (folderBrowser != null) {
            folderBrowser.fileSystem = new ActionDispatcher(14, this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BackPressDialog(this, requireContext(), getTheme(), 2);
    }

    @Override
    public boolean isFixedSize() {
        return true;
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup content) {
        inflater.inflate(R.layout.fragment_manage_library_folders, content, true);
    }

    public void revealFolderAddPanel() {
        // The dialog becomes cancelable even if the panel is detached and the method returns on
        // the next line.
        setCancelable(true);

        if (!folderAddView.isAttachedToWindow()) return;
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        // The radius is the dialog's diagonal. For example, width 300 and height 400 give
        // sqrt(90000 + 160000) = 500, so the animated circle shrinks from 500 to 0.
        float startRadius = (float) Math.sqrt(height * height + width * width);

        // create the animator for this view (it shrinks from the dialog's diagonal down to zero)
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                folderAddView,
                rootView.getLeft() + rootView.getWidth() / 2,
                rootView.getTop() + rootView.getHeight() / 2,
                startRadius,
                0);
        // The listener runs when the animation ends, so work that must follow the animation
        // belongs there.
        circularReveal.addListener(new TaggedAnimatorListener(12, this));

        /* Only start the animation while the view is attached to a window;
         * if starting fails, hide the panel directly
         */
        if (folderAddView.getWindowToken() != null)
            try {
                circularReveal.start();
            } catch (Exception e) {
                try {
                    folderAddView.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
    }

    public LibraryActionListener dismissState;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no listener set, dismissal triggers no reload.
        LibraryActionListener listener = dismissState;
        if (listener != null) {
            int action = listener.action;
            LibraryFlexFragment fragment = listener.fragment;
            // Reload the library when the saved folders changed
            switch (action) {
                // Both branches do the same thing. They reload only when the scanned folders
                // differ from the stored ones.
                case 4:
                    // A fresh folder list built from the stored state is compared with the app's
                    // scanned files. Only a difference triggers loadComicBooks, which is followed
                    // by reloadFilter.
                    if (!Objects.equals(fragment.app.scannedFiles, AppStateHolder.createFolderList())) {
                        fragment.app.loadComicBooks();
                        fragment.reloadFilter();
                    }
                    break;
                default:
                    if (!Objects.equals(fragment.app.scannedFiles, AppStateHolder.createFolderList())) {
                        fragment.app.loadComicBooks();
                        fragment.reloadFilter();
                    }
                    break;
            }
        }
    }
}
