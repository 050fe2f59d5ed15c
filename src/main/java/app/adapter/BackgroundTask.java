/*
 * Runs one of five jobs on its own thread, picked by kind in run: collecting up to three comic
 * books to preview a folder header, decoding cover bytes for the crop view, opening an archive
 * path, or scanning a document tree or a plain directory for the library. What owner, target and
 * data hold depends on kind, so a caller must pass objects whose types match the casts in that
 * kind's branch. Results go back through posted runnables or through the owner's own methods.
 */
package app.adapter;

import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.ui4.BookSelection;
import app.dialogs.CoverSelectorFragment;
import app.dialogs.ActionClickListener;
import app.model2.ListItem;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.reader.ui2.ComicFolderFragment;
import app.ui.holder.ComicItemViewHolder2;
import app.reader.region.RegionImageSource;
import app.pridatro.EnableButtonRunnable;
import app.archive.BaseArchive;
import app.archive.ExtractionListener;
import app.library4.LibraryUpdateTask;
import app.folder.FileHeader;
import app.runnables.AdapterRunnable;

public final class BackgroundTask extends Thread {
    /**
     * For kind 0 data is the HeaderItem, owner the ComicListAdapter2 and target its view holder;
     * for kind 1 data is the image bytes, owner the CoverSelectorFragment and target the
     * PinchImageView.
     */
    public final Object data;
    public final int kind;
    public final Object owner;
    public final Object target;

    /**
     * Always builds a kind 2 job; the listener is stored in data, which the kind 2 branch does not
     * read itself, it only hands this task to BookSelection.
     */
    public BackgroundTask(BaseArchive archive, File file, ExtractionListener listener) {
        this.kind = 2;
        this.owner = archive;
        this.target = file;
        this.data = listener;
    }

    /**
     * The second argument goes to data and the third to target, so callers pass owner, payload,
     * holder or path, then kind; kind 3 expects a FileHeader target.
     */
    public BackgroundTask(Object archiveHelper, Object arrayDeque, Object weakReference, int kind) {
        super();
        this.kind = kind;
        this.owner = archiveHelper;
        this.data = arrayDeque;
        this.target = weakReference;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ComicListAdapter2 comicListAdapter = (ComicListAdapter2) owner;
                ComicItemViewHolder2 comicItemViewHolder = (ComicItemViewHolder2) this.target;
                HeaderItem headerItem = (HeaderItem) ((ListItem) this.data);
                BookSelection selection = comicListAdapter.library;
                // Without a library the task returns without posting anything for this header.
                if (selection != null) {
                    ComicFolderFragment folderFragment = (ComicFolderFragment) selection.host;
                    ArrayList nameList = new ArrayList();
                    ArrayList comics = folderFragment.folderList;
                    boolean limitReached = false;
                    Iterator book1 = comics.iterator();
                    while (book1.hasNext()) {
                        ComicItem libBook = (ComicItem) book1.next();
                        // First pass: books placed directly in this folder carry the header's own
                        // index.
                        if (libBook.index == headerItem.index) {
                            nameList.add(libBook.comicBook);
                            if (nameList.size() >= 3) {
                                limitReached = true;
                                break;
                            }
                        }
                    }
                    // Sub-folders are only collected when fewer than three covers were found
                    if (!limitReached) {
                        // Example: a header labelled Manga gives the prefix Manga/, which matches
                        // Manga/Vol1 and Manga/Vol1/Extra but not MangaExtra, so only nested
                        // folders count.
                        String folderPrefix = headerItem.label.concat("/");
                        ArrayList subFolders = new ArrayList();
                        HashSet subFolderNames = new HashSet();
                        Iterator categoriesIterator = folderFragment.knownFolders.iterator();
                        while (categoriesIterator.hasNext()) {
                            HeaderItem folder = (HeaderItem) categoriesIterator.next();
                            if (folder.label.startsWith(folderPrefix)) {
                                subFolderNames.add(folder.label);
                                subFolders.add(folder);
                            }
                        }
                        // The second pass walks all comics again from the start and adds books
                        // whose index matches any nested folder until the list holds three; with
                        // two direct books already found, one nested book is added.
                        Iterator book2 = comics.iterator();
                        while (book2.hasNext() && nameList.size() < 3) {
                            ComicItem subBook = (ComicItem) book2.next();
                            Iterator subIterator = subFolders.iterator();
                            while (subIterator.hasNext()) {
                                if (((HeaderItem) subIterator.next()).index == subBook.index) {
                                    nameList.add(subBook.comicBook);
                                    break;
                                }
                            }
                        }
                    }
                    // View work is left to the posted runnable, which runs on the UI thread of the
                    // holder's root view.
                    comicItemViewHolder.rootView.post(new AdapterRunnable(comicListAdapter, headerItem, comicItemViewHolder, nameList, 2));
                    break;
                }
                return;
            case 1:
                View imageView = (PinchImageView) this.target;
                CoverSelectorFragment coverFragment = (CoverSelectorFragment) owner;
                MaterialButton cropButton = (MaterialButton) coverFragment.rootView.findViewById(R.id.crop_btn);
                try {
                    byte[] bytes = (byte[]) data;
                    // A null or malformed byte array throws here and is handled by the catch
                    // below.
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, false);
                    coverFragment.cropController.attach(new RegionImageSource(decoder), new Point(imageView.getWidth(), imageView.getHeight()));
                    // The crop button is enabled only after a successful attach, and the change is
                    // posted to the button's UI thread.
                    cropButton.post(new EnableButtonRunnable(cropButton, 1));
                } catch (Exception e) {
                    coverFragment.showError(R.string.error_image, R.string.error_image_not_loaded, new ActionClickListener(this, 13, cropButton));
                }
                break;
            case 2:
                BaseArchive archiveHelper = (BaseArchive) owner;
                if (archiveHelper.getArchive() != null) {
                    File file = (File) target;
                    // A "/" is appended so openWithListener receives a directory prefix.
                    archiveHelper.getArchive().openWithListener(file.getAbsolutePath() + "/", new BookSelection(19, this));
                    return;
                }
                break;
            case 3:
                LibraryUpdateTask updateTask = (LibraryUpdateTask) owner;
                updateTask.scanDocumentTree((ArrayList) this.data, ((FileHeader) this.target).uri, ((FileHeader) this.target).path);
                break;
            default:
                LibraryUpdateTask scanTask = (LibraryUpdateTask) owner;
                // Every kind not matched above runs this directory scan, so target must be a File.
                scanTask.scanDirectory(((File) this.target).getAbsolutePath(), (ArrayList) this.data);
                break;
        }
    }
}
