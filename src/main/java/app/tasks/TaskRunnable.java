package app.tasks;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.ComicPopupMenu;
import app.adapter.ViewRefreshThread;
import app.codec.AccountUtil;
import app.codec.EmojiEditHandler;
import app.library.AppStateHolder;
import app.cover.ViewTaskRunnable;
/* Left out: imports used only by the library parts left out below.
import app.db.tracking.TableInvalidator;
import app.db.tracking.TableObserver;
import app.db.transaction.DbTransaction;
import app.db.transaction.SupportDbHandle;
*/
import app.dialogs.ActivationDialog;
import app.dialogs.FileActionDialog;
import app.dialogs.FileActionThread;
import app.dialogs.TableOfContentsDialog;
/* Left out: imports used only by the library parts left out below.
import app.drive.DriveGetRequest;
import app.drive.DriveService;
*/
import app.library3.ChapterKey;
import app.folder.FileHeader;
import app.parser.ComicParserFactory;
import app.prefs.ArchiveReader;
import androidx.documentfile.provider.DocumentFile;
import app.prefs.ProgressHolder;
import app.reader.ui.ReaderTask;
import app.reader.ui2.DeferredUiTask;
import app.reader.ui2.HistoryFragment;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.AlertDialogFragment;
/* Left out: imports used only by the library parts left out below.
import app.scroll.ScrollerHolder;
import app.scroll.ScrollerState;
import app.toc.TocEntry;
*/
import app.callbacks.ActionCallback;
import app.ui.holder.ComicItemViewHolder2;
import app.ui.holder.ReaderPageViewHolder;
/* Left out: imports used only by the library parts left out below.
import app.ui.snack.SnackbarBuilder;
*/
import app.ui2.TipSnackbar;
import app.ui4.BackgroundTask;
import app.ui4.BackupTask;
import app.ui4.ComicTask;
import app.ui4.WorkerThread;
/* Left out: imports used only by the library parts left out below.
import app.util.CursorUtils;
import app.util.collect.EmptySets;
import app.util.collect.IntList;
import app.widget.PopupListView;
*/
import app.work.ComicSaveCallback;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.webtoon.InfiniteScrollView;

import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import sync2.SyncFileManager;

/**
 * Runs one of several unrelated jobs chosen by taskId, acting on target, which is cast to a type
 * that depends on the id. An id paired with the wrong target type fails with ClassCastException
 * when run. Any id outside 0..28 reaches the default branch.
 */
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(int index, Object target) {
        this.taskId = index;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            /* Left out: cases 0-2 and 19 (and queryInvalidatedTableIds below) are library runnables merged in by the shrinker
               (item-touch edge scroll, staggered-grid gap check, Room invalidation, list auto-scroll);
               their libraries keep their own and no app code posts these ids.
            case 0:
                // Scrolls the list while a dragged item is held near one of its edges
                final RecyclerAdapterHelper recyclerAdapterHelper = (RecyclerAdapterHelper)this.target;
                final BaseViewHolder holder = recyclerAdapterHelper.holder;
                if (holder != null) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    long elapsed = currentTimeMillis - recyclerAdapterHelper.startTimeMillis;
                    // Long.MIN_VALUE marks that no edge scroll is in progress, so the first step
                    // passes elapsed 0. The start time is recorded only when a scroll actually
                    // happens. It is cleared again once the item leaves the edges, so elapsed
                    // measures one continuous auto-scroll.
                    if (recyclerAdapterHelper.startTimeMillis == Long.MIN_VALUE) {
                        elapsed = 0L;
                    }
                    final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerAdapterHelper.recyclerView.getLayoutManager();
                    // The rect is allocated once and reused on every frame of the loop.
                    if (recyclerAdapterHelper.tempRect == null) {
                        recyclerAdapterHelper.tempRect = new Rect();
                    }
                    layoutManager.n(recyclerAdapterHelper.tempRect, holder.itemView);
                    int scrollY = 0;
                    int scrollX;
                    if (layoutManager.o()) {
                        final int itemLeft = (int)(recyclerAdapterHelper.posX + recyclerAdapterHelper.deltaX);
                        // A negative value means the item, less tempRect.left and the left
                        // padding, has passed the start. For example, itemLeft 10, tempRect.left 0
                        // and padding 16 give -6. This is used only while moving left.
                        final int overflowLeft = itemLeft - recyclerAdapterHelper.tempRect.left - recyclerAdapterHelper.recyclerView.getPaddingLeft();
                        if (recyclerAdapterHelper.deltaX < 0.0f && overflowLeft < 0) {
                            scrollX = overflowLeft;
                        }
                        else if (recyclerAdapterHelper.deltaX > 0.0f) {
                            // A positive value is the distance past the end. For example, itemLeft
                            // 1000, width 120, tempRect.right 0 and a 1080 px list with no padding
                            // give 40. Values of zero or below become 0.
                            final int overflowRight = itemLeft + recyclerAdapterHelper.holder.itemView.getWidth() + recyclerAdapterHelper.tempRect.right - (recyclerAdapterHelper.recyclerView.getWidth() - recyclerAdapterHelper.recyclerView.getPaddingRight());
                            if ((scrollX = overflowRight) <= 0) {
                                scrollX = 0;
                            }
                        }
                        else {
                            scrollX = 0;
                        }
                    }
                    else {
                        scrollX = 0;
                    }
                    if (layoutManager.p()) {
                        final int itemTop = (int)(recyclerAdapterHelper.posY + recyclerAdapterHelper.deltaY);
                        // Same rule as the horizontal pass. It is applied to the top edge while
                        // moving up and to the bottom edge while moving down.
                        final int overflowTop = itemTop - recyclerAdapterHelper.tempRect.top - recyclerAdapterHelper.recyclerView.getPaddingTop();
                        if (recyclerAdapterHelper.deltaY < 0.0f && overflowTop < 0) {
                            scrollY = overflowTop;
                        }
                        else if (recyclerAdapterHelper.deltaY > 0.0f) {
                            final int overflowBottom = itemTop + recyclerAdapterHelper.holder.itemView.getHeight() + recyclerAdapterHelper.tempRect.bottom - (recyclerAdapterHelper.recyclerView.getHeight() - recyclerAdapterHelper.recyclerView.getPaddingBottom());
                            if (overflowBottom > 0) {
                                scrollY = overflowBottom;
                            }
                        }
                    }
                    // Only an axis with nonzero overflow is passed to computeScrollAmount,
                    // together with the item size and elapsed time. Its result replaces the raw
                    // overflow.
                    if (scrollX != 0) {
                        scrollX = recyclerAdapterHelper.deltaCalculator.computeScrollAmount(recyclerAdapterHelper.recyclerView, recyclerAdapterHelper.holder.itemView.getWidth(), scrollX, elapsed);
                    }
                    if (scrollY != 0) {
                        scrollY = recyclerAdapterHelper.deltaCalculator.computeScrollAmount(recyclerAdapterHelper.recyclerView, recyclerAdapterHelper.holder.itemView.getHeight(), scrollY, elapsed);
                    }
                    if (scrollX != 0 || scrollY != 0) {
                        if (recyclerAdapterHelper.startTimeMillis == Long.MIN_VALUE) {
                            recyclerAdapterHelper.startTimeMillis = currentTimeMillis;
                        }
                        // After scrolling, the held item is passed to updateHolder again. Any
                        // queued scrollRunnable is removed, then this task is reposted for the
                        // next animation frame, so the loop continues while overflow remains.
                        recyclerAdapterHelper.recyclerView.scrollBy(scrollX, scrollY);
                        final BaseViewHolder currentViewHolder = recyclerAdapterHelper.holder;
                        if (currentViewHolder != null) {
                            recyclerAdapterHelper.updateHolder(currentViewHolder);
                        }
                        recyclerAdapterHelper.recyclerView.removeCallbacks(recyclerAdapterHelper.scrollRunnable);
                        recyclerAdapterHelper.recyclerView.postOnAnimation(this);
                        return;
                    }
                    // With no overflow on either axis the task is not reposted and the start
                    // marker is reset. The next edge contact then starts again from elapsed 0.
                    recyclerAdapterHelper.startTimeMillis = Long.MIN_VALUE;
                }
                return;
            case 1:
                ((StaggeredGridLayoutManager)this.target).Q0();
                return;
            case 2: {
                final TableInvalidator tableInvalidator = (TableInvalidator)this.target;
                // The read lock covers the whole check and query. The early return inside the try
                // still unlocks through the finally block.
                final Lock lock = tableInvalidator.database.readWriteLock.readLock();
                lock.lock();
                Set set;
                try {
                    // compareAndSet consumes the pending flag, so one request is processed at most
                    // once. Nothing is queried if the tracker is not initialized, no refresh is
                    // pending, or a transaction is already open.
                    if (!tableInvalidator.isInitialized() || !tableInvalidator.pendingRefresh.compareAndSet(true, false)
                            || tableInvalidator.database.getOpenHelper().getTransaction().isInTransaction()) {
                        return;
                    }
                    final DbTransaction transaction = tableInvalidator.database.getOpenHelper().getTransaction();
                    transaction.begin();
                    try {
                        set = queryInvalidatedTableIds();
                        transaction.setSuccessful();
                    }
                    finally {
                        transaction.end();
                    }
                }
                catch (IllegalStateException ex) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex);
                    set = EmptySets.EMPTY;
                }
                catch (SQLiteException ex2) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex2);
                    set = EmptySets.EMPTY;
                }
                finally {
                    lock.unlock();
                }
                // Observers are notified only after the lock is released, while holding the
                // observers monitor. An empty set notifies no one.
                if (!set.isEmpty()) {
                    synchronized (tableInvalidator.observers) {
                        final Iterator iterator = tableInvalidator.observers.iterator();
                        while (iterator.hasNext()) {
                            ((TableObserver)((Map.Entry)iterator.next()).getValue()).onTablesInvalidated(set);
                        }
                    }
                }
                return;
            }
            */
            case 3:
                ((BackupRestoreActivity)this.target).backupRestoreDataView.fullScroll(130);
                break;
            case 4: {
                final BackupTask backupTask = (BackupTask)this.target;
                try {
                    // On success a message is shown, the launcher activity is started as a new
                    // task, and the process exits with status 0. Any exception, including a
                    // missing launch intent, is ignored and the app keeps running.
                    final Context context = (BackupRestoreActivity)backupTask.target;
                    app.dialogs.MessageDialog.show(context, R.drawable.ic_done, context.getString(R.string.backup_data_restore_success), null);
                    final Intent makeRestartActivityTask = Intent.makeRestartActivityTask(((BackupRestoreActivity)backupTask.target).getPackageManager().getLaunchIntentForPackage(((BackupRestoreActivity)backupTask.target).getPackageName()).getComponent());
                    ((BackupRestoreActivity)backupTask.target).startActivity(makeRestartActivityTask);
                    Runtime.getRuntime().exit(0);
                }
                catch (Exception ex3) {}
                break;
            }
            case 5:
                ((NestedScrollView)this.target).fullScroll(130);
                break;
            case 6: {
                // 8 is View.GONE. Buttons are re-enabled and the loading view hidden before the
                // info fragment is placed.
                final ComicEditorNewActivity comicEditorNewActivity = (ComicEditorNewActivity)((WorkerThread)this.target).target;
                comicEditorNewActivity.basicButton.setEnabled(true);
                comicEditorNewActivity.tocButton.setEnabled(true);
                comicEditorNewActivity.saveButton.setEnabled(true);
                comicEditorNewActivity.loadingView.setVisibility(View.GONE);
                final androidx.fragment.app.FragmentManager fragmentManager = comicEditorNewActivity.getSupportFragmentManager();
                final androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.edit_data_fragment_container, comicEditorNewActivity.fileInfoFragment, null);
                transaction.commit();
                break;
            }
            case 7: {
                final EditComicActivity editComicActivity = (EditComicActivity)((ActionCallback)this.target).target;
                final View viewById = editComicActivity.findViewById(R.id.finish_saving);
                final int width = viewById.getWidth();
                final int height = viewById.getHeight();
                // The radius is the full diagonal of the view. For example, 300 x 400 gives 500.
                final Animator circularReveal = ViewAnimationUtils.createCircularReveal(viewById, viewById.getLeft() + viewById.getWidth() / 2, viewById.getTop() + viewById.getHeight() / 2, 0.0f, (float)Math.sqrt(height * height + width * width));
                // 0 is View.VISIBLE. It is set before the animation starts.
                viewById.setVisibility(View.VISIBLE);
                circularReveal.start();
                Objects.requireNonNull(KuroReaderApp.getInstance());
                if (KuroReaderApp.isMinimalMode()) {
                    final ProgressBar progressBar = (ProgressBar)editComicActivity.findViewById(R.id.save_task_progress);
                    // Any leftover temp file beside the original is deleted before a new one is
                    // written.
                    final Uri parse = AccountUtil.parseUri(Utils.getParentPath(editComicActivity.fileHeader.path) + "/" + editComicActivity.tempFileName);
                    if (AccountUtil.exists(parse)) {
                        AccountUtil.delete(parse);
                    }
                    final ComicBookData comicByPath = KuroReaderApp.getInstance().database.getComicByPath(editComicActivity.fileHeader.path);
                    final OutputStream openOutputStream;
                    try {
                        final DocumentFile createdFile = DocumentFile.fromTreeUri((Context)editComicActivity, AccountUtil.toDocumentUri(Utils.getParentPath(editComicActivity.fileHeader.path))).createFile("application/x-cbz", editComicActivity.tempFileName);
                        openOutputStream = editComicActivity.getContentResolver().openOutputStream(createdFile.getUri());
                    }
                    catch (Exception ex4) {
                        ex4.printStackTrace();
                        app.dialogs.MessageDialog.show(editComicActivity, R.drawable.ic_save_warning, editComicActivity.getString(R.string.edit_comic_save_error), null);
                        editComicActivity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                        return;
                    }
                    final BackgroundTask saveTask = new BackgroundTask(editComicActivity, editComicActivity.comicSaver, openOutputStream);
                    editComicActivity.saveTask = saveTask;
                    // The document branch passes mode 2 and the Uri; the plain-file branch below
                    // passes mode 1 and the File.
                    saveTask.listener = new ComicSaveCallback(editComicActivity, progressBar, parse, comicByPath, 2);
                    saveTask.execute(new Boolean[0]);
                    break;
                }
                final ProgressBar progressBar2 = (ProgressBar)editComicActivity.findViewById(R.id.save_task_progress);
                final File parent = new File(editComicActivity.fileHeader.path).getParentFile();
                final String fileName = editComicActivity.tempFileName;
                final File file = new File(parent, fileName);
                if (file.exists()) {
                    file.delete();
                }
                final ComicBookData comicByPath2 = KuroReaderApp.getInstance().database.getComicByPath(editComicActivity.fileHeader.path);
                final ComicTask comicTask = new ComicTask(editComicActivity, editComicActivity.comicSaver, fileName, parent.getAbsolutePath());
                editComicActivity.saveTask = comicTask;
                comicTask.listener = new ComicSaveCallback(editComicActivity, progressBar2, file, comicByPath2, 1);
                comicTask.execute(new Boolean[0]);
                break;
            }
            case 8: {
                final FlexMainActivity flexMainActivity = (FlexMainActivity)this.target;
                try {
                    // The finally block runs the rest even when loading throws. In that case the
                    // exception propagates only after the licence and translation checks.
                    KuroReaderApp.getInstance().ensureLoaded();
                }
                finally {
                    flexMainActivity.runOnUiThread(new ViewTaskRunnable(22, this));
                    final String string = flexMainActivity.getSharedPreferences("license_manager", Context.MODE_PRIVATE).getString("license_key", null);
                    if (string != null && !string.isEmpty()) {
                        try {
                            // Stored key: Base64 of "start|end|Base64(signature)"
                            final ArrayList splitToList = Utils.splitToList(new String(Base64.decode(string, 2)), '|');
                            if (splitToList.size() == 3) {
                                final String startText = (String)splitToList.get(0);
                                final String endText = (String)splitToList.get(1);
                                final byte[] signature = Base64.decode((String)splitToList.get(2), 2);
                                final long validFrom = Long.parseLong(startText);
                                final long validUntil = Long.parseLong(endText);
                                // Dates are compared in seconds, so the stored fields are read as
                                // seconds.
                                final long now = System.currentTimeMillis() / 1000L;
                                // Date messages appear only when the signature check fails. A
                                // start in the future and an end in the past can both show.
                                if (!LicensingSystem.validateLicense(startText, endText, signature)) {
                                    if (validFrom > now) {
                                        final TipSnackbar makeConfirmation = TipSnackbar.makeConfirmation((ViewGroup)flexMainActivity.findViewById(R.id.root_view), R.string.license_error_date_incorrect);
                                        // -2 is Snackbar.LENGTH_INDEFINITE, so the message stays
                                        // until dismissed.
                                        makeConfirmation.setDuration(-2);
                                        makeConfirmation.show();
                                    }
                                    if (validUntil < now) {
                                        final ViewGroup viewGroup = (ViewGroup)flexMainActivity.findViewById(R.id.root_view);
                                        if (viewGroup != null) {
                                            final View errorView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.license_validation_error_view, null, false);
                                            final TipSnackbar tipSnackbar = new TipSnackbar(viewGroup, errorView, new EmojiEditHandler());
                                            errorView.findViewById(R.id.snackbar_action).setOnClickListener(new listeners.TargetClickListener(11, this));
                                            tipSnackbar.setDuration(-2);
                                            tipSnackbar.show();
                                        }
                                    }
                                    // A key within its dates but with a failing signature gets the
                                    // activation dialog.
                                    if (validFrom <= now && validUntil >= now) {
                                        showActivationDialog(flexMainActivity);
                                    }
                                }
                            }
                            else {
                                final ActivationDialog instance2 = ActivationDialog.newInstance();
                                instance2.setCancelable(false);
                                instance2.show(flexMainActivity.getSupportFragmentManager(), "activateProDialog");
                            }
                        }
                        catch (Exception ex5) {
                            ex5.printStackTrace();
                            showActivationDialog(flexMainActivity);
                        }
                    }
                    else {
                        final ActivationDialog instance = ActivationDialog.newInstance();
                        instance.setCancelable(false);
                        instance.show(flexMainActivity.getSupportFragmentManager(), "activateProDialog");
                    }
                    // The credits dialog appears only when translation_native is the string
                    // "false" and the user has not turned it off.
                    if (flexMainActivity.getString(R.string.translation_native).equals("false") && AlertDialogFragment.isShowAgainEnabled("translation_dialog")) {
                        final AlertDialogFragment instance3 = AlertDialogFragment.newInstance();
                        instance3.layoutRes = R.layout.alert_translate_credits;
                        instance3.setShowAgainKey("translation_dialog");
                        instance3.showTranslator = true;
                        instance3.setContent(0, 0, false, true, null);
                        instance3.show(flexMainActivity.getSupportFragmentManager(), "dialog2");
                    }
                }
                return;
            }
            case 9: {
                final ViewerActivity viewerActivity = (ViewerActivity)this.target;
                final NewReaderFragment readerFragment = viewerActivity.readerFragment;
                // onReaderReady runs at most once per activity. The flag is set afterwards even
                // when the fragment is null, so a later run does not call it.
                if (readerFragment != null && !viewerActivity.readyToShow) {
                    readerFragment.markReady();
                }
                viewerActivity.readyToShow = true;
                return;
            }
            // Both ids refresh title, progress and cover the same way.
            case 10:
            case 11: {
                final ViewRefreshThread refreshThread = (ViewRefreshThread)this.target;
                refreshThread.host.bindTitle(refreshThread.comicBook);
                refreshThread.host.bindProgress(refreshThread.comicBook);
                refreshThread.host.bindReadingStatus(refreshThread.comicBook);
                return;
            }
            case 12: {
                final ComicPopupMenu popupMenu = (ComicPopupMenu)this.target;
                popupMenu.container.removeView(popupMenu.popupView);
                return;
            }
            case 13:
                // Page decode done (classic reader, AppStateHolder.onComplete): as case 17.
                ((ReaderPageViewHolder)((AppStateHolder)this.target).handle).progressBar.setVisibility(View.GONE);
                ((ReaderPageViewHolder)((AppStateHolder)this.target).handle).imageView.setVisibility(View.VISIBLE);
                return;
            case 14: {
                final FileManagerFlexFragment fileManagerFragment = (FileManagerFlexFragment)this.target;
                // A tab whose screen was recreated or closed since the post has nothing left to update.
                if (!fileManagerFragment.isAdded()) return;
                // The menu button is shown (0) only outside selection mode, otherwise it is
                // removed (8).
                fileManagerFragment.rootLayout.findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
                fileManagerFragment.updateLayout();
                return;
            }
            case 15: {
                final HistoryFragment historyFragment = (HistoryFragment)((WorkerThread)this.target).target;
                final ViewGroup drawer = historyFragment.getSecondMenuView();
                if (drawer != null) {
                    // The drawer is rebuilt from scratch. A failed version lookup is only logged.
                    drawer.removeAllViews();
                    LayoutInflater.from(historyFragment.getContext()).inflate(R.layout.drawer_history, drawer);
                    try {
                        ((TextView)drawer.findViewById(R.id.app_version)).setText("Ver. " + historyFragment.activity.getPackageManager().getPackageInfo(historyFragment.activity.getPackageName(), 0).versionName);
                    }
                    catch (PackageManager.NameNotFoundException ex6) {
                        ex6.printStackTrace();
                    }
                }
                // History refreshes even when there is no drawer container.
                historyFragment.refreshList();
                return;
            }
            case 16: {
                // Resolves the neighbouring chapters of the open book before loading it
                final ReaderTask readerTask = (ReaderTask)this.target;
                final NewReaderFragment reader = (NewReaderFragment)readerTask.target;
                if (KuroReaderApp.getInstance().pendingItems != null) {
                    reader.listPosition = KuroReaderApp.getInstance().bookIndex;
                    // A bookIndex of -1 falls back to looking up the current chapter, and the
                    // result is written back. It can still be -1 when the chapter is absent.
                    if (reader.listPosition == -1) {
                        reader.listPosition = KuroReaderApp.getInstance().pendingItems.indexOf(reader.fileHeader);
                    }
                    final KuroReaderApp app = KuroReaderApp.getInstance();
                    final int chapterIndex = reader.listPosition;
                    app.bookIndex = chapterIndex;
                    if (chapterIndex != -1) {
                        reader.useFileList = true;
                        // Neighbours are set only inside the list bounds. For example, index 4 of
                        // 5 gets a previous chapter but no next one.
                        if (chapterIndex != 0) {
                            reader.prevFileHeader = KuroReaderApp.getInstance().pendingItems.get(reader.listPosition - 1);
                        }
                        if (reader.listPosition < KuroReaderApp.getInstance().pendingItems.size() - 1) {
                            reader.nextFileHeader = KuroReaderApp.getInstance().pendingItems.get(reader.listPosition + 1);
                        }
                    }
                }
                // The chapter loads even when no chapter list exists.
                reader.updateNavButtons();
                return;
            }
            case 17: {
                // Hides the progress view and shows the page content.
                final ProgressHolder progressHolder = (ProgressHolder)this.target;
                ((ReaderPageViewHolder)progressHolder.value).progressBar.setVisibility(View.GONE);
                ((ReaderPageViewHolder)progressHolder.value).imageView.setVisibility(View.VISIBLE);
                return;
            }
            case 18: {
                final ArchiveReader archiveReader = (ArchiveReader)this.target;
                ((ReaderPageViewHolder)archiveReader.target).progressBar.setVisibility(View.GONE);
                ((ReaderPageViewHolder)archiveReader.target).imageView.setVisibility(View.VISIBLE);
                return;
            }
            /* Left out: case 19, a library runnable (see the note at the top of run()).
            case 19: {
                final ScrollerHolder scrollerHolder = (ScrollerHolder)this.target;
                final PopupListView targetView = scrollerHolder.targetView;
                final ScrollerState scroller = scrollerHolder.scroller;
                if (scrollerHolder.animating) {
                    // A pending reset restarts the ramp at the current animation time. deltaTime
                    // starts at the same instant, so the first step measures from the restart.
                    if (scrollerHolder.needsReset) {
                        scrollerHolder.needsReset = false;
                        final long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.deltaTime = startTime;
                        scroller.stopValue = 0.5F;
                    }
                    // The loop ends once a stop time is set and its ramp-down has fully passed, or
                    // as soon as shouldAnimate() reports false. A stopTime of -1 means no stop has
                    // been requested.
                    if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !scrollerHolder.shouldAnimate()) {
                        scrollerHolder.animating = false;
                    }
                    else {
                        if (scrollerHolder.needsCancel) {
                            // A synthetic ACTION_CANCEL (action 3) is sent to the target view once
                            // per animation. The event is recycled right after delivery.
                            scrollerHolder.needsCancel = false;
                            final long uptimeMillis = SystemClock.uptimeMillis();
                            final MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
                            targetView.onTouchEvent(event);
                            event.recycle();
                        }
                        // A deltaTime of 0 means the scroller was never started, so no elapsed
                        // time can be measured.
                        if (scroller.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        final long now = AnimationUtils.currentAnimationTimeMillis();
                        final float value = scroller.getValueAt(now);
                        final long elapsed = now - scroller.deltaTime;
                        scroller.deltaTime = now;
                        // 4v - 4v² equals 4v(1 - v), which is 0 at v = 0 and v = 1 and peaks at 1
                        // when v = 0.5. For example, elapsed 16 ms, value 0.5 and velocityY 2 give
                        // 16 * 1 * 2 = 32 px. The cast to int truncates toward zero, so very small
                        // steps scroll nothing.
                        final int delta = (int)(elapsed * (value * 4.0F + -4.0F * value * value) * scroller.velocityY);
                        scrollerHolder.listView.scrollListBy(delta);
                        targetView.postOnAnimation(this);
                    }
                }
                return;
            }
            */
            case 20: {
                final ComicContentFragment contentFragment = (ComicContentFragment)this.target;
                final LinearLayoutManager layoutManager = (GridLayoutManager)contentFragment.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(contentFragment.gridSize - 1);
                }
                return;
            }
            case 21: {
                final FileInfoFragment fileInfoFragment = (FileInfoFragment)this.target;
                try {
                    // Folders are sent down the failure path on purpose, so loadFailed is set.
                    if (fileInfoFragment.fileItem.folder) {
                        throw new Exception();
                    }
                    (fileInfoFragment.archive = ComicParserFactory.create(fileInfoFragment.getActivity(), fileInfoFragment.fileItem)).startLoading(null);
                }
                catch (Exception ex7) {
                    fileInfoFragment.loadFailed = true;
                }
                finally {
                    // The UI task is posted whether parsing succeeded or not, but only while
                    // getActivity() returns non-null.
                    if (fileInfoFragment.getActivity() != null) {
                        fileInfoFragment.getActivity().runOnUiThread(new DeferredUiTask(2, this));
                    }
                }
                return;
            }
            case 22:
                loadRemoteFiles();
                return;
            case 23:
                // The library reloads first, then the history refreshes.
                KuroReaderApp.getInstance().loadComicBooks();
                KuroReaderApp.getInstance().loadRecentBooks();
                ((HistoryFragment)this.target).refreshList();
                return;
            case 24: {
                final FileActionDialog dialog = ((FileActionThread)this.target).dialog;
                // The message shows the trimmed name the user entered.
                app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_save_warning, String.format(dialog.getString(R.string.file_popup_rename_error), dialog.renameLayout.getEditText().getText().toString().trim()), null);
                return;
            }
            case 25: {
                final TableOfContentsDialog tocDialog = (TableOfContentsDialog)this.target;
                if ((LinearLayoutManager)tocDialog.recyclerView.getLayoutManager() != null && tocDialog.tocItems != null) {
                    // Scrolls to the first entry whose page matches the current entry. Later
                    // matches are ignored.
                    for (int i = 0; i < tocDialog.tocData.size(); i++) {
                        if (((ChapterKey)tocDialog.tocData.get(i)).number == tocDialog.tocItems.number) {
                            tocDialog.recyclerView.smoothScrollToPosition(i);
                            return;
                        }
                    }
                }
                return;
            }
            case 26:
                updateRefreshProgress();
                return;
            case 27:
                updateReaderProgress();
                return;
            case 28:
                continueInfiniteScroll();
                return;
            default:
                ((app.dialogs.MessageDialog)this.target).show();
                return;
        }
    }

    private final void loadRemoteFiles() {
        try {
            // syncing is cleared both after success and after an IOException.
            final com.google.api.services.drive.Drive driveService = ((SyncFileManager) target).driveService;
            final com.google.api.services.drive.Drive.Files.List request = driveService.files().list();
            // Only these four fields are requested for each file.
            request.setFields("files(id, name, mimeType, parents)");
            request.setSpaces("appDataFolder");
            /* Left out: request.validate(); (the shrinker's inlined field check of the Drive request; not public in the Drive client) */
            final FileList fileList = request.execute();
            ((SyncFileManager) target).remoteFiles = fileList.getFiles();
            ((SyncFileManager) target).syncing = false;
            return;
        } catch (IOException e) {
            ((SyncFileManager) target).syncing = false;
            e.printStackTrace();
            return;
        }
    }

    private static void showActivationDialog(FlexMainActivity activity) {
        final ActivationDialog dialog = ActivationDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "activateProDialog");
    }

    private final void updateRefreshProgress() {
        ViewRefreshThread refreshThread = (ViewRefreshThread) target;
        // Integer percentage. For example, page 37 of 120 gives 3700 / 120 = 30.
        refreshThread.host
                .progressBar
                .setProgress(refreshThread.comicBook.numPages == 0 ? 0 : refreshThread.comicBook.savedPage * 100 / refreshThread.comicBook.numPages);
    }

    /**
     * Same integer percentage as updateRefreshProgress, for the item's progress bar.
     */
    private final void updateReaderProgress() {
        ReaderTask readerTask = (ReaderTask) target;
        ((ComicItemViewHolder2) readerTask.target)
                .progressBar
                .setProgress(((ComicBookData) readerTask.data).numPages == 0 ? 0 : ((ComicBookData) readerTask.data).savedPage * 100 / ((ComicBookData) readerTask.data)
                        .numPages);
    }

    /* Left out: Room's invalidation tracker query, a library part (see the note at the top of run()).
    public IntList queryInvalidatedTableIds() {
        final TableInvalidator tableInvalidator = (TableInvalidator)target;
        final IntList list = new IntList();
        // Column 0 of every row flagged invalidated is collected.
        final Cursor query = tableInvalidator.database.query(new androidx.emoji2.text.r_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (query.moveToNext()) {
                list.add(query.getInt(0));
            }
        }
        catch (Throwable th) {
            // The cursor is closed on both paths. When reading throws, the close is suppressed
            // into the original error, which is rethrown.
            try {
                throw th;
            }
            finally {
                CursorUtils.closeSuppressed(query, th);
            }
        }
        query.close();
        final IntList normalize = AccountUtil.normalize(list);
        // refresh() runs only when the normalized list has entries. It then requires supportHandle
        // to be non-null.
        if (!normalize.backingMap.isEmpty()) {
            if (tableInvalidator.supportHandle == null) {
                throw new IllegalStateException("Required value was null.");
            }
            final SupportDbHandle supportHandle = tableInvalidator.supportHandle;
            if (supportHandle == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            supportHandle.refresh();
        }
        return normalize;
    }
    */

    private final void continueInfiniteScroll() {
        InfiniteScrollView scrollView = (InfiniteScrollView)this.target;

        // The task reposts itself each frame until the scroller reports it has finished.
        if (scrollView.scroller.computeScrollOffset()) {
            scrollView.offsetX = scrollView.scroller.getCurrX();
            scrollView.scrollPosition = scrollView.scroller.getCurrY();
            scrollView.invalidate();
            scrollView.postOnAnimation(this);
        }
    }
}
