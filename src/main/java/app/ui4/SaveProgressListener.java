/*
 * Reports the progress of a comic editor save job: its callbacks move a progress bar and post
 * runnables to the activity's UI thread. Every failure or cancel path first deletes whatever
 * output already exists at fileUri. onBytes is expected before onProgress, since it fixes the
 * bar's maximum at 100 so that later progress values read as percentages.
 */
package app.ui4;

import android.animation.Animator;
import android.net.Uri;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.codec.AccountUtil;
import app.cover.UiRunnable;
import app.reader.VisibilityAnimListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

public final class SaveProgressListener implements ZipProgressListener {
    public final EditComicActivity activity;
    public final ProgressBar progressBar;
    public final Uri fileUri;
    /**
     * Holds the last value passed to onBytes; nothing in this class reads it back.
     */
    public long totalBytes;

    public SaveProgressListener(EditComicActivity activity, ProgressBar progressBar, Uri fileUri) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.fileUri = fileUri;
    }

    @Override
    public final void onComplete() {
        UiRunnable r = new UiRunnable(this, 12, fileUri);
        activity.runOnUiThread(r);
    }

    @Override
    public final void onProgress(int progress) {
        // The bar is set on the calling thread. Progress from 2 to 100 also posts a progress
        // update, and exactly 100 posts a saving-screen update as well, so 100 sends two runnables
        // while 0 and 1 only move the bar.
        progressBar.setProgress(progress);
        EditComicActivity act = activity;
        if (progress <= 100 && progress > 1) {
            SaveProgressRunnable r = new SaveProgressRunnable(this, progress, 0);
            act.runOnUiThread(r);
        }
        if (progress == 100) {
            SavingScreenRunnable r = new SavingScreenRunnable(this, 0);
            act.runOnUiThread(r);
        }
    }

    @Override
    public final void onBytes(long bytes) {
        totalBytes = bytes;
        // The scale stays at 100 whatever the byte count, so onProgress values are percentages.
        progressBar.setMax(100);
        EditComicActivity act = activity;
        SavingScreenRunnable r = new SavingScreenRunnable(this, 1);
        act.runOnUiThread(r);
    }

    // Removes the partial output and hides the saving overlay with a shrinking circular reveal.
    @Override
    public final void onCancel() {
        Uri uri = fileUri;
        if (AccountUtil.exists(uri)) {
            AccountUtil.delete(uri);
        }
        EditComicActivity act = activity;
        View view = act.findViewById(R.id.finish_saving);
        int w = view.getWidth();
        int h = view.getHeight();
        // The view's diagonal is a radius that still covers the whole view from its centre; for
        // example, 300 by 400 pixels gives 500. The reveal shrinks from that radius to 0, and the
        // listener acts on the view when the animation ends.
        float radius = (float) Math.sqrt((h * h) + (w * w));
        int cx = view.getLeft() + (view.getWidth() / 2);
        int cy = view.getTop() + (view.getHeight() / 2);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0.0f);
        anim.addListener(new VisibilityAnimListener(view, 9));
        anim.start();
    }

    @Override
    public final void onError(int msg) {
        Uri uri = fileUri;
        if (AccountUtil.exists(uri)) {
            AccountUtil.delete(uri);
        }
        EditComicActivity act = activity;
        SaveProgressRunnable r = new SaveProgressRunnable(this, msg, 1);
        act.runOnUiThread(r);
    }

    @Override
    public final void onError(String msg) {
        Uri uri = fileUri;
        if (AccountUtil.exists(uri)) {
            AccountUtil.delete(uri);
        }
        EditComicActivity act = activity;
        UiRunnable r = new UiRunnable(this, 13, msg);
        act.runOnUiThread(r);
    }
}
