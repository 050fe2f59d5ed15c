/*
 * Runs one of several jobs chosen by kind. Each branch casts target and data to the types it
 * expects, then hands results back through posted runnables or direct calls on the target. Cases 0
 * and 5 list a storage provider's files and store the non-folder entries and a folder count in the
 * application singleton. Case 1 builds a folder view's list of direct subfolders and comics. Case
 * 2 parses a provider-prefixed path. Case 7 crops, scales and saves a new cover image. Arguments
 * must match the casts for the kind; only the default branch swallows a mismatch.
 */
package app.reader.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.image.BitmapJniWrapper;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.ComicGridAdapter;
import app.adapter.ComicListAdapter2;
import app.adapter.SortComparator;
import app.cover.ImageSize;
import app.cover.ViewTaskRunnable;
import app.dialogs.CoverSelectorFragment;
import app.files.FileManager;
import app.folder.FileFilter;
import app.folder.FileHeader;
import app.folder.ServerLogin;
import app.folder.StorageProvider;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.DeferredUiTask;
import app.reader.ui2.DeferredViewTask;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.ListUpdateTask;
import app.reader.ui2.NewReaderFragment;
import app.sync.ComicRecord;
import app.tasks.TaskRunnable;
import app.ui.holder.ComicItemViewHolder2;
import app.util.ErrorMapper;
import runnables.UiRunnable;
import smb.login.StatusException;
import sync.CloudSyncReceiver;

public final class ReaderTask extends Thread {
    public final int kind;
    public final Object target;
    /**
     * Not final because case 4 replaces it with the comic's tags before posting, so the posted
     * task sees the new value.
     */
    public Object data;

    public ReaderTask(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        // Defaults shared by the branches: login "0" is used in case 2 when the path has no
        // TYPE(ID): prefix. Resolution 3 leaves the LARGE thumbnail in case 7. folderCount starts
        // at zero for the counting loops.
        String loginId = "0";
        int resolutionIndex = 3;
        int folderCount = 0;
        switch (this.kind) {
            case 0:
                // Case 0: data must be a FileManager whose comicInfo is a StorageProvider. load()
                // runs before listFiles, and the same provider also supplies the FileFilter.
                FileManager fileManager = (FileManager) this.data;
                try {
                	((StorageProvider) fileManager.comicInfo).load();
                    ArrayList<FileHeader> fileList = fileManager.listFiles(FileFilter.fromProvider((StorageProvider) fileManager.comicInfo));
                    if (fileList != null) {
                        ArrayList<FileHeader> filteredItems = new ArrayList<>();
                        // Folders are only counted and every other entry is kept. For example, a
                        // listing of 2 folders and 5 files leaves 5 pending items and chapterIndex
                        // 2.
                        for (FileHeader fileHeader : fileList) {
                            if (fileHeader.folder) {
                                folderCount++;
                            }
                            else {
                                filteredItems.add(fileHeader);
                            }
                        }
                        // Results go to the application singleton, with bookIndex reset to -1. The
                        // UI thread is notified only after all three values are set.
                        KuroReaderApp.getInstance().pendingItems = filteredItems;
                        KuroReaderApp.getInstance().bookIndex=-1;
                        KuroReaderApp.getInstance().chapterIndex=folderCount;
                        ((ReaderFragment) this.target).readerActivity.runOnUiThread(new UiRunnable(12, this));
                        return;
                    }
                    // A null listing ends the job without any UI callback.
                    return;
                } catch (StatusException e) {
                    e.printStackTrace();
                    // Listing failures are printed and broadcast as a log line built from the
                    // status code; no UI callback follows.
                    KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> Thread::load_files -> run() : ".concat(ErrorMapper.toMessage(e.code)));
                    return;
                }
            case 1:
            	// Case 1: target is a ComicFolderFragment and data is the HeaderItem being opened.
            	// UI work is posted to the fragment's handler, which runs posts in the order they
            	// were queued.
            	ComicFolderFragment cff = (ComicFolderFragment)this.target;
                cff.handler.post(new DeferredViewTask(cff,true,0));
                String currentFolderPath = ((HeaderItem)this.data).path;
                cff.handler.post(new ListUpdateTask(cff, 3, currentFolderPath));
                HeaderItem folderItem = (HeaderItem)this.data;
                cff.handler.post(new ListUpdateTask(cff, 2, this.data));
                // currentFolder is assigned on this thread after the first posts are queued and
                // before the list is built.
                cff.currentFolder = folderItem;
                SortComparator comparator = new SortComparator(2);
                // Obter lista de folders
                List filteredFolders = new ArrayList<>();
                // Folder labels are slash-separated full paths; only labels under this folder's
                // label plus "/" are considered.
                String folderPrefix = folderItem.label.concat("/");
                
                List<HeaderItem> proxFolder = new ArrayList<HeaderItem>();
                Set<String> siblings = new HashSet<String>();
                // siblings holds every matching label, so no virtual entry is created for a level
                // that already exists as a real folder.
                for ( HeaderItem x : cff.knownFolders ) {
                	String pat = x.label;
                	if ( pat!=null && pat.startsWith(folderPrefix) ) {
                		siblings.add(pat);
                		proxFolder.add(x);
                	}
                }
                {
                        Set<String> adicionados = new HashSet<>();
                        for (HeaderItem header : proxFolder) {
                            String fullPath = header.label;
                            if (fullPath == null || fullPath.isEmpty())
                                continue;
                            // The startsWith filter already guarantees this length, so this only
                            // guards the substring below.
                            if (fullPath.length() < folderPrefix.length())
                                continue;
                            // Example: prefix "A/" with labels "A/B", "A/B/C" and "A/D/E" gives
                            // "A/B" as a direct folder. "A/B/C" is skipped because "A/B" is a real
                            // folder. One virtual "A/D" is added for "A/D/E".
                            String remainingPath = fullPath.substring(folderPrefix.length());
                            int indexOfNextSlash = remainingPath.indexOf('/');
                            // Se não houver mais '/', é uma pasta direta
                            if (indexOfNextSlash == -1) {
                                // adiciona diretamente esta pasta
                                adicionados.add(fullPath);
                                filteredFolders.add(header);
                            } else {
                                // existe subpasta, criar pasta virtual representando o próximo nível
                                String subpath = remainingPath.substring(0, indexOfNextSlash);
                                String subfullPath = folderPrefix + subpath;
                                if (siblings.contains(subfullPath) || adicionados.contains(subfullPath))
                                    continue;
                                // adicionados stops a second virtual entry when several deeper
                                // labels share the next segment, such as "A/D/E" and "A/D/F".
                                adicionados.add(subfullPath);
                                HeaderItem subfolder = new HeaderItem();
                                // Virtual entries get index -1 and progress 1. path holds only the
                                // next segment ("D" in the example), while label holds the full
                                // path.
                                subfolder.index = -1;
                                subfolder.progress = 1;
                                subfolder.path = subpath;
                                subfolder.label = subfullPath;
                                filteredFolders.add(subfolder);
                            }
                        }
                }
                // Only the folders are sorted. The comics appended below follow them in folderList
                // order.
                Collections.sort(filteredFolders, comparator);
                
                cff.allComics = new ArrayList<ComicBookData>();
				// A comic belongs to this folder when its index equals the folder's index. Its
				// book is also added to allComics, which is rebuilt from empty on each run.
				for ( ComicItem y : cff.folderList ) {
					if ( y.index==folderItem.index ) {
						filteredFolders.add(y);
						cff.allComics.add(y.comicBook);
					}
				}
                
                KuroReaderApp.getInstance().setFilteredList(cff.comicBooks);
                // The combined folder-and-comic list is handed over through ListUpdateTask mode 0.
                // The last DeferredViewTask post, with false, mirrors the true one queued at the
                // start of this case.
                cff.handler.post(new ListUpdateTask(this, 0, filteredFolders));
                cff.handler.post(new DeferredViewTask(cff,false,0));
                return;
            case 2:
                // Case 2: target is a FileManagerFlexFragment and data is a path string,
                // optionally prefixed with TYPE(ID):.
                final FileManagerFlexFragment fmf = (FileManagerFlexFragment)this.target;
                super.run();
                String providerType = "LOCAL"; // Default provider type
                String path = (String)this.data;
                // Regex para identificar "TYPE(ID):path"
                Pattern pattern = Pattern.compile("([A-z]+)\\(([0-9]+)\\):");
                Matcher matcher = pattern.matcher(path);
                if (matcher.find()) {
                    providerType = matcher.group(1); // TYPE
                    loginId = matcher.group(2); // ID
                    // The path is cut after the first colon in the whole string; for a prefix at
                    // the start, that is the colon closing TYPE(ID).
                    path = path.substring(path.indexOf(":") + 1);
                }
                // Nothing happens when findProvider returns null. Otherwise the login, provider,
                // path and stored last_provider_home_path (null if never saved) go to
                // setRemotePath.
                StorageProvider provider = fmf.fileManager.findProvider(providerType);
                if (provider != null) {
                    ServerLogin loginEntry = StorageProvider.loginById(loginId);
                    SharedPreferences prefs = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                    String home = prefs.getString("last_provider_home_path", null);
                    fmf.fileManager.setRemotePath(loginEntry, provider, path, home);
                }
                return;
            case 3:
            	// Case 3: data is a View. Work continues in ViewTaskRunnable 29 on that view's
            	// queue, with this task passed along.
            	View view = (View)this.data;
                view.post(new ViewTaskRunnable(29,this));
                return;
            case 4:
            	// Case 4: tags replace data only when non-null. With the ComicInfoFragment
            	// constructor below, data stays "" for a comic without tags. DeferredUiTask 0 then
            	// gets this task through the predictiveLayout's queue.
            	ComicInfoFragment comicInfoFragment = (ComicInfoFragment)this.target;
                String tags = comicInfoFragment.comic.tags;
                if ( tags!=null ) {
                    this.data = tags;
                }
                comicInfoFragment.predictiveLayout.post(new DeferredUiTask(0,this));
                return;
            case 5:
            	FileManager fm5 = (FileManager) this.data;
                try {
                	((StorageProvider) fm5.comicInfo).load();
                    ArrayList<FileHeader> fileList = fm5.listFiles(FileFilter.fromProvider((StorageProvider) fm5.comicInfo));
                    if (fileList != null) {
                        ArrayList<FileHeader> filteredItems = new ArrayList<FileHeader>();
                        for (FileHeader fileHeader : fileList) {
                            if (fileHeader.folder) {
                                folderCount++;
                            }
                            else {
                                filteredItems.add(fileHeader);
                            }
                        }
                        KuroReaderApp.getInstance().pendingItems = filteredItems;
                        KuroReaderApp.getInstance().bookIndex=-1;
                        KuroReaderApp.getInstance().chapterIndex=folderCount;
                        ((NewReaderFragment) this.target).viewerActivity.runOnUiThread(new TaskRunnable(16,this));
                        return;
                    }
                    return;
                } catch (StatusException e) {
                    e.printStackTrace();
                    KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> Thread::load_files -> run() : ".concat(ErrorMapper.toMessage(e.code)));
                    return;
                }
            case 6:
                ((CloudSyncReceiver) this.target).client.readFileBytes((ComicRecord) this.data, true);
                return;
            case 7:
                // Case 7: data holds encoded image bytes and target is the cover selector. A
                // missing crop controller or missing bytes, or lastLeft or lastTop not above zero,
                // ends in the same not-loaded error.
                byte[] array = (byte[]) this.data;
                CoverSelectorFragment csf = (CoverSelectorFragment) this.target;
                if (csf.cropController != null && array != null) {
                    if (csf.cropController.lastLeft > 0 && csf.cropController.lastTop > 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoded as ARGB_8888; a null result means the bytes could not be decoded
                        // as an image.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(array, 0, array.length, options);
                        if (decodeByteArray == null) {
                            csf.showError(R.string.error_image_crop, R.string.error_image_not_loaded, null);
                            return;
                        }
                        // Bitmap.createBitmap takes x, y, width and height in that order, so
                        // lastWidth and lastHeight act as the crop origin and lastLeft and lastTop
                        // as its size. This check rejects a region running past the decoded image,
                        // for example 100 + 900 on a 960-pixel-wide image.
                        if (csf.cropController.lastWidth + csf.cropController.lastLeft > decodeByteArray.getWidth() || csf.cropController.lastHeight + csf.cropController.lastTop > decodeByteArray.getHeight()) {
                            decodeByteArray.recycle();
                            csf.showError(R.string.error_image_crop, R.string.error_image_crop_align, null);
                            return;
                        }
                        // Cropping is skipped only for origin 0,0 with a size equal to the whole
                        // image. Otherwise the source bitmap is recycled and replaced by the crop.
                        if (!(csf.cropController.lastWidth == 0 && csf.cropController.lastHeight == 0 && csf.cropController.lastLeft == decodeByteArray.getWidth() && csf.cropController.lastTop == decodeByteArray.getHeight())){
                            Bitmap createBitmap = Bitmap.createBitmap(decodeByteArray, csf.cropController.lastWidth, csf.cropController.lastHeight, csf.cropController.lastLeft, csf.cropController.lastTop);
                            decodeByteArray.recycle();
                            decodeByteArray = createBitmap;
                        }
                        // thumb_resolution "0", "1" and "2" map to THUMBNAIL, SMALL and MEDIUM.
                        // "3" keeps index 3 and any other string sets -1; both reach the default
                        // branch and leave LARGE.
                        String resolution = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getString("thumb_resolution", "3");
                        ImageSize size = ImageSize.LARGE;
                        if (resolution != null) {
                            switch (resolution) {
                                case "0": resolutionIndex = 0; break;
                                case "1": resolutionIndex = 1; break;
                                case "2": resolutionIndex = 2; break;
                                case "3": break;
                                default: resolutionIndex = -1; break;
                            }
                            switch (resolutionIndex) {
                                case 0: size = ImageSize.THUMBNAIL; break;
                                case 1: size = ImageSize.SMALL; break;
                                case 2: size = ImageSize.MEDIUM; break;
                                default: break;
                            }
                        }
                        int finalHeight = size.height;
                        int finalWidth = size.width;
                        // Scaling runs only when the image exceeds the target in either dimension,
                        // so smaller images keep their size. thumb_filtering "1" passes true,
                        // true; "2" passes false, false; any other value passes true, false.
                        if ((decodeByteArray.getWidth() > finalWidth || decodeByteArray.getHeight() > finalHeight) && !decodeByteArray.isRecycled()) {
                            String qualityScaling = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getString("thumb_filtering", "1");
                            decodeByteArray = BitmapJniWrapper.resizeAndCropSafe(decodeByteArray, finalWidth, finalHeight, !qualityScaling.equals("2"), qualityScaling.equals("1"));
                        }
                        try {
                            // thumb_persistent_storage (default true) chooses between the cover
                            // file and the cached cover file, both derived from the comic file's
                            // absolute path. coverPage is set to -2 alongside it.
                            boolean absolutePath = KuroReaderApp.getInstance().prefs.getBooleanPreference("thumb_persistent_storage", true);
                            String format = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getString("thumb_format", "1");
                            // JPEG is used only for thumb_format "1", at thumb_quality (default
                            // 90); any other value writes PNG at 100.
                            boolean useJpeg = format != null && format.equals("1");
                            int quality = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getInt("thumb_quality", 90);
                            if (absolutePath) {
                                csf.comicData.cover = Utils.getCoverFile(csf.comicData.getFile().getAbsolutePath()).getAbsolutePath();
                            }
                            else {
                                csf.comicData.cover = Utils.getCachedCoverFile(csf.comicData.getFile().getAbsolutePath()).getAbsolutePath();
                            }
                            csf.comicData.coverPage = -2;
                            if (decodeByteArray != null && !decodeByteArray.isRecycled()) {
                                // The stream is closed in finally even if compress or flush
                                // throws, and the IOException then reaches the catch below.
                                FileOutputStream fileOutputStream = new FileOutputStream(csf.comicData.cover);
                                try {
                                if (useJpeg) {
                                    decodeByteArray.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                                }
                                else {
                                    decodeByteArray.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                }
                                fileOutputStream.flush();
                                } finally {
                                    fileOutputStream.close();
                                }
                                decodeByteArray.recycle();
                            }
                            // The new cover path and coverPage are saved to the database and the
                            // app's copy even when no bitmap was written above.
                            KuroReaderApp.getInstance().database.updateComic(csf.comicData);
                            KuroReaderApp.getInstance().updateComicBook(csf.comicData);
                        } catch (IOException ioException) {
                            // The cover could not be written, so loading is cleared and the
                            // refresh below is not reached.
                            ioException.printStackTrace();
                            decodeByteArray.recycle();
                            csf.setLoading(false);
                            csf.showError(R.string.error_image_crop, R.string.error_image_not_loaded, null);
                            return;
                        }
                        decodeByteArray.recycle();
                        csf.setLoading(false);
                        // Returns and exceptions inside this block still reach the finally, so dismiss()
                        // runs on every path from here on.
                        try {
                            // Each fragment in the activity's support fragment manager that can
                            // show this comic is refreshed by its own method.
                            app.dialogs.MessageDialog.show(csf.getContext(), R.drawable.ic_done, R.string.comic_info_cover_edit_generating_success, R.string.changes_in_next_start);
                            FragmentManager supportFragmentManager = csf.getActivity().getSupportFragmentManager();
                            if (supportFragmentManager.getFragments().size() == 0) {
                                return;
                            }
                            for (androidx.fragment.app.Fragment fragment : supportFragmentManager.getFragments()) {
                                if (fragment instanceof ComicCategoryExpandedFragment) {
                                    final ComicGridAdapter adapter2 = ((ComicCategoryExpandedFragment) fragment).adapter;
                                    // Found by indexOf, so the match depends on ComicBookData
                                    // equality. The grid entry is updated in place from the edited
                                    // data before the change is announced.
                                    int indexOf = adapter2.comics.indexOf(csf.comicData);
                                    ComicBookData comicAt = adapter2.getComic(indexOf);
                                    if (comicAt != null) {
                                        comicAt.updateFrom(csf.comicData);
                                    }
                                    adapter2.notifyItemChanged(indexOf);
                                } else if (fragment instanceof ComicFolderFragment) {
                                    final ComicListAdapter2 adapter3 = ((ComicFolderFragment) fragment).comicAdapter;
                                    // The formula puts pending entries at the end of items: items
                                    // size minus pending size plus the index, for example 10 - 4 +
                                    // 1 = 7. Errors from the notification are ignored.
                                    int indexOf2 = adapter3.pending.indexOf(csf.comicData);
                                    if (indexOf2 != -1) {
                                        try {
                                            adapter3.notifyItemChanged(adapter3.items.size() - adapter3.pending.size() + indexOf2);
                                        } catch (Exception ex) {
                                        }
                                    }
                                } else if (fragment instanceof LibraryFlexFragment) {
                                    ((LibraryFlexFragment) fragment).refreshComic(csf.comicData);
                                } else if (fragment instanceof ComicInfoFragment) {
                                    ((ComicInfoFragment) fragment).loadCover();
                                }
                            }
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        } finally {
                            csf.dismiss();
                        }
                        return;
                    }
                    else {
                        csf.showError(R.string.error_image_crop, R.string.error_image_not_loaded, null);
                        return;
                    }
                }
                else {
                    csf.showError(R.string.error_image_crop, R.string.error_image_not_loaded, null);
                    return;
                }
            default:
                try {
                	// Default: target must be a ComicItemViewHolder2, and TaskRunnable 27 is
                	// posted on its progress bar. Any exception, including a wrong target type, is
                	// swallowed.
                	ComicItemViewHolder2 citem2 = (ComicItemViewHolder2)this.target;
                	citem2.progressBar.post( new TaskRunnable(27,this) );
                } catch (Exception e2) {}
                return;
        }
    }

	/**
	 * Builds a kind 4 task for the fragment with data "", which case 4 overwrites only when the
	 * comic has tags.
	 */
	public ReaderTask(ComicInfoFragment cif) {
		kind = 4;
		target = cif;
        data = "";
	}
}
