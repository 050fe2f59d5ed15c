package app.reader;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/* Left out: imports used only by the kinds left out below.
import androidx.fragment.app.x0;
*/
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicGridAdapter;
import app.adapter.ComicLibraryAdapter;
import app.adapter.PagePreviewAdapter;
import app.adapter.PageThumbAdapter;

/* Left out: imports used only by the kinds left out below.
import api.ApiConnection;
import api.ServiceCallbacks;
import api.SignInHandler;

import asynctask.LoadTask;

import background.ForegroundDispatcher;
*/

import app.ui4.BackupTask;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;

/* Left out: imports used only by the kinds left out below.
import client.ApiClient;
*/

import smb.login.SmbLoginFragment;
import smb.login.NetworkScanThread;
import smb.login.StatusException;

/* Left out: imports used only by the kinds left out below.
import connection.ConnectionStatus;

import constraints.ConstraintsTracking;

import context.EmptyContext;

import coroutines.CoroutineErrors;
import coroutines.CoroutineJob;
import coroutines.TaskDispatcher;
*/

import app.database.LibraryDatabase;

/* Left out: imports used only by the kinds left out below.
import delay.DelayedScheduler;

import dispatch.BoundedDispatcher;

import executor.SerialRunner;

import fonts.FontRequestHolder;
*/

import androidx.core.util.Consumer;

/* Left out: imports used only by the kinds left out below.
import internal.AccountAccessor;
import internal.AccountAccessorProxy;
import internal.AccountAccessorStub;
import internal.AccountResponse;
*/
import app.util.Checks;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/* Left out: imports used only by the kinds left out below.
import keys.WorkKeys;
*/

import app.reader.ui2.ComicCategoryExpandedFragment;

/* Left out: imports used only by the kinds left out below.
import loader.AsyncLoader;
*/

import app.background.WorkLogger;

import app.util.ErrorMapper;

/* Left out: imports used only by the kinds left out below.
import model.WorkEntry;
*/

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/* Left out: imports used only by the kinds left out below.
import recreate.LifecycleWatcher;
import recreate.Recreator;

import recycler.ItemAnimatorBase;
import recycler.ItemHolder;
import recycler.SwipeAnimation;
import recycler.SwipeHelper;
*/

import app.folder.ServerLogin;
import app.folder.FolderLoadThread;
import app.folder.DocumentTreeResultHandler;

import app.database.ComicColumns;

import app.pridatro.ItemAdapter;
import app.pridatro.SearchFragment;

import app.util.ConnectionFactory;

/* Left out: imports used only by the kinds left out below.
import signin.SignInReply;

import tasks.ListenerCallback;
import tasks.OnComplete;
import tasks.OnFailure;
import tasks.OnSuccess;

import text.FontCallback;
*/

import app.metadata.util.ConnectionType;

/**
 * Runnable whose work is selected by {@code kind}; {@code payload} and {@code target} carry the operands.
 */
public final class TaskRunnable implements Runnable {
    /**
     * kind picks the case in run(). Values 0–28 have their own case, and any other value uses
     * default.
     */
    public final int kind;
    /**
     * Not final because case 5 replaces it with the next queued task.
     */
    public Object payload;
    public final Object target;

    public TaskRunnable(int kind, Object payload, Object target, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /* Left out: helpers of the library-copy kinds below (GMS task listeners, WorkManager foreground tracking, serial executor).
    private final void notifyFailure() {
        // Listener calls run under the callback's lock.
        synchronized (((ListenerCallback) this.target).lock) {
            OnFailure listener = (OnFailure) ((ListenerCallback) this.target).listener;
            Exception exception = ((TaskImpl) this.payload).getException();
            // Failure listeners need a non-null exception from the task.
            Checks.requireNonNull(exception);
            listener.onFailure(exception);
        }
    }

    private final void notifySuccess() {
        synchronized (((ListenerCallback) this.target).lock) {
            ((OnSuccess) ((ListenerCallback) this.target).listener).onSuccess(((TaskImpl) this.payload).getResult());
        }
    }

    private final void storeEntry() {
        WorkEntry workSpec = ((ForegroundDispatcher) this.target).workManager.processor.getRunningWorkSpec((String) this.payload);
        // Only running work with constraints is tracked. Work that is no longer running yields
        // null and is ignored.
        if (workSpec != null && workSpec.hasConstraints()) {
            // Both maps are updated under the dispatcher lock with the same generational id, so a
            // tracked spec and its job are added together.
            synchronized (((ForegroundDispatcher) this.target).lock) {
                ((ForegroundDispatcher) this.target).workSpecById.put(WorkKeys.generationalIdOf(workSpec), workSpec);
                ForegroundDispatcher dispatcher = (ForegroundDispatcher) this.target;
                CoroutineJob job = ConstraintsTracking.listen(dispatcher.constraintsTracker, workSpec, (TaskDispatcher) dispatcher.taskExecutor.dispatcher, dispatcher);
                ((ForegroundDispatcher) this.target).trackedJobs.put(WorkKeys.generationalIdOf(workSpec), job);
            }
        }
    }

    private final void runAndRelease() {
        try {
            ((Runnable) this.target).run();
        } finally {
            // Scheduling the next task in finally keeps the serial queue moving even when the task
            // throws. The exception still propagates.
            synchronized (((SerialRunner) this.payload).lock) {
                ((SerialRunner) this.payload).scheduleNext();
            }
        }
    }
    */

    @Override
    public final void run() {
        switch (this.kind) {
            /* Left out: kinds 0-9 copied library internals the app never builds: 0 an app bridge nothing constructs, 1 the fragment library's special-effects operation, 2-4 Play services task listeners (not served), 5 the coroutines limited dispatcher, 6-8 appcompat's activity recreator (its only caller, ViewTaskRunnable, is out too), 9 WorkManager's delayed work tracker.
            case 0:
                Toast.makeText((androidx.fragment.app.FragmentActivity) ((UiBridge) this.target).owner.activity, (String) this.payload, Toast.LENGTH_SHORT).show();
                return;
            case 1: {
                ArrayList operations = (ArrayList) this.payload;
                x0 operation = (x0) this.target;
                // The operation is applied only while it is still in the list. Removing it first
                // means a second run for the same operation does nothing.
                if (operations.contains(operation)) {
                    operations.remove(operation);
                    CommonUtils.applyState(operation.c.S0, operation.a);
                    return;
                }
                return;
            }
            case 2:
                synchronized (((ListenerCallback) this.target).lock) {
                    ((OnComplete) ((ListenerCallback) this.target).listener).onComplete((TaskImpl) this.payload);
                }
                return;
            case 3:
                notifyFailure();
                return;
            case 4:
                notifySuccess();
                return;
            case 5: {
                BoundedDispatcher limitedDispatcher = (BoundedDispatcher) this.target;
                TaskDispatcher dispatcher = limitedDispatcher.dispatcher;
                int runCount = 0;
                // After 16 tasks the worker is handed back to the dispatcher if it wants a dispatch
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable th) {
                        // A throwing task is passed to the coroutine exception handler and the
                        // loop goes on, so one failure never stops the drain.
                        CoroutineErrors.handleException(EmptyContext.INSTANCE, th);
                    }
                    Runnable next = limitedDispatcher.nextTask();
                    if (next == null) {
                        // An empty queue ends this worker here without any re-dispatch.
                        return;
                    }
                    // The next task is kept in payload, so when this runnable is handed back to
                    // the dispatcher below it resumes with a task already taken from the queue.
                    this.payload = next;
                } while (++runCount < 16 || !dispatcher.isDispatchNeeded(limitedDispatcher));
                dispatcher.dispatch(limitedDispatcher, this);
                return;
            }
            case 6:
                ((LifecycleWatcher) this.payload).activity = this.target;
                return;
            case 7:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((LifecycleWatcher) this.target);
                return;
            case 8: {
                Object token = this.target;
                Object activityThread = this.payload;
                try {
                    // The reflective variant that takes a reason string is used when it was found.
                    // Otherwise the two-argument variant is called. Both get false as the flag
                    // argument.
                    Method method = Recreator.stopActivityWithReason;
                    if (method != null) {
                        method.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                        return;
                    }
                    Recreator.stopActivity.invoke(activityThread, token, Boolean.FALSE);
                    return;
                } catch (RuntimeException e) {
                    // Only an exception whose class is exactly RuntimeException and whose message
                    // starts with "Unable to stop" propagates. Subclasses and other messages are
                    // swallowed, and any other Throwable is only logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                    return;
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                    return;
                }
            }
            case 9:
                WorkLogger.get().debug(DelayedScheduler.TAG, "Scheduling work " + ((WorkEntry) this.payload).id);
                ((DelayedScheduler) this.target).scheduler.schedule((WorkEntry) this.payload);
                return;
            */
            case 10: {
                SearchFragment screen = (SearchFragment) this.target;
                // The adapter is attached before the list is made visible.
                screen.resultsList.setAdapter((ItemAdapter) this.payload);
                screen.resultsList.setVisibility(View.VISIBLE);
                return;
            }
            case 11:
                ((View) this.payload).setVisibility(((ContentSlideView) this.target).isStateOpen() ? View.VISIBLE : View.GONE);
                return;
            /* Left out: kinds 12-13: androidx.loader's AsyncTaskLoader delivery and WorkManager foreground tracking (private library fields); nothing in the app builds them.
            case 12: {
                LoadTask task = (LoadTask) this.target;
                Object result = this.payload;
                if (task.cancelled.get()) {
                    AsyncLoader loader = task.loader;
                    // A cancelled task matters only if it is still the loader's cancelling task.
                    // Clearing it lets the pending task start.
                    if (loader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else {
                    AsyncLoader loader = task.loader;
                    // A result is delivered only from the loader's current task, and only while
                    // the loader is not abandoned. Results from superseded tasks are dropped.
                    if (loader.task == task) {
                        if (!loader.abandoned) {
                            SystemClock.uptimeMillis();
                            loader.task = null;
                            androidx.lifecycle.z_2 liveData = loader.liveData;
                            if (liveData != null) {
                                // The delivery call depends on whether this runs on the main
                                // looper.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    liveData.j(result);
                                } else {
                                    liveData.h(result);
                                }
                            }
                        }
                    } else if (loader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                }
                // Status 3 is set on every path, whether the result was delivered or dropped.
                task.status = 3;
                return;
            }
            case 13:
                storeEntry();
                return;
            */
            case 14: {
                FolderLoadThread handler = (FolderLoadThread) this.target;
                AdvancedFilePickerBrowser advancedFilePickerBrowser = handler.browser;
                // Status 4 does nothing and 7 shows the empty-files view. Status 2 and unlisted
                // codes hide the browsing controls, while 12 and 13 keep pull-to-refresh live.
                int status = ((StatusException) this.payload).code;
                if (status == 4) {
                    return;
                }
                if (status != 7) {
                    // Status 2 also clears the navigator's refresh listener, which the fallback
                    // branch below leaves as it was.
                    if (status == 2) {
                        app.dialogs.MessageDialog.show(advancedFilePickerBrowser.getContext(), R.drawable.ic_warning, advancedFilePickerBrowser.getString(ErrorMapper.messageFor(status)), null);
                        advancedFilePickerBrowser.homeScroll.setVisibility(View.VISIBLE);
                        advancedFilePickerBrowser.swipeRefresh.setVisibility(View.GONE);
                        advancedFilePickerBrowser.secondToolbar.setVisibility(View.GONE);
                        advancedFilePickerBrowser.rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
                        advancedFilePickerBrowser.noFilesView.setVisibility(View.GONE);
                        advancedFilePickerBrowser.loadingView.setVisibility(View.GONE);
                        advancedFilePickerBrowser.swipeRefresh.setEnabled(false);
                        advancedFilePickerBrowser.swipeRefresh.setRefreshing(false);
                        advancedFilePickerBrowser.swipeRefresh.setOnRefreshListener(null);
                        advancedFilePickerBrowser.selectionActionLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (status == 12 || status == 13) {
                        app.dialogs.MessageDialog.show(advancedFilePickerBrowser.getContext(), R.drawable.ic_warning, advancedFilePickerBrowser.getString(ErrorMapper.messageFor(status)), null);
                        // The handler's refresh listener is installed so a swipe can retry the
                        // load.
                        advancedFilePickerBrowser.swipeRefresh.setOnRefreshListener(new DocumentTreeResultHandler(advancedFilePickerBrowser));
                        advancedFilePickerBrowser.swipeRefresh.setVisibility(View.VISIBLE);
                        advancedFilePickerBrowser.noFilesView.setVisibility(View.GONE);
                        advancedFilePickerBrowser.loadingView.setVisibility(View.GONE);
                        advancedFilePickerBrowser.swipeRefresh.setEnabled(true);
                        advancedFilePickerBrowser.swipeRefresh.setRefreshing(false);
                        return;
                    }
                    app.dialogs.MessageDialog.show(advancedFilePickerBrowser.getContext(), R.drawable.ic_warning, advancedFilePickerBrowser.getString(ErrorMapper.messageFor(status)), null);
                    advancedFilePickerBrowser.homeScroll.setVisibility(View.VISIBLE);
                    advancedFilePickerBrowser.swipeRefresh.setVisibility(View.GONE);
                    advancedFilePickerBrowser.secondToolbar.setVisibility(View.GONE);
                    advancedFilePickerBrowser.rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
                    advancedFilePickerBrowser.noFilesView.setVisibility(View.GONE);
                    advancedFilePickerBrowser.loadingView.setVisibility(View.GONE);
                    advancedFilePickerBrowser.swipeRefresh.setEnabled(false);
                    advancedFilePickerBrowser.swipeRefresh.setRefreshing(false);
                    advancedFilePickerBrowser.selectionActionLayout.setVisibility(View.GONE);
                    return;
                }
                advancedFilePickerBrowser.swipeRefresh.setVisibility(View.GONE);
                advancedFilePickerBrowser.noFilesView.setVisibility(View.VISIBLE);
                app.dialogs.MessageDialog.show(advancedFilePickerBrowser.getContext(), R.drawable.ic_warning, advancedFilePickerBrowser.getString(ErrorMapper.messageFor(status)), null);
                advancedFilePickerBrowser.selectionActionLayout.setVisibility(View.GONE);
                return;
            }
            /* Left out: kinds 15-18: WorkManager's serial executor, Play services sign-in/connection callbacks (not served) and androidx.core's font request callback; nothing in the app builds them.
            case 15:
                runAndRelease();
                return;
            case 16: {
                ConnectionStatus result = (ConnectionStatus) this.payload;
                ServiceCallbacks callbacks = (ServiceCallbacks) this.target;
                ApiClient client = callbacks.client;
                ApiConnection connection = (ApiConnection) callbacks.manager.connections.get(callbacks.apiKey);
                // With no registered connection for this key, the result is dropped.
                if (connection != null) {
                    if (result.errorCode == 0) {
                        callbacks.ready = true;
                        // When sign-in is required, the request waits for the account accessor.
                        // Case 17 sends it if ready is already true, so the request fires from
                        // whichever of the two arrives second.
                        if (client.requiresSignIn()) {
                            if (callbacks.ready) {
                                AccountAccessor accessor = callbacks.accountAccessor;
                                if (accessor != null) {
                                    client.getRemoteService(accessor, callbacks.scopes);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        try {
                            client.getRemoteService(null, client.getDefaultScopes());
                            return;
                        } catch (SecurityException e) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            client.disconnect("Failed to get service from broker.");
                            connection.handleFailure(new ConnectionStatus(10), null);
                            return;
                        }
                    }
                    // Any non-zero error code goes to the connection's failure handling unchanged.
                    connection.handleFailure(result, null);
                    return;
                }
                return;
            }
            case 17: {
                SignInHandler handler = (SignInHandler) this.target;
                SignInReply reply = (SignInReply) this.payload;
                ConnectionStatus status = reply.status;
                if (status.errorCode != 0) {
                    handler.callbacks.reportFailure(status);
                    handler.signInClient.disconnect();
                    return;
                }
                AccountResponse response = reply.accountResponse;
                Checks.requireNonNull(response);
                ConnectionStatus accountStatus = response.status;
                // Sign-in can succeed while account resolution fails. That case is logged as
                // unexpected and reported with the account status.
                if (accountStatus.errorCode != 0) {
                    String description = String.valueOf(accountStatus);
                    Exception trace = new Exception();
                    Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(description), trace);
                    handler.callbacks.reportFailure(accountStatus);
                    handler.signInClient.disconnect();
                    return;
                }
                ServiceCallbacks callbacks = handler.callbacks;
                IBinder binder = response.accessorBinder;
                AccountAccessor accessor;
                if (binder == null) {
                    accessor = null;
                } else {
                    int stubVersion = AccountAccessorStub.version;
                    // queryLocalInterface returns the accessor object itself when the binder lives
                    // in this process. A binder from another process is wrapped in a proxy.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                    if (localInterface instanceof AccountAccessor) {
                        accessor = (AccountAccessor) localInterface;
                    } else {
                        accessor = new AccountAccessorProxy(binder);
                    }
                }
                Set scopes = handler.scopes;
                // A missing accessor or missing scopes is reported as status code 4.
                if (accessor == null || scopes == null) {
                    Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                    callbacks.reportFailure(new ConnectionStatus(4));
                } else {
                    callbacks.accountAccessor = accessor;
                    callbacks.scopes = scopes;
                    if (callbacks.ready) {
                        callbacks.client.getRemoteService(accessor, scopes);
                    }
                }
                // The sign-in client is disconnected on every path, success or failure.
                handler.signInClient.disconnect();
                return;
            }
            case 18: {
                FontRequestHolder holder = (FontRequestHolder) this.payload;
                Typeface typeface = (Typeface) this.target;
                FontCallback callback = (FontCallback) holder.callback;
                // Without a callback, the retrieved typeface is dropped.
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                    return;
                }
                return;
            }
            */
            case 19:
                ((Consumer) this.payload).accept(this.target);
                return;
            /* Left out: kind 20: RecyclerView ItemTouchHelper's swipe-end check (private fields); nothing in the app builds it.
            case 20: {
                SwipeAnimation animation = (SwipeAnimation) this.payload;
                ItemHolder holder = animation.holder;
                SwipeHelper helper = (SwipeHelper) this.target;
                RecyclerView recyclerView = helper.recyclerView;
                // Nothing happens if the list is gone, the animation was overridden or the holder
                // has no position (-1).
                if (recyclerView != null && recyclerView.T && !animation.overridden && holder.getPosition() != -1) {
                    ItemAnimatorBase itemAnimator = helper.recyclerView.getItemAnimator();
                    // While the item animator or any recover animation is still running, this
                    // runnable reposts itself to the list and checks again. onSwiped fires only
                    // once all of them are done.
                    if (itemAnimator == null || !itemAnimator.isRunning()) {
                        ArrayList animations = helper.recoverAnimations;
                        int size = animations.size();
                        int index = 0;
                        while (true) {
                            if (index >= size) {
                                helper.callback.onSwiped(holder);
                                return;
                            }
                            // Another recover animation is still running: try again later
                            if (!((SwipeAnimation) animations.get(index)).ended) {
                                break;
                            }
                            index++;
                        }
                    }
                    helper.recyclerView.post(this);
                    return;
                }
                return;
            }
            */
            case 21: {
                SmbLoginFragment dialog = ((NetworkScanThread) this.target).fragment;
                LibraryDatabase database = KuroReaderApp.getInstance().database;
                ServerLogin connection = (ServerLogin) this.payload;
                ServerLogin existing = null;
                // Without a name, or with type 0, the duplicate check is skipped and the insert is
                // tried directly.
                if (connection.name != null && connection.id != 0) {
                    String selection = "name= ? AND type = " + ConnectionType.toCode(connection.id);
                    // The name is bound as an argument, while the type code is built into the
                    // selection string. The limit of "1" means the first matching row is enough.
                    try (Cursor query = ((SQLiteDatabase) database.connectionsDb).query("connections", ComicColumns.CONNECTION_COLUMNS, selection, new String[]{connection.name}, null, null, null, "1")) {
                        if (query.moveToFirst()) {
                            existing = new ServerLogin();
                            existing.providerType = query.getInt(query.getColumnIndex("_id"));
                            existing.id = ConnectionFactory.connectionTypeFromCode(query.getInt(query.getColumnIndex("type")));
                            existing.name = query.getString(query.getColumnIndex("name"));
                            existing.host = query.getString(query.getColumnIndex("host"));
                            existing.share = query.getString(query.getColumnIndex("host_ip"));
                            existing.port = query.getInt(query.getColumnIndex("port"));
                            existing.basePath = query.getString(query.getColumnIndex("start_path"));
                            existing.guest = query.getInt(query.getColumnIndex("anonymous")) == 1;
                            existing.user = query.getString(query.getColumnIndex("username"));
                            // The stored password is decoded only for non-anonymous rows.
                            if (!existing.guest) {
                                existing.password = Utils.decryptString(query.getString(query.getColumnIndex("password")));
                            }
                            existing.token = query.getString(query.getColumnIndex("extra"));
                        }
                    }
                }
                // Any matching row counts as a duplicate. The dialog is unlocked so the input can
                // be changed.
                if (existing != null) {
                    app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_warning, dialog.getString(R.string.cloud_login_error_exists), null);
                    dialog.setInputsEnabled(true);
                    dialog.createButton.setText(R.string.library_collection_create_action);
                    dialog.createButton.setIconResource(R.drawable.ic_add);
                    dialog.createButton.setEnabled(true);
                    return;
                }
                // If the insert fails, the dialog stays open with its inputs re-enabled.
                if (KuroReaderApp.getInstance().database.insertConnection(connection)) {
                    app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_done, dialog.getString(R.string.cloud_login_success), null);
                    dialog.dismiss();
                    return;
                }
                app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_warning, dialog.getString(R.string.cloud_login_error), null);
                dialog.setInputsEnabled(true);
                dialog.createButton.setText(R.string.library_collection_create_action);
                dialog.createButton.setIconResource(R.drawable.ic_add);
                dialog.createButton.setEnabled(true);
                return;
            }
            case 22: {
                SmbLoginFragment dialog = ((NetworkScanThread) this.target).fragment;
                dialog.setInputsEnabled(true);
                dialog.createButton.setText(R.string.library_collection_create_action);
                dialog.createButton.setIconResource(R.drawable.ic_add);
                dialog.createButton.setEnabled(true);
                // The inputs are restored before the status message is shown.
                app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_warning, dialog.getString(ErrorMapper.messageFor(((StatusException) this.payload).code)), null);
                return;
            }
            case 23: {
                Context activity = (BackupRestoreActivity) ((BackupTask) this.target).target;
                // The exception message is shown as detail text and may be null.
                app.dialogs.MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.backup_data_restore_error), ((Exception) this.payload).getMessage());
                return;
            }
            case 24: {
                BackupRestoreActivity backupRestoreActivity = (BackupRestoreActivity) this.target;
                backupRestoreActivity.importDataDetailsLayout.setVisibility(View.GONE);
                Uri uri = (Uri) this.payload;
                DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
                // Refuse DOCTYPE declarations and entity expansion in backup files where the parser allows it
                try {
                    newInstance.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException unsupported) {
                }
                newInstance.setExpandEntityReferences(false);
                Element element = null;
                // Any read or parse error leaves element null, which is shown below as an invalid
                // backup instead of being thrown.
                try {
                    DocumentBuilder newDocumentBuilder = newInstance.newDocumentBuilder();
                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(backupRestoreActivity.getContentResolver().openInputStream(uri));
                    NodeList elementsByTagName = newDocumentBuilder.parse(inputSource).getElementsByTagName("KuroBackupData");
                    // Only the first KuroBackupData element is used. A document without one also
                    // yields null.
                    element = (Element) elementsByTagName.item(0);
                } catch (IOException | ParserConfigurationException | SAXException ignored) {
                }
                backupRestoreActivity.xmlElement = element;
                if (element == null) {
                    app.dialogs.MessageDialog.show(backupRestoreActivity, R.drawable.ic_error_outline, R.string.error, R.string.backup_data_restore_error_invalid);
                    return;
                }
                if (element.getAttribute("version") != null) {
                    // The parsed version is discarded, and a missing or non-numeric version
                    // attribute is shown as an invalid backup.
                    try {
                        Integer.parseInt(backupRestoreActivity.xmlElement.getAttribute("version"));
                    } catch (NumberFormatException e) {
                        app.dialogs.MessageDialog.show(backupRestoreActivity, R.drawable.ic_error_outline, R.string.error, R.string.backup_data_restore_error_invalid);
                        return;
                    }
                    backupRestoreActivity.setViewText(R.id.backup_origin_value, backupRestoreActivity.getAppLabel(backupRestoreActivity.xmlElement.getAttribute("origin")));
                    Element element2 = backupRestoreActivity.xmlElement;
                    String attribute = element2.getAttribute("appVersion");
                    Element element3 = backupRestoreActivity.xmlElement;
                    String attribute2 = element3.getAttribute("appBuild");
                    Element element4 = backupRestoreActivity.xmlElement;
                    String attribute3 = element4.getAttribute("date");
                    // For example, appVersion "2.1" and appBuild "45" are shown as "v2.1 (45)".
                    backupRestoreActivity.setViewText(R.id.backup_version_value, "v" + attribute + " (" + attribute2 + ")");
                    if (attribute3.isEmpty()) {
                        backupRestoreActivity.setViewText(R.id.backup_date_value, backupRestoreActivity.getString(R.string.unknown_category));
                    } else {
                        // The date attribute holds epoch milliseconds. Style 3 is SHORT for the
                        // date and 2 is MEDIUM for the time, and a non-numeric value is shown
                        // as unknown.
                        try {
                            backupRestoreActivity.setViewText(R.id.backup_date_value, DateFormat.getDateTimeInstance(3, 2).format(new Date(Long.parseLong(attribute3))));
                        } catch (NumberFormatException e) {
                            backupRestoreActivity.setViewText(R.id.backup_date_value, backupRestoreActivity.getString(R.string.unknown_category));
                        }
                    }
                    Element element5 = backupRestoreActivity.xmlElement;
                    NodeList elementsByTagName2 = element5.getElementsByTagName("PreferenceData");
                    Element element6 = backupRestoreActivity.xmlElement;
                    NodeList elementsByTagName3 = element6.getElementsByTagName("Database");
                    Element element7 = backupRestoreActivity.xmlElement;
                    NodeList elementsByTagName4 = element7.getElementsByTagName("FileManagerData");
                    backupRestoreActivity.importDataDetailsLayout.setVisibility(View.VISIBLE);
                    // Each import box is checked and enabled only when its section exists in the
                    // backup.
                    if (elementsByTagName2.getLength() == 0) {
                        backupRestoreActivity.importSettingsBox.setChecked(false);
                        backupRestoreActivity.importSettingsBox.setEnabled(false);
                    } else {
                        backupRestoreActivity.importSettingsBox.setChecked(true);
                        backupRestoreActivity.importSettingsBox.setEnabled(true);
                    }
                    if (elementsByTagName3.getLength() == 0) {
                        // pendingRestore becomes true below only when the history section lists at
                        // least one book.
                        backupRestoreActivity.pendingRestore = false;
                        backupRestoreActivity.importDatabaseBox.setChecked(false);
                        backupRestoreActivity.importDatabaseBox.setEnabled(false);
                        backupRestoreActivity.importHistoryBox.setChecked(false);
                        backupRestoreActivity.importHistoryBox.setEnabled(false);
                        // Visibility 8 is View.GONE.
                        backupRestoreActivity.findViewById(R.id.import_comic_data_details).setVisibility(View.GONE);
                        backupRestoreActivity.findViewById(R.id.import_history_details).setVisibility(View.GONE);
                    } else {
                        backupRestoreActivity.importDatabaseBox.setChecked(true);
                        backupRestoreActivity.importDatabaseBox.setEnabled(true);
                        backupRestoreActivity.importHistoryBox.setChecked(true);
                        backupRestoreActivity.importHistoryBox.setEnabled(true);
                        Element element8 = (Element) elementsByTagName3.item(0);
                        NodeList elementsByTagName5 = element8.getElementsByTagName("ComicData");
                        // Each count reads only the first container element of its kind. A missing
                        // container yields null and is left out of the summary.
                        NodeList elementsByTagName6 = elementsByTagName5.getLength() != 0 ? ((Element) elementsByTagName5.item(0)).getElementsByTagName("ComicBookData") : null;
                        NodeList elementsByTagName7 = element8.getElementsByTagName("AuthorData");
                        NodeList elementsByTagName8 = elementsByTagName7.getLength() != 0 ? ((Element) elementsByTagName7.item(0)).getElementsByTagName("Author") : null;
                        NodeList elementsByTagName9 = element8.getElementsByTagName("BookmarkData");
                        NodeList elementsByTagName10 = elementsByTagName9.getLength() != 0 ? ((Element) elementsByTagName9.item(0)).getElementsByTagName("Bookmark") : null;
                        NodeList elementsByTagName11 = element8.getElementsByTagName("Collections");
                        NodeList elementsByTagName12 = elementsByTagName11.getLength() != 0 ? ((Element) elementsByTagName11.item(0)).getElementsByTagName("Collection") : null;
                        NodeList elementsByTagName13 = element8.getElementsByTagName("HistoryData");
                        NodeList elementsByTagName14 = elementsByTagName13.getLength() != 0 ? ((Element) elementsByTagName13.item(0)).getElementsByTagName("ComicBookData") : null;
                        try {
                            StringBuilder sb2 = new StringBuilder();
                            // Non-empty counts are joined with ", ", so 3 books and 2 bookmarks
                            // give two plural strings separated by one comma. An all-empty summary
                            // hides the detail line.
                            if (elementsByTagName6 != null && elementsByTagName6.getLength() != 0) {
                                sb2.append(backupRestoreActivity.getResources().getQuantityString(R.plurals.book_count, elementsByTagName6.getLength(), Integer.valueOf(elementsByTagName6.getLength())));
                            }
                            if (elementsByTagName8 != null && elementsByTagName8.getLength() != 0) {
                                if (sb2.length() != 0) {
                                    sb2.append(", ");
                                }
                                sb2.append(backupRestoreActivity.getResources().getQuantityString(R.plurals.author_count, elementsByTagName8.getLength(), Integer.valueOf(elementsByTagName8.getLength())));
                            }
                            if (elementsByTagName10 != null && elementsByTagName10.getLength() != 0) {
                                if (sb2.length() != 0) {
                                    sb2.append(", ");
                                }
                                sb2.append(backupRestoreActivity.getResources().getQuantityString(R.plurals.bookmark_count, elementsByTagName10.getLength(), Integer.valueOf(elementsByTagName10.getLength())));
                            }
                            if (elementsByTagName12 != null && elementsByTagName12.getLength() != 0) {
                                if (sb2.length() != 0) {
                                    sb2.append(", ");
                                }
                                sb2.append(backupRestoreActivity.getResources().getQuantityString(R.plurals.collection_count, elementsByTagName12.getLength(), Integer.valueOf(elementsByTagName12.getLength())));
                            }
                            if (sb2.length() != 0) {
                                backupRestoreActivity.setViewText(R.id.import_comic_data_details, sb2.toString());
                            } else {
                                backupRestoreActivity.findViewById(R.id.import_comic_data_details).setVisibility(View.GONE);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (elementsByTagName14 == null || elementsByTagName14.getLength() == 0) {
                                backupRestoreActivity.findViewById(R.id.import_history_details).setVisibility(View.GONE);
                            } else {
                                backupRestoreActivity.pendingRestore = true;
                                backupRestoreActivity.findViewById(R.id.import_history_details).setVisibility(View.VISIBLE);
                                backupRestoreActivity.setViewText(R.id.import_history_details, backupRestoreActivity.getResources().getQuantityString(R.plurals.book_count, elementsByTagName14.getLength(), Integer.valueOf(elementsByTagName14.getLength())));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (elementsByTagName4.getLength() == 0) {
                        backupRestoreActivity.importFmAccountsBox.setChecked(false);
                        backupRestoreActivity.importFmAccountsBox.setEnabled(false);
                        backupRestoreActivity.findViewById(R.id.import_fm_accounts_value).setVisibility(View.GONE);
                    } else {
                        backupRestoreActivity.importFmAccountsBox.setChecked(true);
                        // The accounts box is enabled only while the database box is unchecked.
                        // With a Database section present, it starts checked but disabled.
                        backupRestoreActivity.importFmAccountsBox.setEnabled(!backupRestoreActivity.importDatabaseBox.isChecked());
                        NodeList elementsByTagName15 = ((Element) elementsByTagName4.item(0)).getElementsByTagName("FileManagerAccount");
                        try {
                            if (elementsByTagName15 != null && elementsByTagName15.getLength() != 0) {
                                backupRestoreActivity.setViewText(R.id.import_fm_accounts_value, backupRestoreActivity.getResources().getQuantityString(R.plurals.account_count, elementsByTagName15.getLength(), Integer.valueOf(elementsByTagName15.getLength())));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // A backup with none of the three sections disables the import button and
                    // shows a warning.
                    if (elementsByTagName2.getLength() == 0 && elementsByTagName3.getLength() == 0 && elementsByTagName4.getLength() == 0) {
                        backupRestoreActivity.findViewById(R.id.backup_data_import).setEnabled(false);
                        app.dialogs.MessageDialog.show(backupRestoreActivity, R.drawable.ic_warning, R.string.backup_data_restore_error_empty, 0);
                        return;
                    } else {
                        backupRestoreActivity.findViewById(R.id.backup_data_import).setEnabled(true);
                        return;
                    }
                }
                return;
            }
            // Cases 25–28 store the list's current width, which is 0 until the list has been laid
            // out.
            case 25:
                ((ComicGridAdapter) this.target).lastPosition = ((RecyclerView) this.payload).getWidth();
                return;
            case 26:
                ((ComicLibraryAdapter) this.target).displayMode = ((RecyclerView) this.payload).getWidth();
                return;
            case 27:
                ((PageThumbAdapter) this.target).currentPage = ((RecyclerView) this.payload).getWidth();
                return;
            case 28:
                ((PagePreviewAdapter) this.target).pendingIndex = ((RecyclerView) this.payload).getWidth();
                return;
            default: {
                // Any kind outside 0–28 lands here (WorkerThread posts 29 after a deletion) and treats target as
                // a ComicCategoryExpandedFragment.
                ComicCategoryExpandedFragment fragment = (ComicCategoryExpandedFragment) this.target;
                ComicGridAdapter adapter = fragment.adapter;
                ArrayList removedItems = (ArrayList) this.payload;
                ArrayList items = adapter.comics;
                int size = removedItems.size();
                int index = 0;
                while (index < size) {
                    Object item = removedItems.get(index);
                    index++;
                    ComicBookData data = (ComicBookData) item;
                    // Items not in the adapter are skipped, so a duplicate in removedItems is
                    // removed only once.
                    if (items.contains(data)) {
                        // The position is read before removal, so the adapter is told the index
                        // the item had.
                        int position = items.indexOf(data);
                        items.remove(data);
                        adapter.notifyItemRemoved(position);
                    }
                }
                // State is refreshed once, after all removals.
                fragment.updateContinueData(null);
                return;
            }
        }
    }

    /**
     * Takes target first, while the constructor above takes kind first.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Always builds kind 1, with the pending list as payload and the operation as target.
     */
    /* Left out: builds kind 1 (fragment library internal, see run()).
    public TaskRunnable(androidx.fragment.app.h_2 controller, ArrayList operations, x0 operation) {
        this.kind = 1;
        this.payload = operations;
        this.target = operation;
    }
    */

    /**
     * Always builds kind 20, with the swipe helper as target and the animation as payload.
     */
    /* Left out: builds kind 20 (ItemTouchHelper internal, see run()).
    public TaskRunnable(SwipeHelper helper, SwipeAnimation animation, int direction) {
        this.kind = 20;
        this.target = helper;
        this.payload = animation;
    }
    */
}
