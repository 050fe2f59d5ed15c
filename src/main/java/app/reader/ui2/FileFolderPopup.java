/*
 * Shows a popup menu of actions for one file or folder entry in the file manager. The constructor
 * inflates the menu and shows each item only when the entry type and the storage provider's
 * capability set from listRecent() allow it. It then measures the content to fix the popup's
 * height. The overridden showAsDropDown places the popup to the left of the anchor. onClick runs
 * the chosen action and always dismisses the popup afterwards.
 */
package app.reader.ui2;

import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import app.dialogs.FileActionDialog;
import app.folder.FileHeader;
import app.folder.ProviderCapability;
import app.folder.StorageProvider;
import app.library.AppStateHolder;
import app.library2.LibraryMode;
import app.library4.ComicRecord;
import app.ui2.BasePopupWindow;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import app.ui2.BaseActivity;

public final class FileFolderPopup extends BasePopupWindow implements View.OnClickListener {
    public final FileManagerFlexFragment fragment;

    public final FileHeader folder;

    public FileFolderPopup(FileManagerFlexFragment c,
                           Context context, FileHeader folder,
                           StorageProvider listing) {
        super(context);
        this.fragment = c;

        // The folder flag decides most of the menu. Files can always be opened for reading and get
        // the information item; folders need provider capabilities.
        boolean isFile = !folder.folder;
        this.folder = folder;

        View content = View.inflate(context, R.layout.popup_menu_file_folders, null);
        content.setClipToOutline(true);

        // These flags stay false when listing is null. In that case no visibility below is changed
        // and the layout's defaults apply. add_map is never set true, so a non-null listing always
        // hides the map item.
        boolean add_library = false;
        boolean add_map = false;
        boolean read = false;

        if (listing != null) {
            add_library = folder.folder && listing.listRecent().contains(ProviderCapability.SUPPORT_LIBRARY_FOLDER);
            // Files are always readable. A folder is offered "open as comic" only when the
            // provider supports SUPPORT_IMAGE_READ.
            read = (!folder.folder ||
                    listing.listRecent().contains(ProviderCapability.SUPPORT_IMAGE_READ));

            if (!folder.folder) {
                ((TextView) content.findViewById(R.id.open_as_comic)).setText(R.string.file_read);
            }

            boolean delete = listing.listRecent().contains(ProviderCapability.DELETE);
            boolean rename = listing.listRecent().contains(ProviderCapability.RENAME);
            boolean readContent = listing.listRecent().contains(ProviderCapability.READ_CONTENT);
            boolean writeContent = listing.listRecent().contains(ProviderCapability.WRITE_CONTENT);


            (content.findViewById(R.id.add_library)).setVisibility(
                    add_library ? View.VISIBLE : View.GONE);

            (content.findViewById(R.id.add_library_map)).setVisibility(
                    add_map ? View.VISIBLE : View.GONE);

            (content.findViewById(R.id.open_as_comic)).setVisibility(
                    read ? View.VISIBLE : View.GONE);

            (content.findViewById(R.id.popup_information)).setVisibility(
                    !isFile ? View.GONE : View.VISIBLE);

            (content.findViewById(R.id.popup_edit)).setVisibility(
                    isFile && !folder.matched
                    && listing.listRecent().contains(ProviderCapability.EDIT_BOOK) ? View.VISIBLE : View.GONE);

            // Hides the first divider when neither item above it is visible, so no separator is
            // left above nothing.
            if (!add_library && !read) {
                (content.findViewById(R.id.divider1)).setVisibility(View.GONE);
            }

            (content.findViewById(R.id.popup_delete)).setVisibility(
                    delete ? View.VISIBLE : View.GONE
            );

            (content.findViewById(R.id.popup_rename)).setVisibility(
                    rename ? View.VISIBLE : View.GONE
            );
        }

        setFocusable(true);
        setOverlapAnchor(true);
        setBackgroundDrawable(null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with UNSPECIFIED after the visibilities are set gives the natural height
        // without GONE items. That height then becomes the popup's fixed height.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setHeight(content.getMeasuredHeight());
        setElevation(4f);

        content.findViewById(R.id.add_library).setOnClickListener(this);
        content.findViewById(R.id.open_as_comic).setOnClickListener(this);
        content.findViewById(R.id.popup_edit).setOnClickListener(this);
        content.findViewById(R.id.popup_information).setOnClickListener(this);
        content.findViewById(R.id.popup_delete).setOnClickListener(this);
        content.findViewById(R.id.popup_rename).setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Ignores the anchor's position and places the popup at window coordinates. The x offset
        // is shifted left by the popup's width plus 50dp. getWidth() returns the WRAP_CONTENT
        // value (-2) set in the constructor, so at density 2.0 the x becomes xoff - (-2 + 100) =
        // xoff - 98.
        float dpi = fragment.getResources().getDisplayMetrics().density;
        float paddingDp = 50f * dpi;
        int finalOff = (int) paddingDp;
        showAtLocation(anchor, Gravity.NO_GRAVITY, xoff - (this.getWidth() + (finalOff)), yoff);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FileHeader folder = this.folder;

        // Adding a folder to the library first checks the saved folder list. A duplicate only
        // shows a warning. Otherwise the record is appended and saved, and a confirmation naming
        // the folder is shown.
        if (id == R.id.add_library) {
            ComicRecord record = ComicRecord.fromReaderItem(folder);
            if (AppStateHolder.isInFolderList(record)) {
                String word = fragment.getString(R.string.folder_add_library_error);

                MessageDialog.show(fragment.requireActivity(),
                                R.drawable.ic_warning,
                                word, null);
            }
            else {
                AppStateHolder holder = new AppStateHolder(20);
                ((ArrayList) holder.data).add(record);
                holder.save();

                String word2 = String.format(
                        fragment.getString(R.string.folder_add_confirm),
                        folder.filename
                );
                MessageDialog.show(fragment.requireActivity(), R.drawable.ic_folder_multiple, word2, null);
            }
        }
        if (id == R.id.open_as_comic) {
            // Folders open in the viewer's folder mode with an empty cover path. Files open in
            // file mode with the path of their cached thumbnail.
            if (folder.folder) {
                Intent i = new Intent(fragment.hostActivity, ViewerActivity.class);
                i.putExtra("reader_mode", LibraryMode.MODE_FOLDER);
                i.putExtra("file_header", folder);
                i.putExtra("cover", "");
                i.putExtra("title", folder.filename);
                fragment.hostActivity.startActivity(i);
            }
            else {
                // Resets the selected book index and installs an exit shared-element callback with
                // reason 1 before the viewer starts.
                KuroReaderApp.getInstance().bookIndex = -1;
                ActivityStartReason reason = new ActivityStartReason(1);
                ((BaseActivity) fragment.hostActivity).setExitSharedElementCallback(reason);
                Intent i = new Intent(fragment.hostActivity, ViewerActivity.class);
                i.putExtra("reader_mode", LibraryMode.MODE_FILE);
                i.putExtra("file_header", folder);
                i.putExtra("cover", Utils.getThumbFile(folder.toLocator()).getAbsolutePath());
                fragment.hostActivity.startActivity(i);
            }
        }
        if (id == R.id.popup_information) {
            // Collects every plain file in the current listing, skipping folders and matched
            // entries, into the app's pendingItems. The info sheet is then opened for the tapped
            // entry, with the book index reset to -1.
            ArrayList<FileHeader> files = new ArrayList<>();
            for (FileHeader f : fragment.fileAdapter.items) {
                if (!f.folder && !f.matched) {
                    files.add(f);
                }
            }

            KuroReaderApp.getInstance().pendingItems = files;
            KuroReaderApp.getInstance().bookIndex = -1;

            FileInfoFragment.FileInfoSheet infoFragment =
                    new FileInfoFragment.FileInfoSheet();
            infoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
            infoFragment.setArguments(new Bundle());
            infoFragment.item = folder;
            infoFragment.context = fragment.hostActivity;
            infoFragment.show(fragment.getChildFragmentManager(), "dialog_pro");
        }
        else if (id == R.id.popup_edit) {
            Intent intent = new Intent(v.getContext(), ComicEditorNewActivity.class);
            intent.putExtra("file_header", folder);
            v.getContext().startActivity(intent);
        }
        else if (id == R.id.popup_delete) {
            // Both delete and rename pass a single-entry list to the batch dialog. Delete uses
            // kind 1 for a file and 0 for a folder; rename always uses kind 2.
            ArrayList<FileHeader> selected = new ArrayList<FileHeader>(Collections.singletonList(folder));
            FileActionDialog d = FileActionDialog.newInstance(
                    selected,
                    !folder.folder ? 1 : 0
            );
            d.show(fragment.getParentFragmentManager(), "batch_delete");
        }
        else if (id == R.id.popup_rename) {
            ArrayList<FileHeader> selected = new ArrayList<FileHeader>(Collections.singletonList(folder));
            FileActionDialog d = FileActionDialog.newInstance(
                    selected,
                    2
            );
            d.show(fragment.getParentFragmentManager(), "batch_rename");
        }

        // Runs after whichever action was taken, so every tap closes the menu.
        this.dismiss();
    }
}
