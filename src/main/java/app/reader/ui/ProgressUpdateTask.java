/*
 * Applies one progress update to a view on the UI thread, picking the target by kind: an
 * ArchiveReader bar (0), an ActivityLauncher bar (1), a save-image dialog (2), or a cover selector
 * reached through a HostDelegate (any other value). The two reader kinds and the cover selector
 * share one scheme: a hidden bar or a bar whose max is 0 is reset with absolute values, after
 * which progress is added as an increment. The save dialog always takes absolute values and also
 * prints them as text.
 */
package app.reader.ui;

import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import app.accessibility.HostDelegate;
import app.dialogs.CoverSelectorFragment;
import app.imagesave.SaveImagePlugin;
import app.permission.IndicatorCollectionUtils;
import app.prefs.ActivityLauncher;
import app.prefs.ArchiveReader;

public final class ProgressUpdateTask implements Runnable {
    /**
     * Chooses the branch in run and therefore the type that target is cast to.
     */
    public final int kind;
    public final Object target;
    /**
     * Total for the bar; -1 marks a restart in the incremental kinds.
     */
    public final int max;
    /**
     * An absolute position on a reset or in kind 2, otherwise an amount added to the current
     * position.
     */
    public final int progress;

    public ProgressUpdateTask(Object target, int max, int progress, int kind) {
        this.kind = kind;
        this.target = target;
        this.max = max;
        this.progress = progress;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int progress = this.progress;
        int max = this.max;
        Object progressOwner = this.target;
        // kind selects which progress view this runnable updates
        switch (kind) {
            case 0:
                ArchiveReader archiveReader = (ArchiveReader) progressOwner;
                // A max of -1 shows the bar and zeroes its max, which forces the reset branch
                // below; that branch then passes -1 itself to setMax.
                if (max == -1) {
                    ((ProgressBar) archiveReader.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressBar) archiveReader.progressBar).setMax(0);
                }
                // Reset when the bar is unsized or hidden, otherwise accumulate: with max 100 and
                // the bar at 30, a progress of 5 moves it to 35 and clears indeterminate mode.
                if (((ProgressBar) archiveReader.progressBar).getMax() == 0 || ((ProgressBar) archiveReader.progressBar).getVisibility() == View.GONE) {
                    ((ProgressBar) archiveReader.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressBar) archiveReader.progressBar).setMax(max);
                    ((ProgressBar) archiveReader.progressBar).setProgress(progress);
                    return;
                } else {
                    ((ProgressBar) archiveReader.progressBar).setIndeterminate(false);
                    ((ProgressBar) archiveReader.progressBar).setProgress(((ProgressBar) archiveReader.progressBar).getProgress() + progress);
                    return;
                }
            // Same logic as kind 0, applied to the ActivityLauncher's bar.
            case 1:
                ActivityLauncher activityLauncher = (ActivityLauncher) progressOwner;
                if (max == -1) {
                    ((ProgressBar) activityLauncher.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressBar) activityLauncher.progressBar).setMax(0);
                }
                if (((ProgressBar) activityLauncher.progressBar).getMax() == 0 || ((ProgressBar) activityLauncher.progressBar).getVisibility() == View.GONE) {
                    ((ProgressBar) activityLauncher.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressBar) activityLauncher.progressBar).setMax(max);
                    ((ProgressBar) activityLauncher.progressBar).setProgress(progress);
                    return;
                } else {
                    ((ProgressBar) activityLauncher.progressBar).setIndeterminate(false);
                    ((ProgressBar) activityLauncher.progressBar).setProgress(((ProgressBar) activityLauncher.progressBar).getProgress() + progress);
                    return;
                }
            case 2:
                // Either view may be null; each is updated only when present.
                SaveImagePlugin.SaveImageDialog saveImageDialog = (SaveImagePlugin.SaveImageDialog) progressOwner;
                ProgressBar progressBar = saveImageDialog.progressBar;
                if (progressBar != null) {
                    progressBar.setMax(max);
                    // Animated progress is used only on API level N and above; older devices get a
                    // direct set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        IndicatorCollectionUtils.setProgressAnimated(saveImageDialog.progressBar, progress);
                    } else {
                        saveImageDialog.progressBar.setProgress(progress);
                    }
                }
                TextView textView = saveImageDialog.progressText;
                if (textView != null) {
                    // Formats with the default locale, so with progress 3 and max 10 the text
                    // reads 3/10.
                    textView.setText(String.format(Locale.getDefault(), "%d/%d", progress, max));
                    return;
                }
                return;
            default:
                // The fragment is reached through the delegate's target rather than being passed
                // directly.
                CoverSelectorFragment coverSelectorFragment = (CoverSelectorFragment) ((HostDelegate) progressOwner).target;
                // Here -1 only zeroes the max without making anything visible; visibility is
                // restored by the reset branch that the zero max triggers.
                if (max == -1) {
                    coverSelectorFragment.progressIndicator.setMax(0);
                }
                // Visibility is checked on the unpack container, not on the indicator, so hiding
                // that container forces the next update to reset the indicator's max and position.
                if (coverSelectorFragment.progressIndicator.getMax() == 0 || coverSelectorFragment.solidUnpackView.getVisibility() == View.GONE) {
                    coverSelectorFragment.solidUnpackView.setVisibility(View.VISIBLE);
                    coverSelectorFragment.progressIndicator.setMax(max);
                    coverSelectorFragment.progressIndicator.setProgress(progress);
                    return;
                } else {
                    coverSelectorFragment.progressIndicator.setIndeterminate(false);
                    coverSelectorFragment.progressIndicator.setProgress(coverSelectorFragment.progressIndicator.getProgress() + progress);
                    return;
                }
        }
    }
}
