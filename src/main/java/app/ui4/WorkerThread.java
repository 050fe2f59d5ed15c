/*
 * Runs one of several background jobs on its own thread, chosen by kind, each of which casts the
 * shared target to the one type that job expects. Two of the jobs are queue consumers for list
 * adapters. Each waits on the adapter's queue monitor, takes (view holder, position) pairs, and
 * looks the item up first in a snapshot of recent books and then in the library database. It then
 * posts the result to the adapter's main-thread handler. The other jobs load an archive for the
 * editor, export a ZIP, grow a region-decoder pool, list cloud backups, apply bulk status,
 * favorite or delete changes, scan cache files, or tick a clock, and each hands its UI work back
 * through runOnUiThread, a Handler or View.post.
 */
package app.ui4;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.widget.CheckBox;

import app.runnables.IntRunnable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.FileListAdapter;
import app.adapter.ThumbnailUpdate;
import app.archive.BaseArchive;
import app.archive.MinizipException;
import app.archive.RarException;
import app.archive.SevenZipException;
import app.broadcast.LocalBroadcaster;
import app.sync.ComicRecord;
import app.comic.browser.BadgeUpdateTask;
import app.comic.browser.ComicListAdapter;
import app.comic.browser.ComicViewHolder;
import app.parser.ComicParserFactory;
import app.comicinfo2.ComicInfo;
import app.util.ConnectionFactory;
import app.cover.UiRunnable;
import app.util.PrivateKeyInfoUtil;
import app.database.LibraryDatabase;
import app.dialogs.DeleteCacheDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FavoriteSelectionDialog;
import app.dialogs.SetStatusDialog;
import app.dialogs.TableOfContentsDialog;
import app.util.ErrorMapper;
import app.files.FileManager;
import app.folder.FileHeader;
import app.library.AppStateHolder;
import app.library2.LibraryUpdate;
import app.offline.OfflineFile;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;
import app.reader.ui2.BookListUpdater;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.HistoryFragment;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.ListUpdateTask;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.ActionModeRefreshTask;
import app.reader.ui2.SelectionUpdateTask;
import app.reader.ui3.AlertDialogFragment;
import sync.CloudSyncReceiver;
import app.tasks.TaskRunnable;
import app.thumbnail.ThumbnailConfigBuilder;
import app.ui2.DialogResultListener;
import app.ui.holder.FileItemViewHolder;
import app.util.PathUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.subscaleview.decoder.SkiaPooledImageRegionDecoder;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipOutputStream;

/**
 * Thread subclass whose job is fixed at construction; run() casts target according to kind, so a
 * kind paired with the wrong target type fails with a ClassCastException on this thread.
 */
public final class WorkerThread extends Thread {
    /**
     * Values 0 to 13 select a dedicated branch in run(); any other value falls through to the
     * comic-list queue consumer at the end of run().
     */
    public final int kind;
    /**
     * Object the selected job reads and mutates; the same object is also touched from the UI
     * thread through the runnables posted back to it.
     */
    public final Object target;

    public WorkerThread(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Consumer loop for the file-list adapter's loadQueue; it ends when the thread is interrupted,
     * either between items or while blocked in wait().
     */
    private final void drainQueue() {
        try {
            queueLoop:
            while (!Thread.interrupted()) {
                // Stays null when the queue was empty, so after wait() returns the loop only
                // re-checks, and a wakeup with nothing queued does no work.
                Pair	task = null;
                // The lock is held only for the empty check and the pop, so producers adding to
                // loadQueue are not blocked during the slower recent-list and database lookups
                // below.
                synchronized (((FileListAdapter) this.target).loadQueue) {
                    // wait() releases the monitor and sleeps until a producer notifies on this
                    // same queue object or the thread is interrupted, which throws
                    // InterruptedException.
                    if (((FileListAdapter) this.target).loadQueue.isEmpty()) {
                        ((FileListAdapter) this.target).loadQueue.wait();
                    } else {
                        task = (Pair) ((FileListAdapter) this.target).loadQueue.pop();
                    }
                }
                if (task != null) {
                    FileItemViewHolder	viewHolder = (FileItemViewHolder) task.first;
                    // Holders marked selected or with no root view are dropped without a lookup.
                    if (!viewHolder.selected && viewHolder.rootView != null) {
                        FileItemViewHolder	viewHolder2;
                        int	position;
                        viewHolder2 = (FileItemViewHolder) task.first;
                        position = ((Integer) task.second).intValue();
                        FileHeader head = ((FileListAdapter) this.target).items.get(position);

						// The locator is compared both to filepath alone and to filepath + "/" +
						// FILENAME, so an entry with filepath "/sdcard/Comics" and FILENAME
						// "a.cbz" matches a locator of either "/sdcard/Comics" or
						// "/sdcard/Comics/a.cbz".
						String fullFilePath = head.toLocator();
						KuroReaderApp app = KuroReaderApp.getInstance();
						app.ensureLoaded();
						// ArrayList.clone gives a shallow snapshot, so iterating here does not
						// walk the shared recentBooks list while other code changes it.
						ArrayList<ComicBookData> recentBooks = (ArrayList<ComicBookData>) app.recentBooks.clone();
						Iterator<ComicBookData> it = recentBooks.iterator();
						while (it.hasNext()) {
							ComicBookData comic = it.next();
							if (comic.filepath.equals(fullFilePath) || (comic.filepath+"/"+comic.FILENAME).equals(fullFilePath)) {
								int thumb_id = ConnectionFactory.resolveEntry(comic);
								((FileListAdapter) this.target).mainHandler.post(new ThumbnailUpdate(this, viewHolder2, position, thumb_id, 0));
								// The first recent-book match wins; the labeled continue skips the
								// database fallback for this item. The last constructor argument
								// is 0 for a recent-list hit and 1 for a database hit.
								continue queueLoop;
							}
						}

                        // The fallback looks the comic up by head.path rather than by the locator;
                        // when nothing is found no update is posted and the holder keeps what it
                        // shows.
                        ComicBookData bd = KuroReaderApp.getInstance().database.getComicByPath(head.path);
                        if (bd != null) {
                            int thumb_id = ConnectionFactory.resolveEntry(bd);
                            ((FileListAdapter) this.target).mainHandler.post(new ThumbnailUpdate(this, viewHolder2, position, thumb_id, 1));
                        }
                    }
                }
                // Thread.interrupted() also clears the interrupt flag, so an interrupt seen here
                // ends the loop exactly once.
                if (Thread.interrupted()) {
                    return;
                }
            }
            return;
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Adds decoders to the pool one per pass until a limit check fails or the pool is gone; each
     * pass re-reads the pool size, so decoders added by initialiseDecoder count toward the next
     * check.
     */
    private final void startDecoders() {
        while (true) {
			int size;
			AppStateHolder pool = ((SkiaPooledImageRegionDecoder) this.target).decoderPool;
			// A null pool means the decoder set has been torn down, so no more decoders are
			// started.
			if (pool == null) {
				return;
			}
			synchronized (pool) {
				// The size is read under the pool's own monitor, the same lock the pool object is
				// synchronized on elsewhere in this method.
				size = ((ConcurrentHashMap) pool.data).size();
			}
            // The estimate uses the current count, not count + 1. For example, 2 decoders on a
            // 12,000,000-byte file give 24,000,000, which exceeds the 20971520-byte limit, so a
            // third is refused.
            long estimatedSize = size * ((SkiaPooledImageRegionDecoder) this.target).fileLength;
            // Limits are applied in order: at most 4 decoders, then the memory estimate, then the
            // CPU core count, then the system low-memory flag.
            boolean canBeAdded = size < 4;

            if (!canBeAdded) {
				SkiaPooledImageRegionDecoder.debug("No additional decoders allowed, reached hard limit (4)");
			} else {
				if (estimatedSize > 20971520) {
					canBeAdded = false;
					SkiaPooledImageRegionDecoder.debug("No additional encoders allowed, reached hard memory limit (20Mb)");
				} else if (size >= Runtime.getRuntime().availableProcessors()) {
					canBeAdded = false;
					SkiaPooledImageRegionDecoder.debug("No additional encoders allowed, limited by CPU cores (" + Runtime.getRuntime().availableProcessors() + ")");
				} else {
					boolean lowMem;
					ActivityManager am = (ActivityManager) ((SkiaPooledImageRegionDecoder) this.target).context.getSystemService(Context.ACTIVITY_SERVICE);
					if (am != null) {
						ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
						am.getMemoryInfo(memInfo);
						lowMem = memInfo.lowMemory;
					} else {
						// With no ActivityManager available the code assumes low memory and
						// refuses to add a decoder.
						lowMem = true;
					}
					if (lowMem) {
						canBeAdded = false;
						SkiaPooledImageRegionDecoder.debug("No additional encoders allowed, memory is low");
					} else {
						canBeAdded = true;
						// The MB figure is integer division, so 24,000,000 bytes is logged as
						// 22Mb.
						SkiaPooledImageRegionDecoder.debug("Additional decoder allowed, current count is " + size + ", estimated native memory " + (estimatedSize / 1048576) + "Mb");
					}
				}
			}

            if (!canBeAdded) {
                return;
            }
            try {
                // The pool is checked again because it can be cleared between the limit checks and
                // this point.
                if (((SkiaPooledImageRegionDecoder) this.target).decoderPool != null) {
                    long start = System.currentTimeMillis();
                    SkiaPooledImageRegionDecoder.debug("Starting decoder");
                    ((SkiaPooledImageRegionDecoder) this.target).initialiseDecoder();
                    SkiaPooledImageRegionDecoder.debug("Started decoder, took " + (System.currentTimeMillis() - start) + "ms");
                }
            } catch (Exception e) {
                // A failed start is only logged; the loop then returns to the size and limit
                // checks for another pass.
                SkiaPooledImageRegionDecoder.debug("Failed to start decoder: " + e.getMessage());
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Editor load: it opens the archive, fills metadata if absent, builds a thumbnail
            // loader, then posts TaskRunnable 6 to the main looper; any exception instead shows a
            // non-cancelable error dialog.
            case 0:
                ComicEditorNewActivity activity = (ComicEditorNewActivity) this.target;
                try {
                    activity.comicArchive = ComicParserFactory.create(activity, activity.fileHeader);
                    activity.comicArchive.startLoading(null);
                    // Existing metadata is kept. With no ComicInfo stream an empty ComicInfo is
                    // created, and a read or parse failure leaves the metadata null.
                    if (activity.comicMetadata == null) {
                        try {
                            InputStream istream = activity.comicArchive.readComicInfoStream();
                            if (istream != null) {
                                String comicInfo;
                                try {
                                    comicInfo = Utils.getStringFromStream(istream);
                                } finally {
                                    istream.close();
                                }
                                if (comicInfo != null) {
                                    activity.comicMetadata = ComicInfo.parseOrEmpty(comicInfo);
                                }
                            } else {
                                activity.comicMetadata = new ComicInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (activity.comicMetadata != null) {
                        // The page count always comes from the archive, overriding any value
                        // parsed from ComicInfo.
                        activity.comicMetadata.pageCount = activity.comicArchive.getPageCount();
                    }
                    // Thumbnails are 80dp wide and 1.5 times as tall; at a density of 2 that gives
                    // 160 by 240 pixels.
                    int thumbWidth = Utils.dpToPixelsFor(activity, 80);
                    int thumbHeight = (int) (((double) thumbWidth) * 1.5d);
                    ThumbnailConfigBuilder thumbBuilder = ThumbnailConfigBuilder.withSource(activity.comicArchive);
                    thumbBuilder.maxRequests = 1;
                    thumbBuilder.width = thumbWidth;
                    thumbBuilder.height = thumbHeight;
                    // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops
                    // alpha, halving thumbnail memory.
                    thumbBuilder.config = Bitmap.Config.RGB_565;
                    activity.imageLoader = thumbBuilder.build();
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(6, this));
                    return;
                } catch (Exception e) {
					String errorStr = null;
                    // The error text is chosen in order: a mapped string resource first, then a
                    // prefixed archive-library message; any other exception leaves the message
                    // null, so the dialog shows only its title.
                    int errorId = new ActionDispatcher(18, e).errorMessageToResId();
                    if (errorId != -1) {
                        errorStr = activity.getString(errorId);
                    } else 	if (e instanceof MinizipException) {
						errorStr = "Zip Error: ".concat(((MinizipException) e).getMessage());
					} else 	if (e instanceof SevenZipException) {
						errorStr = "7z Error: ".concat(((SevenZipException) e).getMessage());
					} else 	if (e instanceof RarException) {
						errorStr = "Rar Error: ".concat(((RarException) e).getMessage());
					}
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
                    // With no cancel button and cancelable off, the dialog can only be closed
                    // through its callback.
                    alertDialog.callback = new BookSelection(25, this);
					alertDialog.titleRes = R.string.error_opening_file;
                    alertDialog.message = errorStr;
                    alertDialog.showCancel = false;
                    alertDialog.cancelable = false;
                    alertDialog.show(activity.getSupportFragmentManager(), "errorDialog");
                    return;
                }
            // ZIP export: the output goes to a SAF Uri when one is set, otherwise to
            // folder/fileTitle. The job writes pages and then ComicInfo, and reports success,
            // failure or cancellation through the ComicEditorUiUpdater callback.
            case 1:
                FileManager manager = (FileManager) this.target;
                Context context = (Context) manager.providers;
                String fileTitle = (String) manager.fileName;
                FileHeader folder = (FileHeader) manager.path;
                Uri uri = (Uri) manager.currentPath;
                ZipOutputStream zipOut = null;
                try {
                    boolean saveToFolder = false;
                    OutputStream outputStream = null;
                    // The folder path is used only when both folder and fileTitle are set and no
                    // Uri is given.
                    if (!(folder == null || fileTitle == null) && uri == null) {
                        saveToFolder = true;
                        outputStream = FileManager.createOutputFile(manager);
                    }
                    // A Uri takes precedence; if it cannot be opened, the RuntimeException thrown
                    // below reaches the outer catch, which reports its message.
                    if (uri != null) {
                        try {
							outputStream =	context.getContentResolver().openOutputStream(uri);
							saveToFolder = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException("Could not start new SAF file. Error: " + e.getMessage());
                        }
                    }
                    // A null stream, from either destination, is reported as a storage write error
                    // and the export ends.
                    if (outputStream == null) {
                        ComicEditorUiUpdater sw = (ComicEditorUiUpdater) manager.callback;
                        if (sw != null) {
							sw.showCount(R.string.error_storage_write);
                        }
                        return;
                    }
                    ZipOutputStream zipOut2;
                    try {
						zipOut2 = new ZipOutputStream(new BufferedOutputStream(outputStream));
						zipOut2.setComment("Generated with ComicReader Pro for android");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(ErrorMapper.appendMessage(e, new StringBuilder("Could not start ZIP file. Error: ")));
                    }
                    try {
                        ComicEditorUiUpdater sw2 = (ComicEditorUiUpdater) manager.callback;
                        if (sw2 != null) {
							// totalBytes is the source archive size, giving the callback a total
							// to measure write progress against.
							sw2.totalBytes = ((BaseArchive) manager.context).fileSize;
                        }
                        // Pages go first and ComicInfo second. close() then flushes the buffer and
                        // writes the ZIP central directory, which must happen before the file is
                        // reported or deleted.
                        FileManager.writePages(manager, zipOut2);
                        FileManager.writeComicInfo(manager, zipOut2);
                        try {
                            zipOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On cancel the partial output is removed. In the SAF case, a Uri whose
                        // queried mime type is the directory type is left alone, and IOException
                        // from the query or delete is ignored.
                        if (manager.cancelled) {
                            if (saveToFolder) {
                                new File(folder.path, fileTitle).delete();
                            } else {
                                try {
                                    if (!"vnd.android.document/directory".equals(PrivateKeyInfoUtil.queryString(context, uri, "mime_type"))) {
										DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                                    }
                                } catch (IOException e) {
                                }
                            }
                        } else {
                            ComicEditorUiUpdater sw3 = (ComicEditorUiUpdater) manager.callback;
                            if (sw3 != null) {
                                // saveToFolder decides whether success is reported as a file path
                                // or as the Uri.
                                if (saveToFolder) {
									sw3.processPath(folder.path + "/" + fileTitle);
                                } else {
									sw3.processUri(uri);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Inner failures close the ZIP stream so the output is released before the
                        // message is shown.
                        zipOut = zipOut2;
                        if (zipOut != null) {
                            try {
                                zipOut.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                        ComicEditorUiUpdater sw4 = (ComicEditorUiUpdater) manager.callback;
                        if (sw4 != null) {
                            sw4.showTip(e.getMessage());
                        }
                        e.printStackTrace();
                        return;
                    }
                } catch (Exception e) {
                    ComicEditorUiUpdater sw5 = (ComicEditorUiUpdater) manager.callback;
                    if (sw5 != null) {
                        sw5.showTip(e.getMessage());
                    }
                    e.printStackTrace();
                    return;
                }
                return;
			case 2:
				drainQueue();
				return;
			case 3:
				// The fragment must still be attached when this runs, since the follow-up task is
				// posted through getActivity().
				super.run();
				((HistoryFragment)this.target).getActivity().runOnUiThread(new TaskRunnable(15, this));
				return;
			case 4:
				// The table of contents is read on this thread, and updateChapterName is also
				// called from here, not on the UI thread.
				NewReaderFragment readerFragment = (NewReaderFragment) this.target;
				if (readerFragment.archive != null) {
					readerFragment.chapterList = readerFragment.archive.getToc();
					readerFragment.updateChapterName();
				}
				return;
			case 5:
				startDecoders();
				return;
			case 6:
				// Cloud listing: it shows the overlay and sets status 4 before listing. On failure
				// it hides the overlay and sets status 2.
				CloudSyncReceiver cloudSyncReceiver = (CloudSyncReceiver) this.target;
				ArrayList<ComicRecord> comicEntries = new ArrayList<ComicRecord>();
				try {
					cloudSyncReceiver.refreshOverlay(true);
					cloudSyncReceiver.setStatus(4);
					comicEntries = cloudSyncReceiver.client.listBackups();
				} catch (Exception e) {
					e.printStackTrace();
					cloudSyncReceiver.refreshOverlay(false);
					cloudSyncReceiver.setStatus(2);
				} finally {
					// performSync always runs, receiving the empty list created above when listing
					// failed.
					CloudSyncReceiver.performSync(cloudSyncReceiver, comicEntries);
				}
				return;
			case 7:
		        // Applies the checked status option to every selected comic, saves it to the
		        // database and the in-memory copy, and posts progress after each comic.
		        SetStatusDialog dialog = (SetStatusDialog) this.target;
		        int currentClicked = dialog.statusOptions.getCheckedRadioButtonId();
		        int statusCount = dialog.comics.size();
		        for (int c = 0; c != statusCount; ++c) {
					ComicBookData actualComic = (ComicBookData) dialog.comics.get(c);
					if (currentClicked == R.id.set_status_new) {
						// Times are stored in whole seconds since the epoch. "New" resets both
						// page counters to 0.
						actualComic.addDate = System.currentTimeMillis()/1000;
						actualComic.lastRead = System.currentTimeMillis()/1000;
						actualComic.savedPage = 0;
						actualComic.maxPage = 0;
					} else 	if (currentClicked == R.id.set_status_reading) {
						actualComic.lastRead = System.currentTimeMillis()/1000;
						// "Reading" keeps the saved page but raises it to at least 1, and sets
						// maxPage to match: savedPage 0 becomes 1 with maxPage 1, and savedPage 37
						// keeps 37 with maxPage 37.
						actualComic.savedPage = Math.max(1, actualComic.savedPage);
						actualComic.maxPage = actualComic.savedPage;
					} else 	if (currentClicked == R.id.set_status_finished) {
						actualComic.lastRead = System.currentTimeMillis()/1000;
						actualComic.savedPage = Math.max(1, actualComic.savedPage);
						// "Finished" marks every page as reached by setting maxPage to the comic's
						// page count.
						actualComic.maxPage = actualComic.numPages;
					}
					// If none of the three options is checked, the comic's existing values are
					// written back unchanged.
					KuroReaderApp.getInstance().database.updateComicProgress(actualComic.id, actualComic.lastRead, actualComic.addDate, actualComic.savedPage, actualComic.maxPage);
					KuroReaderApp.getInstance().updateComicBook(actualComic);

					// Progress runs from 2 after the first comic to the comic count plus 1 after
					// the last.
					int progress = c + 2;
					FragmentActivity statusActivity = dialog.getActivity();
					if (statusActivity != null) {
						statusActivity.runOnUiThread(new IntRunnable(progress, 10, dialog));
					}
				}
				try {
					// The library refresh broadcast is sent before the dialog is dismissed; an
					// exception from either is only printed.
					Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
					intent.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
					LocalBroadcaster.getInstance(dialog.getActivity()).sendBroadcast(intent);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 8:
		        // Sets or clears the favorite flag on each selected comic, stamps lastRead with
		        // the current time in seconds, and saves each change.
		        FavoriteSelectionDialog favoriteDialog = (FavoriteSelectionDialog) this.target;
		        int favIndex = 0;
		        while (favIndex < favoriteDialog.comics.size()) {
					ComicBookData actualComic = (ComicBookData) favoriteDialog.comics.get(favIndex++);
					final int progress;
					// favIndex is already incremented here, so progress reads 1 for the first
					// comic, and it is posted before that comic is saved.
					if (favoriteDialog.fragmentManager != null) {
						progress = favIndex;
						favoriteDialog.fragmentManager.runOnUiThread(new IntRunnable(progress, 11, favoriteDialog));
					}
					if (favoriteDialog.deleteAction) {
						actualComic.favorite = false;
					} else {
						actualComic.favorite = true;
					}
					actualComic.lastRead = System.currentTimeMillis()/1000;
					KuroReaderApp.getInstance().database.updateComicFavorite(actualComic);
					KuroReaderApp.getInstance().updateComicBook(actualComic);
		        }
				// Only removals refresh the visible category, folder and library fragments.
				if (favoriteDialog.deleteAction) {
	                FragmentActivity  folderActivity = favoriteDialog.fragmentManager;
				    if (folderActivity != null) {
						List<Fragment> fragmentList = folderActivity.getSupportFragmentManager().getFragments();
						for (Fragment fragment: fragmentList) {
							if (fragment instanceof ComicCategoryExpandedFragment) {
								ComicCategoryExpandedFragment catFragment = (ComicCategoryExpandedFragment)fragment;
							    favoriteDialog.fragmentManager.runOnUiThread(new BookListUpdater(catFragment, 5));
							} else if (fragment instanceof ComicFolderFragment) {
								ComicFolderFragment folderFragment = (ComicFolderFragment)fragment;
							    favoriteDialog.fragmentManager.runOnUiThread(new SelectionUpdateTask(folderFragment, 5));
							} else 	if (fragment instanceof LibraryFlexFragment) {
								LibraryFlexFragment libFragment = (LibraryFlexFragment)fragment;
							    favoriteDialog.fragmentManager.runOnUiThread(new ActionModeRefreshTask(libFragment, 6));
							}
					    }
				    }
				}
				favoriteDialog.dismiss();
				return;
			case 9:
				// Collects absolute paths of files under the offline cache directories that exist,
				// plus offline-download records whose file still exists, and hands the set to the
				// dialog on the UI thread.
				DeleteCacheDialog cacheDialog = (DeleteCacheDialog) this.target;
				ArrayList<String> tempDirList = Utils.getOfflineCacheDirs();
				HashSet<String> foundPaths = new HashSet<String>();
				for (String temp: tempDirList) {
					File file = new File(temp);
					if (file.exists()) {
						ArrayList<File> testFiles = cacheDialog.listFilesRecursively(file);
						for (File cacheFile: testFiles) {
							try {
								foundPaths.add(cacheFile.getAbsolutePath());
								cacheFile.length();
							} catch (Exception ex) {

							}
						}
					}
				}
				ArrayList<OfflineFile> downloads = KuroReaderApp.getInstance().database.getAllOfflineFiles();
				for (OfflineFile offlineFile: downloads) {
					// Using a HashSet means a download already found in the cache directories is
					// not added twice; a record is added only when its path is a regular file.
					if (!foundPaths.contains(offlineFile.path)) {
						File file = new File(offlineFile.path);
						if (file.isFile()) {
							file.length();
							foundPaths.add(offlineFile.path);
						}
					}
				}
				cacheDialog.getActivity().runOnUiThread(new ListUpdateTask(this, 10, foundPaths));

				return;
			case 10:
				// Deletes the selected comics one at a time. It removes each from the library and
				// database, can exclude it from indexing, can delete the original file, and always
				// deletes the cover. It then notifies the visible fragments with the deleted list.
				DeleteComicsDialog deleteDialog = (DeleteComicsDialog) this.target;
		        FragmentActivity hostActivity = deleteDialog.getActivity();
			    if (hostActivity != null) {
					// Both checkbox states are read once, before the loop starts.
					boolean preventIndexation = ((CheckBox)deleteDialog.rootView.findViewById(R.id.prevent_indexation)).isChecked();
					boolean deleteOriginal = ((CheckBox)deleteDialog.rootView.findViewById(R.id.delete_real_file)).isChecked();
					int deleteCount = deleteDialog.comics.size();
					ArrayList<ComicBookData> deletedComics = new ArrayList<ComicBookData>();
					int deleteIndex = 0;
					while (true) {
						// spins while a permission request is pending
						if (deleteDialog.awaitingPermission) {
							continue;
						}
						// Cancelling stops the loop early; comics already handled are still sent
						// to the fragments below.
						if (deleteDialog.cancelRequested || deleteIndex == deleteCount) {
							break;
						}
						ComicBookData actualComic = (ComicBookData) deleteDialog.comics.get(deleteIndex);
						KuroReaderApp app = KuroReaderApp.getInstance();
						app.ensureLoaded();
						// deleteIndex does not advance while a permission request is pending, so
						// the same comic can come round again. The identity check against the last
						// deleted comic keeps it from being removed from the library and database
						// twice.
						if (deletedComics.isEmpty() || deletedComics.get(deletedComics.size() - 1) != actualComic) {
						app.comicBooks.remove(actualComic);

						deleteDialog.runningActionTitle.post(new ListUpdateTask(deleteDialog, 11, actualComic));

						KuroReaderApp.getInstance().database.deleteComic(actualComic.id, actualComic.filepath + "/" + actualComic.FILENAME);

						deletedComics.add(actualComic);
						// The path is recorded in excluded_comics only when the original file is
						// kept and indexing prevention is checked.
						if ((!deleteOriginal) && (preventIndexation)) {
							LibraryDatabase database = KuroReaderApp.getInstance().database;
							String excludedPath = actualComic.filepath + "/" + actualComic.FILENAME;
							ContentValues values = new ContentValues();
							values.put("name", excludedPath);
							((SQLiteDatabase) database.mainWriteDb).insert("excluded_comics", "null", values);
						}
						}
						if (deleteOriginal) {
							// For fileSource 0 the file is deleted directly when writable,
							// otherwise through a DocumentFile. Source 5 always goes through a
							// DocumentFile, and any other source keeps its original file.
							if (actualComic.fileSource == 0) {
								if (actualComic.getFile().canWrite()) {
									try {
										actualComic.getFile().delete();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									try {
										// No DocumentFile is looked up while a permission request
										// is pending.
										if (!deleteDialog.awaitingPermission) {
											DocumentFile currentDocFile = DeleteComicsDialog.getDocumentFile(deleteDialog, actualComic.getFile().getAbsolutePath(), deleteDialog.getContext());
											if ((currentDocFile != null) && (currentDocFile.exists())) {
												currentDocFile.delete();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										KuroReaderApp.getInstance().broadcastError("DeleteComicsDialog -> delete() : " + e.getMessage());
									}
								}
							} else 	if (actualComic.fileSource == 5) {
								if (!deleteDialog.awaitingPermission) {
									DocumentFile currentDocFile = DeleteComicsDialog.getDocumentFile(deleteDialog, actualComic.getFile().getAbsolutePath(), deleteDialog.getContext());
									if ((currentDocFile != null) && (currentDocFile.exists())) {
										currentDocFile.delete();
									}
								}
							}
						}
						// The cover image is deleted whether or not the original file is.
						if (new File(actualComic.cover).exists()) {
							new File(actualComic.cover).delete();
						}
						if (!deleteDialog.awaitingPermission) {
							deleteIndex++;
						}

						// Progress is the next index plus 1, so after the first comic it reads 2.
						int progress = deleteIndex + 1;
						FragmentActivity deleteActivity = deleteDialog.getActivity();
						if (deleteActivity != null) {
							deleteActivity.runOnUiThread(new IntRunnable(progress, 13, deleteDialog));
						}
					}
					// Each fragment type receives the deleted list through its own task class and
					// thread handoff.
					List<Fragment> fragmentList = hostActivity.getSupportFragmentManager().getFragments();
					for (Fragment fragment: fragmentList) {
						if (fragment instanceof ComicCategoryExpandedFragment) {
							ComicCategoryExpandedFragment catFragment = (ComicCategoryExpandedFragment)fragment;
						    if (catFragment.activity != null) {
								catFragment.activity.runOnUiThread(new app.reader.TaskRunnable(catFragment, 29, deletedComics));
						    }
						} else if (fragment instanceof ComicFolderFragment) {
							ComicFolderFragment folderFragment = (ComicFolderFragment)fragment;
							folderFragment.handler.post(new ListUpdateTask(folderFragment, 1, deletedComics));
						} else 	if (fragment instanceof LibraryFlexFragment) {
							LibraryFlexFragment libFragment = (LibraryFlexFragment)fragment;
						    if (libFragment.activity != null) {
								libFragment.activity.runOnUiThread(new ListUpdateTask(libFragment, 9, deletedComics));
						    }
						} else 	if (fragment instanceof HistoryFragment) {
							HistoryFragment historyFragment = (HistoryFragment)fragment;
		                    deleteDialog.getActivity().runOnUiThread(new TaskRunnable(23, historyFragment));
						}
					}
					deleteDialog.dismiss();

					// progressTracker is notified after the dialog is dismissed.
					if (deleteDialog.progressTracker != null) {
						deleteDialog.progressTracker.onResult();
					}
			    } else {
					// Without a host activity nothing is deleted; the dialog is only dismissed.
					deleteDialog.dismiss();
			    }
				return;
			case 11:
				TableOfContentsDialog tocDialog = (TableOfContentsDialog) this.target;
				// With no comic entry the table of contents is neither read nor loaded.
				if (tocDialog.comicEntry != null) {
					tocDialog.tocData = tocDialog.comicEntry.getToc();
					tocDialog.loadContents();
				}
				return;
			case 12:
				((PoolThumbnailRequest) this.target).loadBitmap();
				return;
			case 13:
				MiniStatusBarView thiz = (MiniStatusBarView) this.target;
				// clockRunning is re-read every 500 ms, so clearing it stops the ticks within
				// about half a second; each tick posts the current Calendar to the clock view.
				while (thiz.clockRunning) {
					SystemClock.sleep(500L);
					Calendar newCal = Calendar.getInstance();
					thiz.clockText.post(new UiRunnable(this, 19, newCal));
				}
				return;
            // Unlisted kinds fall through to the comic-list consumer below.
            default:
                break;
		}

        // Consumer loop for the ComicListAdapter pendingQueue, using the same wait-and-pop scheme
        // as drainQueue. It posts a badge update from a recent-book or database match, or
        // IntRunnable 15 when neither source has the comic.
        try {
            while (!Thread.interrupted()) {
    			Pair	task = null;
                synchronized (((ComicListAdapter) this.target).pendingQueue) {
                    if (((ComicListAdapter) this.target).pendingQueue.isEmpty()) {
                        ((ComicListAdapter) this.target).pendingQueue.wait();
                    } else {
                        task = (Pair) ((ComicListAdapter) this.target).pendingQueue.pop();
                    }
                }
                if (task != null) {
    				ComicViewHolder	viewHolder = (ComicViewHolder) task.first;
    				// Holders without a checkableLayout are skipped.
    				if (viewHolder.checkableLayout != null) {
    					ComicViewHolder	viewHolder2;
    					FileHeader	item;
    					int	position;
    					viewHolder2 = (ComicViewHolder) task.first;
    					position = ((Integer) task.second).intValue();
    					// The position is reused unchanged as the index into the adapter's items.
    					item = (FileHeader) ((ComicListAdapter) this.target).items.get(((Integer) task.second).intValue());
    					if (!(viewHolder2 == null || item == null)) {
    					    String fullFilePath = item.toLocator();
    					    boolean sync = false;
    					    KuroReaderApp app = KuroReaderApp.getInstance();
    					    app.ensureLoaded();
    					    ArrayList<ComicBookData> recentBooks = (ArrayList<ComicBookData>) app.recentBooks.clone();
    					    Iterator<ComicBookData> it = recentBooks.iterator();
    					    while (it.hasNext()) {
    							ComicBookData comic = it.next();
    							// break, unlike the labeled continue in drainQueue, lets the code
    							// below run, and the sync flag keeps it from posting a second
    							// update.
    							if (comic.filepath.equals(fullFilePath) || (comic.filepath+"/"+comic.FILENAME).equals(fullFilePath)) {
    								sync = true;
    								((ComicListAdapter) this.target).mainHandler.post(new BadgeUpdateTask(viewHolder2, position, comic, 0));
    								break;
    							}
    						}
    					    if (!sync) {
    							// As in drainQueue, the database fallback looks up by item.path,
    							// not by the locator.
    							ComicBookData bd = KuroReaderApp.getInstance().database.getComicByPath(item.path);
    							if (bd != null) {
    								((ComicListAdapter) this.target).mainHandler.post(new BadgeUpdateTask(viewHolder2, position, bd, 1));
    								sync = true;
    							}
    					    }
    					    if (!sync) {
    						    ((ComicListAdapter) this.target).mainHandler.post(new IntRunnable(position, 15, viewHolder2));
    					    }
    					} else {
    					    // A null holder or item ends the whole consumer thread, not just this
    					    // task.
    					    return;
    					}
    				}
                }
                if (Thread.interrupted()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
