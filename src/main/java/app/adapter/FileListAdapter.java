/*
 * Shows file and folder entries from `items` as rows or grid cells, binding a name, date, size,
 * type label and icon to each one. For a non-folder entry whose extension is in a known group,
 * onBindViewHolder builds a thumbnail request on the shared `bitmapPool` loader. That request
 * carries a mode-3 ThumbnailTarget, which writes the bitmap into the row's cover only if the
 * holder still sits at the same position. Entries whose `matched` flag is false are also pushed
 * onto `loadQueue` for a low-priority worker thread that is started on demand. Attaching to a
 * RecyclerView starts the pool's executors; detaching destroys the pool, clears the queue and
 * interrupts the worker.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.action.DeleteLoginAction;
import app.folder.FileHeader;
import app.util.ErrorMapper;
import app.metadata.util.ConnectionType;
import androidx.core.util.Pair;
import app.prefs.AppSettings;
import app.reader.TouchGestureHelper;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.cover2.CoverTarget;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.FileItemViewHolder;
import app.ui4.WorkerThread;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import com.bumptech.glide.Glide;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;

public final class FileListAdapter extends PageView {
    public FileListener listener;
    public final ArrayList<FileHeader> items;
    /**
     * Built once in the constructor and shared by every row's request. Its executors are destroyed
     * on detach and recreated by ensureExecutors on the next attach.
     */
    public final ThumbnailLoader bitmapPool;
    public final FragmentActivity host;
    public final AppSettings prefs;
    public final Handler mainHandler;
    /**
     * A final true constant, so bind and recycle take their pool-loader branches.
     */
    public final boolean usePoolLoader = true;
    /**
     * Read only in onCreateViewHolder, so holders that already exist keep the layout they were
     * inflated with.
     */
    public boolean gridMode;
    /**
     * Last non-zero cover width and height measured by a mode-3 ThumbnailTarget. Both stay 0 until
     * some cover has been laid out, and serve as the size for covers not yet measured.
     */
    public int thumbWidth = 0;
    public int thumbHeight = 0;
    /**
     * Mapped through ConnectionType.fromValue on every bind; a result of 1 or 2 hides the size and
     * date.
     */
    public int viewMode = 1;
    /**
     * Guarded by its own monitor. push() puts the newest Pair at the head of the deque.
     */
    public final ArrayDeque loadQueue = new ArrayDeque();
    /**
     * Created lazily by enqueueThumbnail and started only while still in the NEW state. Detach
     * interrupts it and sets it to null, so the next enqueue builds a fresh thread.
     */
    public WorkerThread loaderThread;

    public FileListAdapter(FragmentActivity fragmentHostActivity) {
        super();
        this.host = fragmentHostActivity;
        this.prefs = new AppSettings((Context) fragmentHostActivity);
        this.items = new ArrayList();
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Thumbnails are 150 dp wide with a 2:3 aspect ratio. For example, if dpToPixelsFor
        // returns 300, the height is (int)(300 * 1.5) = 450.
        int dpThumbWidth = Utils.dpToPixelsFor(fragmentHostActivity, 150);
        int dpThumbHeight = (int) ((float) dpThumbWidth * 1.5f);
        ThumbnailConfigBuilder configBuilder = ThumbnailConfigBuilder.defaults();
        // RGB_565 stores 2 bytes per pixel with no alpha, so a 300x450 thumbnail takes 270,000
        // bytes instead of 540,000 as ARGB_8888.
        configBuilder.maxRequests = 2;
        configBuilder.maxThreads = 4;
        configBuilder.width = dpThumbWidth;
        configBuilder.height = dpThumbHeight;
        configBuilder.config = Bitmap.Config.RGB_565;
        this.bitmapPool = configBuilder.build();
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId;
        // viewType is ignored here; the layout depends only on gridMode at the moment the holder
        // is created.
        if (this.gridMode) {
            resId = R.layout.file_list_row_grid;
        } else {
            resId = R.layout.file_list_row_new;
        }
        return new FileItemViewHolder(ErrorMapper.inflate(parent, resId, parent, false));
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        final FileItemViewHolder fileHolder = (FileItemViewHolder) holder;
        final TextView dateTextView = fileHolder.dateView;
        TextView sizeTextView = fileHolder.sizeView;
        final CoverImageView coverImageView = fileHolder.coverView;
        final View rootView = fileHolder.rootView;
        final TextView extensionTextView = fileHolder.extensionView;
        final ImageView iconImageView = fileHolder.iconView;

        // Clears the previous entry's cover on a recycled holder so it is not shown while the new
        // thumbnail loads.
        coverImageView.setImageBitmap(null);
        FileHeader fileHeader = this.items.get(position);
        // Hidden entries are drawn at 60% opacity. The explicit 1.0 resets a recycled row that was
        // dimmed for an earlier entry.
        coverImageView.setAlpha(fileHeader.hidden ? 0.6f : 1.0f);

        int connectionType = ConnectionType.fromValue(this.viewMode);
        // Both start VISIBLE on every bind, so a recycled row does not keep them hidden.
        sizeTextView.setVisibility(View.VISIBLE);
        dateTextView.setVisibility(View.VISIBLE);
        if (connectionType == 1 || connectionType == 2) {
            sizeTextView.setVisibility(View.GONE);
            dateTextView.setVisibility(View.GONE);
        }

        // Cleared on every bind and set true again in onViewRecycled.
        fileHolder.selected = false;

        // The status badge and extension label are optional in the layouts, hence the null checks.
        // The extension label is shown again near the end of bind when the size is not -1.
        View statusBadge = fileHolder.statusBadge;
        if (statusBadge != null) {
            statusBadge.setVisibility(View.GONE);
        }

        if (extensionTextView != null) {
            extensionTextView.setVisibility(View.GONE);
        }

        // If folder
        if (fileHeader.folder) {
            iconImageView.setVisibility(View.VISIBLE);
            coverImageView.setCanShowProgress(false);

            // The `position` field is used as a drawable resource id, with -1 meaning none. With
            // no id, `visible` picks the plain folder icon and otherwise the lock icon is used.
            int iconResId = fileHeader.position;
            if (iconResId != -1) {
                iconImageView.setImageResource(iconResId);
            } else if (fileHeader.visible) {
                iconImageView.setImageResource(R.drawable.ic_folder_outline);
            } else {
                iconImageView.setImageResource(R.drawable.ic_folder_lock_outline);
            }

            // If not folder
        } else {
            iconImageView.setVisibility(View.GONE);

            // Pairs the holder with its adapter position at bind time and hands the pair to the
            // background queue.
            if (!fileHeader.matched) {
                this.enqueueThumbnail(new Pair(fileHolder, fileHolder.getPosition()));
            }

            String extension = fileHeader.extension;
            if (extension == null) {
                iconImageView.setImageResource(R.drawable.ic_file_outline);
            } else {
                switch (extension) {
                    case "7z":
                    case "rar":
                    case "tar":
                    case "zip":
                        iconImageView.setImageResource(R.drawable.ic_arch);
                        break;
                    case "cb7":
                    case "cbr":
                    case "cbt":
                    case "cbz":
                        iconImageView.setImageResource(R.drawable.ic_book);
                        break;
                    case "pdf":
                        iconImageView.setImageResource(R.drawable.ic_file_pdf_outline);
                        break;
                    default:
                        iconImageView.setImageResource(R.drawable.ic_file_outline);
                        break;
                }
            }

            // Set when the extension falls in one of the groups (comic archive, pdf, compressed
            // archive, image). If it stays false, the generic file icon is applied at the end.
            boolean foundThumb = false;
            if (extension != null && this.usePoolLoader) {
                // One target is shared by whichever branch below builds a request. Mode 3 sizes
                // the bitmap from this holder's cover and delivers it only while the holder is
                // still at the same position.
                ThumbnailTarget thumbnailTarget = new ThumbnailTarget(this, fileHolder, rootView, 3);
                String[] comicArchiveExtensions = Utils.comicArchiveExtensions;
                String[] compressedArchiveExtensions = Utils.compressedArchiveExtensions;
                ThumbnailLoader poolManager = this.bitmapPool;
                AppSettings currentPrefs = this.prefs;

                // Only the first 4 entries of comicArchiveExtensions are checked, so the array
                // must hold at least 4.
                int j = 0;
                outerLoop:
                {
                    while (j < 4) {
                        String fileExt = comicArchiveExtensions[j];
                        if (fileHeader.extension.equalsIgnoreCase(fileExt)) {
                            iconImageView.setImageResource(R.drawable.ic_book);
                            // The preference defaults to true. When it is off, no request is made:
                            // the type icon stays visible and the cover's progress is stopped.
                            if (currentPrefs.getBooleanPreference("files_thumb_book", true)) {
                                ThumbnailTask createParams = PoolThumbnailRequest.createParams(poolManager);
                                // State 1 is used for archives and pdf, and state 2 for images.
                                // The built request is stored on the holder so onViewRecycled can
                                // release the cover view from it.
                                createParams.loader = fileHeader;
                                createParams.state = 1;
                                createParams.pageSource = thumbnailTarget;
                                fileHolder.fileThumbRequest = createParams.createRequest();
                                fileHolder.fileThumbRequest.enqueue();
                            } else {
                                iconImageView.setVisibility(View.VISIBLE);
                                coverImageView.stopProgress();
                            }
                            foundThumb = true;
                            break outerLoop;
                        }
                        j += 1;
                    }
                    // Reached only when none of the 4 extensions matched.
                    foundThumb = false;
                }

                // PDF thumbnails are governed by the same "files_thumb_book" preference as comic
                // archives.
                if (!foundThumb && fileHeader.extension.equalsIgnoreCase("pdf")) {
                    iconImageView.setImageResource(R.drawable.ic_file_pdf_outline);
                    if (currentPrefs.getBooleanPreference("files_thumb_book", true)) {
                        ThumbnailTask createParams2 = PoolThumbnailRequest.createParams(poolManager);
                        createParams2.loader = fileHeader;
                        createParams2.state = 1;
                        createParams2.pageSource = thumbnailTarget;
                        fileHolder.fileThumbRequest = createParams2.createRequest();
                        fileHolder.fileThumbRequest.enqueue();
                    } else {
                        iconImageView.setVisibility(View.VISIBLE);
                        coverImageView.stopProgress();
                    }
                    foundThumb = true;
                }

                if (!foundThumb) {
                    int k = 0;
                    outerLoop2:
                    {
                        while (k < 4) {
                            String archiveExt = compressedArchiveExtensions[k];
                            if (fileHeader.extension.equalsIgnoreCase(archiveExt)) {
                                iconImageView.setImageResource(R.drawable.ic_arch);
                                // Compressed archives have their own preference,
                                // "files_thumb_archive", which also defaults to true.
                                boolean isThumbEnabled = currentPrefs.getBooleanPreference("files_thumb_archive", true);
                                if (isThumbEnabled) {
                                    ThumbnailTask createParams3 = PoolThumbnailRequest.createParams(poolManager);
                                    createParams3.loader = fileHeader;
                                    createParams3.state = 1;
                                    createParams3.pageSource = thumbnailTarget;
                                    fileHolder.fileThumbRequest = createParams3.createRequest();
                                    fileHolder.fileThumbRequest.enqueue();
                                } else {
                                    iconImageView.setVisibility(View.VISIBLE);
                                    coverImageView.stopProgress();
                                }
                                foundThumb = true;
                                break outerLoop2;
                            }
                            k += 1;
                        }
                        foundThumb = false;
                    }
                }

                // The image loop has no break, so it scans every supported extension. Each match
                // sets the image icon, enqueues a state-2 request under the "files_thumb_images"
                // preference and sets foundThumb.
                if (!foundThumb) {
                    String[] imageExtensions = Utils.getSupportedImageExtensions();
                    for (String imgExt : imageExtensions) {
                        if (fileHeader.extension.equalsIgnoreCase(imgExt)) {
                            iconImageView.setImageResource(R.drawable.ic_image);
                            if (currentPrefs.getBooleanPreference("files_thumb_images", true)) {
                                ThumbnailTask createParams4 = PoolThumbnailRequest.createParams(poolManager);
                                createParams4.loader = fileHeader;
                                createParams4.state = 2;
                                createParams4.pageSource = thumbnailTarget;
                                fileHolder.fileThumbRequest = createParams4.createRequest();
                                fileHolder.fileThumbRequest.enqueue();
                            } else {
                                iconImageView.setVisibility(View.VISIBLE);
                                coverImageView.stopProgress();
                            }
                            foundThumb = true;
                        }
                    }
                }

            } else if (extension != null) {
                CoverTarget coverTarget = new CoverTarget();
                coverTarget.target = rootView;
                fileHolder.fileActionHandler = coverTarget;

                // Book thumb
                String[] comicArchiveExtensions = Utils.comicArchiveExtensions;
                int i = 0;
                while (i < 4) {
                    String fileExt = comicArchiveExtensions[i];
                    if (!fileHeader.extension.equalsIgnoreCase(fileExt)) {
                        i += 1;
                        continue;
                    }

                    iconImageView.setImageResource(R.drawable.ic_book);
                    if (this.prefs.getBooleanPreference("files_thumb_book", true)) {
                        Utils.getThumbFile(fileHeader.toLocator());
                        throw null;
                    }
                    foundThumb = true;
                    break;
                }

                // PDF thumb
                if (!foundThumb && fileHeader.extension.equalsIgnoreCase("pdf")) {
                    iconImageView.setImageResource(R.drawable.ic_file_pdf_outline);
                    if (this.prefs.getBooleanPreference("files_thumb_book", true)) {
                        Utils.getThumbFile(fileHeader.toLocator());
                        throw null;
                    }
                    foundThumb = true;
                }

                // Compressed archive thumb
                if (!foundThumb) {
                    String[] compressedArchiveExtensions = Utils.compressedArchiveExtensions;
                    int i2 = 0;
                    while (i2 < 4) {
                        String fileExt2 = compressedArchiveExtensions[i2];
                        if (!fileHeader.extension.equalsIgnoreCase(fileExt2)) {
                            i2 += 1;
                            continue;
                        }

                        iconImageView.setImageResource(R.drawable.ic_arch);
                        if (this.prefs.getBooleanPreference("files_thumb_archive", true)) {
                            Utils.getThumbFile(fileHeader.toLocator());
                            throw null;
                        }
                        foundThumb = true;
                        break;
                    }
                }

                // Image file thumb
                if (!foundThumb) {
                    String[] imageExtensions = Utils.getSupportedImageExtensions();
                    for (String imgExt : imageExtensions) {
                        if (fileHeader.extension.equalsIgnoreCase(imgExt)) {
                            if (this.prefs.getBooleanPreference("files_thumb_images", true)) {
                                Utils.getThumbFile(fileHeader.toLocator());
                                throw null;
                            }
                            break;
                        }
                    }
                }
            }
            // Covers a null extension and any extension outside all groups. For example, "txt"
            // gets the outline icon from the switch above and again here.
            if (!foundThumb) {
                iconImageView.setImageResource(R.drawable.ic_file_outline);
            }
        }

        TextView nameTextView = fileHolder.nameView;
        nameTextView.setText(fileHeader.filename);
        // Style 3 is DateFormat.SHORT for both date and time. dateInt is boxed to a Long, which
        // DateFormat formats as milliseconds since the epoch.
        dateTextView.setText(DateFormat.getDateTimeInstance(3, 3).format(Long.valueOf(fileHeader.dateInt)));
        sizeTextView.setText(Utils.formatFileSize(fileHeader.size));
        // Runs for every row, folder or file.
        rootView.setFocusable(true);

        // A size of -1 hides the extension label, size and date regardless of the connection type
        // chosen earlier.
        if (fileHeader.size == -1) {
            if (extensionTextView != null) {
                extensionTextView.setVisibility(View.GONE);
            }
            sizeTextView.setVisibility(View.GONE);
            dateTextView.setVisibility(View.GONE);
        } else if (extensionTextView != null) {
            extensionTextView.setVisibility(View.VISIBLE);
            if (fileHeader.folder) {
                extensionTextView.setText(R.string.file_folder);
            } else {
                CharSequence ext = fileHeader.extension;
                if (ext == null) {
                    ext = this.host.getText(R.string.unknown_category);
                }
                extensionTextView.setText(ext);
            }
        }

        // A new gesture helper is attached on each bind. It routes touches on the row to a
        // DeleteLoginAction that holds this adapter, the holder and the bound header.
        TouchGestureHelper touchHelper = new TouchGestureHelper(rootView);
        touchHelper.listener = new DeleteLoginAction(this, fileHolder, fileHeader, 9);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (this.bitmapPool != null) {
            this.bitmapPool.ensureExecutors();
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.bitmapPool != null) {
            this.bitmapPool.destroy();
        }
        synchronized (this.loadQueue) {
            this.loadQueue.clear();
        }
        if (this.loaderThread != null) {
            this.loaderThread.interrupt();
            this.loaderThread = null;
        }
        // The new pool starts empty, so holders cached in the old one are not reused after detach.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holder) {
        FileItemViewHolder fileHolder = (FileItemViewHolder) holder;
        fileHolder.selected = true;
        CoverImageView coverImageView = fileHolder.coverView;

        if (this.usePoolLoader) {
            PoolThumbnailRequest thumbRequest = fileHolder.fileThumbRequest;
            if (thumbRequest != null) {
                thumbRequest.releaseView(coverImageView);
            }
        } else {
            CoverTarget actionHandler = fileHolder.fileActionHandler;
            if (actionHandler != null) {
                Glide.clear(actionHandler);
                fileHolder.fileActionHandler = null;
                Glide.clear(coverImageView);
            }
        }
        coverImageView.setImageBitmap(null);
    }

    /**
     * Synchronized on the adapter, not on loadQueue. indexOf and remove both use equals, so the
     * removed element is the one at `index`. For example, removing b from [a, b, c] notifies
     * position 1.
     */
    public final synchronized void removeItem(FileHeader fileHeader) {
        int index = this.items.indexOf(fileHeader);
        if (index != -1) {
            this.items.remove(fileHeader);
            notifyItemRemoved(index);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Folders get type 1 and files type 0. onCreateViewHolder ignores the type, but it still
        // keeps folder and file holders in separate recycled pools.
        return this.items.get(position).folder ? 1 : 0;
    }

    /**
     * push adds at the head of the deque, and notify wakes one thread waiting on the queue's
     * monitor. The state check matters because calling start on an already started Thread throws
     * IllegalThreadStateException.
     */
    public final void enqueueThumbnail(Pair pair) {
        synchronized (this.loadQueue) {
            this.loadQueue.push(pair);
            this.loadQueue.notify();
        }
        if (this.loaderThread == null) {
            this.loaderThread = new WorkerThread(2, this);
            this.loaderThread.setPriority(Thread.MIN_PRIORITY);
        }
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
        }
    }

    /**
     * Copies newHeader into the existing element instead of swapping references, so the list keeps
     * the same FileHeader instance, then rebinds that row.
     */
    public final synchronized void replaceItem(FileHeader oldHeader, FileHeader newHeader) {
        int index = this.items.indexOf(oldHeader);
        if (index != -1) {
            FileHeader existing = this.items.get(index);
            existing.copyFrom(newHeader);
            notifyItemChanged(index);
        }
    }
}
