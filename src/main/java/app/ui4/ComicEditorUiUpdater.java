/*
 * Bridges a background comic-save job to the editor screen. Each public method wraps the views and
 * flags it needs into a Runnable and posts it with runOnUiThread, so callers on a worker thread
 * never touch views themselves. processUri and processPath build the same SaveTask and differ only
 * in the source they pass and in the trailing mode number. updateProgress turns a percentage into
 * a ProgressUpdater and, at exactly 100, also into a SaveFinishedUpdater. The mutable totalBytes
 * field is shared with ProgressUpdater, which reads it when the posted runnable runs.
 */
package app.ui4;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tips.TipUpdater;

import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.views.TipCardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ComicEditorUiUpdater {
    public final ComicEditorNewActivity activity;
    public final LinearProgressIndicator progressBar;
    public final TextView titleView;
    public final TextView percentView;
    public final TextView countView;
    /**
     * Item total shown as the denominator of the "current/total" counter; it is passed unchanged
     * to every ProgressUpdater.
     */
    public final long totalCount;
    public final CircularProgressIndicator spinner;
    public final ImageView doneIcon;
    /**
     * These three flags are fixed at construction and forwarded as they are to every SaveTask
     * built by processUri and processPath.
     */
    public final boolean overwrite;
    public final boolean convertImages;
    public final boolean showTips;
    public final TextView statusText;
    public final ImageView thumbnail;
    public final TextView messageView;
    public final TextView footerText;
    public final MaterialButton saveButton;
    public final MaterialButton cancelButton;
    public final View panel;
    public final TipCardView tipCard;

    public ComicEditorUiUpdater(
            ComicEditorNewActivity activity,
            LinearProgressIndicator progressBar,
            TextView titleView,
            TextView percentView,
            TextView countView,
            long totalCount,
            CircularProgressIndicator spinner,
            ImageView doneIcon,
            boolean overwrite,
            boolean convertImages,
            boolean showTips,
            TextView statusText,
            ImageView thumbnail,
            TextView messageView,
            TextView footerText,
            MaterialButton saveButton,
            MaterialButton cancelButton,
            View panel,
            TipCardView tipCard) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.percentView = percentView;
        this.countView = countView;
        this.totalCount = totalCount;
        this.spinner = spinner;
        this.doneIcon = doneIcon;
        this.overwrite = overwrite;
        this.convertImages = convertImages;
        this.showTips = showTips;
        this.statusText = statusText;
        this.thumbnail = thumbnail;
        this.messageView = messageView;
        this.footerText = footerText;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.panel = panel;
        this.tipCard = tipCard;
    }

    /**
     * Not final and not set in the constructor, so it stays 0 until something assigns it;
     * ProgressUpdater reads it when its runnable executes, not when updateProgress is called.
     */
    public long totalBytes;

    /**
     * The count is passed to SaveErrorUpdater together with the message view, panel and tip card,
     * and that runnable does its work on the UI thread.
     */
    public void showCount(int newCount) {
        Runnable r = new SaveErrorUpdater(messageView, panel, tipCard, newCount);
        activity.runOnUiThread(r);
    }

    /**
     * Uses TipUpdater with mode 1 and the same message view, panel and tip card as showCount.
     */
    public void showTip(String tip) {
        Runnable r = new TipUpdater(messageView, panel, tipCard, tip, 1);
        activity.runOnUiThread(r);
    }

    public void processUri(Uri uri) {
        // The trailing 1 marks the Uri form of SaveTask; processPath passes a String and 0
        // instead.
        Runnable r = new SaveTask(
            this, overwrite, uri, convertImages, showTips,
            progressBar, statusText, thumbnail, messageView,
            footerText, saveButton, cancelButton, panel, 1
        );
        activity.runOnUiThread(r);
    }

    public void processPath(String path) {
        Runnable r = new SaveTask(
            this, overwrite, path, convertImages, showTips,
            progressBar, statusText, thumbnail, messageView,
            footerText, saveButton, cancelButton, panel, 0
        );
        activity.runOnUiThread(r);
    }

    /**
     * complete is a percentage. Values of 1 or less and values above 100 post nothing. For
     * example, 50 posts only a ProgressUpdater, while 100 posts a ProgressUpdater and then a
     * SaveFinishedUpdater, and they run in that order.
     */
    public void updateProgress(int complete, int current) {
        int limit = 100;
        // The title view is what both runnables rewrite: the writing text during progress, then
        // the finishing text at 100.
        TextView percentTextView = titleView;

        Activity activity = this.activity;
        LinearProgressIndicator progressBar = this.progressBar;

        if (complete <= limit && complete > 1) {
            Runnable r = new ProgressUpdater(
                this, progressBar, complete, percentTextView,
                this.percentView, this.countView, current, this.totalCount
            );
            activity.runOnUiThread(r);
        }

        if (complete == limit) {
            Runnable finishedUpdater = new SaveFinishedUpdater(
                progressBar, complete, this.spinner, doneIcon, percentTextView
            );
            activity.runOnUiThread(finishedUpdater);
        }
    }
}
