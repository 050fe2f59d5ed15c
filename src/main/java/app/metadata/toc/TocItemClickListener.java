/*
 * Click listener whose mode selects one of four unrelated screens, each reading target, index and
 * payload as its own types. Mode 0 opens a zoomable page preview in the TOC item editor. Mode 1
 * opens or toggles a folder in a folder picker, and mode 2 handles a breadcrumb tap. Any other
 * mode opens a comic or file from a list and closes the reader menu overlay. The two constructors
 * differ only in argument order and set the same fields.
 */
package app.metadata.toc;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import app.comic.browser.ComicListAdapter;
import app.comic.browser.ReaderMenuOverlay;
import app.folder.FileHeader;
import app.folder.FolderPickerDialog;
import app.folder.PickerListAdapter;
import app.reader.region.TiledDrawable;
import app.reader.scale.ReaderMode;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbListener;
import app.decode.DismissHandler;

/**
 * Click handler shared by several screens; {@code mode} selects which one it serves.
 */
public final class TocItemClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick, and so decides how target, index and payload are cast.
     */
    public final int mode;
    public final Object target;
    /**
     * In mode 0 this is the page count; in the other modes it is a list position.
     */
    public final int index;
    public final Object payload;

    public TocItemClickListener(Object target, int index, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    public TocItemClickListener(Object target, Object payload, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        Object localObj = this.target;
        // In mode 0 this holds the archive's page count, which is the upper bound for the typed
        // page number.
        int dirsChecked = this.index;
        Object localObj2 = this.payload;
        switch (this.mode) {
            case 0:
                TextInputLayout pageLayout = ((TocItemEditFragment)localObj).pageNumberLayout;
                // page stays 0 for a missing field, empty text, a non-number, or a value outside 1
                // to the page count, and a page of 0 shows no preview.
                int page = 0;
                if (pageLayout != null && pageLayout.getEditText() != null) {
                    String text = ((TocItemEditFragment)localObj).pageNumberLayout.getEditText().getText().toString();
                    try {
                        if (!text.isEmpty() && Integer.parseInt(text) <= dirsChecked && Integer.parseInt(text) > 0) {
                            page = Integer.parseInt(text);
                        } else {
                            page = 0;
                        }
                    } catch (Exception e) {
                        page = 0;
                    }
                }
                if (page != 0) {
                    if (((TocItemEditFragment)localObj).previewView != null) {
                        ((TocItemEditFragment)localObj).previewView.setVisibility(View.VISIBLE);
                    }
                    ((TextView)((View) localObj2).findViewById(R.id.page_preview_title)).setText(String.format(((TocItemEditFragment)localObj).getString(R.string.toc_page), page));
                    // In mode 0 the payload is the dialog's root view, so the preview widgets are
                    // looked up from it.
                    final PinchImageView previewImage = (PinchImageView)((View) localObj2).findViewById(R.id.page_preview_image);
                    previewImage.setInReader(false);
                    // Resetting the matrix and fit mode before the new drawable is set clears any
                    // zoom left from an earlier preview.
                    previewImage.resetMatrix();
                    previewImage.setImageFitMode(ReaderMode.CENTER_INSIDE);
                    final TiledDrawable drawable = new TiledDrawable();
                    drawable.callback = new RegionDrawableCallback(previewImage, 3, drawable);
                    // Decoding runs on a new thread with the zero-based page. The drawable's
                    // callback is set before the thread starts.
                    new RegionDecodeThread(((TocItemEditFragment)localObj), page - 1, drawable, previewImage).start();
                }
                break;
            case 1:
                FolderPickerDialog host = (FolderPickerDialog) ((PickerListAdapter)localObj).host;
                // When nothing is checked, a tap opens the folder and resets the button label.
                // Once any item is checked, taps toggle the check at position index instead.
                if (host.folderList.getCheckedItemCount() == 0) {
                    host.setCurrentDir(new File(((FileHeader) localObj2).path));
                    host.addButton.setText(R.string.folder_pick_select);
                } else {
                    host.folderList.setItemChecked(dirsChecked, !host.folderList.isItemChecked(dirsChecked));
                    if (host.folderList.getCheckedItemCount() == 0) {
                        host.addButton.setText(R.string.folder_pick_select);
                    } else {
                        // Example: with three folders checked, the button reads the select label
                        // followed by " (3)".
                        host.addButton.setText(String.format("%s (%d)", new Object[] { host.getString(R.string.folder_pick_select), host.folderList.getCheckedItemCount() }));
                    }
                }
                break;
            case 2:
                BreadcrumbLayoutView layoutView = (BreadcrumbLayoutView) localObj;
                BreadcrumbEntry clickedItem = (BreadcrumbEntry) localObj2;
                // Tapping the already selected crumb only scrolls to it; other crumbs are passed
                // to the listener, if one is set.
                if (layoutView.data.selectedIndex == dirsChecked) {
                    layoutView.scrollToSelected();
                } else {
                    BreadcrumbListener listener = layoutView.listener;
                    if (listener != null) {
                        listener.onBreadcrumbClick(clickedItem);
                    }
                }
                break;
            default:
                // Nothing happens when the adapter has no thumbnailLoader, or when the payload is
                // neither ComicBookData nor FileHeader.
                DismissHandler handler = ((ComicListAdapter) localObj).thumbnailLoader;
                if (handler != null) {
                    ReaderMenuOverlay handlerHost = (ReaderMenuOverlay) handler.target;
                    if (localObj2 instanceof ComicBookData) {
                        ComicBookData item = (ComicBookData) localObj2;
                        // The list position is stored on the application instance before opening:
                        // selectedIndex for comics, bookIndex for files.
                        KuroReaderApp.getInstance().selectedIndex = dirsChecked;
                        handlerHost.readerFragment.openComic(item);
                        handlerHost.dismiss();
                        break;
                    }
                    if (localObj2 instanceof FileHeader) {
                        FileHeader item2 = (FileHeader) localObj2;
                        KuroReaderApp.getInstance().bookIndex = dirsChecked;
                        handlerHost.readerFragment.openFile(item2);
                        handlerHost.dismiss();
                        break;
                    }
                }
                break;
        }
    }
}
