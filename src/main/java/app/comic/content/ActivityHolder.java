package app.comic.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.cover.UiRunnable;
import app.metadata.toc.TocItemEditFragment;
import app.offline.CacheListener;
import app.offline.OfflineCache;
import app.reader.ui2.FragmentHolder;
import app.reader.ui3.DialogCallback;
import app.reader.ui.ReaderFragment;
import app.ui4.DownloadUiRunnable;
import app.webtoon.PageProvider;

import br.com.telbetix.leitor_manga.views.PassiveSyncMotionLayout;

import gdrive.sync.SyncListener;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one object of the app (an activity or a fragment) and answers, by kind, the callback it
 * was made for:
 * 1 only carries the activity (the update check);
 * 7 and 10 close the reader whose file could not be opened once its error dialog is answered;
 * 11 gives the webtoon view the reader's page count;
 * 12 takes the page picked in a TOC item editor's page list;
 * 15 keeps a PassiveSyncMotionLayout's shadow hit area in step with its transition;
 * 26 shows a viewer's download of a remote comic into the cache.
 * The static helpers resolve SMB host names to addresses and remember the answers.
 */
public final class ActivityHolder implements DialogCallback, SyncListener, CacheListener, MotionLayout.TransitionListener, PageProvider {
    public static final ConcurrentHashMap<String, String> hostAddresses = new ConcurrentHashMap<>();

    public final int kind;
    public final Object target;

    public ActivityHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The address a host name was last resolved to, or null if it has not been resolved. */
    public static String findAddress(String host) {
        return host == null ? null : hostAddresses.get(host.toLowerCase());
    }

    /** Same as findAddress: the cached address of a host, or null. */
    public static String cachedHostIp(String host) {
        return findAddress(host);
    }

    /**
     * Resolves a host name to its IP address and remembers it. A name that can't be resolved is
     * returned unchanged.
     */
    public static String resolveAddress(String host) {
        try {
            String address = InetAddress.getByName(host).getHostAddress();
            hostAddresses.put(host.toLowerCase(), address);
            return address;
        } catch (Exception e) {
            return host;
        }
    }

    public static String resolveHost(String host) {
        return resolveAddress(host);
    }

    public final void closeReader() {
        switch (this.kind) {
            case 7:
                ((Activity) this.target).finish();
                return;
            case 10:
                Activity activity = ((FragmentHolder) this.target).owner.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
        }
    }

    @Override
    public void onDismiss() {
        closeReader();
    }

    @Override
    public void onCancel2() {
        closeReader();
    }

    @Override
    public void onConfirm() {
        closeReader();
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onScopesChanged(HashSet scopes) {
    }

    /** Kind 12: page (0-based) was picked; it becomes the entry's page number. */
    @Override
    public void onStatusChanged(int status) {
        if (this.kind == 12) {
            TocItemEditFragment fragment = (TocItemEditFragment) this.target;
            fragment.pageNumberLayout.getEditText().setText(String.valueOf(status + 1));
            fragment.hidePageSelector();
        }
    }

    @Override
    public void onStart() {
        ((Activity) this.target).runOnUiThread(new DownloadUiRunnable(this, 1));
    }

    @Override
    public void onProgress(int progress) {
        ((Activity) this.target).runOnUiThread(new UiRunnable(this, 16, progress + "%"));
    }

    @Override
    public void onMessage(String msg) {
        ((Activity) this.target).runOnUiThread(new UiRunnable(this, 16, msg));
    }

    @Override
    public void onError(int err) {
        ((Activity) this.target).runOnUiThread(new UiRunnable(this, 16, ((Activity) this.target).getString(err)));
    }

    @Override
    public void onCacheReady(OfflineCache cache) {
        new Handler(Looper.getMainLooper()).post(new DownloadUiRunnable(this, 0));
    }

    @Override
    public void onDone() {
        ((Activity) this.target).runOnUiThread(new DownloadUiRunnable(this, 0));
    }

    public final void syncShadow(MotionLayout layout) {
        PassiveSyncMotionLayout motionLayout = (PassiveSyncMotionLayout) layout;
        if (motionLayout.backgroundShadow != null) {
            motionLayout.backgroundShadow.getHitRect(motionLayout.shadowHitRect);
        }
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
        syncShadow(motionLayout);
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        syncShadow(motionLayout);
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }

    /** Kind 11: the number of pages of the reader's comic. */
    @Override
    public int getPageCount() {
        return ((ReaderFragment) this.target).getPageCount();
    }
}
