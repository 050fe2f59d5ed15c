package app.prefs;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.archive.ExtractionListener;
import app.reader.ResultCallback;
import app.reader.TaggedCallback;
import app.reader.ui.ComicOpenTask;
import app.reader.ui.ExtractionMessageRunnable;
import app.reader.ui.ProgressUpdateTask;
import app.reader.ui2.ActionRunnable;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.SplashTask;
import app.reader.ui3.AlertDialogFragment;
import app.reader.ui3.DialogCallback;

/**
 * Three small roles, told apart by kind:
 * 0, an activity's result launcher: registered on the activity when it is built, launch(intent,
 * callback) starts an activity and hands its result to that callback (through TaggedCallback kind
 * 0, which reads callback);
 * 13, the confirm callback of the editor's "exit without saving" dialog: it closes the editor;
 * 15, the extraction listener of a NewReaderFragment's ComicOpenTask (opener): progress and the
 * "extracting" message go to the splash screen, and once the archive is listed the reader starts,
 * its page roll is set up and the splash fades out.
 */
public final class ActivityLauncher implements ExtractionListener, DialogCallback {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object opener;
    /** The splash progress bar, found by ExtractionMessageRunnable / SplashTask (kind 15). */
    public Object progressBar;
    /** The callback of the activity launched last (kind 0). */
    public ResultCallback callback;
    private final ActivityResultLauncher<Intent> launcher;

    public ActivityLauncher(ComponentActivity activity, ActivityResultContract<Intent, ActivityResult> contract) {
        this.kind = 0;
        this.owner = activity;
        this.target = null;
        this.opener = null;
        this.launcher = activity.registerForActivityResult(contract, new TaggedCallback(0, this));
    }

    public ActivityLauncher(int kind, Object opener) {
        this.kind = kind;
        this.owner = null;
        this.target = null;
        this.opener = opener;
        this.launcher = null;
    }

    public ActivityLauncher(Object owner, int kind, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.opener = null;
        this.launcher = null;
    }

    /** Starts the activity of intent; its result goes to callback (kind 0). */
    public void launch(Intent intent, ResultCallback callback) {
        this.callback = callback;
        this.launcher.launch(intent);
    }

    private Activity readerActivity() {
        return ((NewReaderFragment) ((ComicOpenTask) opener).owner).getActivity();
    }

    @Override
    public void onFileDone(String fileName, boolean firstFlag, boolean secondFlag) {
        Activity activity = readerActivity();
        if (activity != null) {
            activity.runOnUiThread(new ExtractionMessageRunnable(this, firstFlag, secondFlag, fileName, 1));
        }
    }

    @Override
    public void onProgress(int current, int total) {
        Activity activity = readerActivity();
        if (activity != null) {
            activity.runOnUiThread(new ProgressUpdateTask(this, current, total, 1));
        }
    }

    /**
     * The archive has listed its pages: the splash progress is reset and the reader starts; an
     * archive without images gets the "no images" error instead.
     */
    @Override
    public void onComplete() {
        NewReaderFragment fragment = (NewReaderFragment) ((ComicOpenTask) opener).owner;
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new SplashTask(this, 0));
        if (fragment.archive.getPageCount() == 0) {
            activity.runOnUiThread(() -> {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.titleRes = R.string.error_opening_file;
                dialog.message = fragment.getString(R.string.error_opening_file_no_images);
                dialog.cancelable = false;
                dialog.showCancel = false;
                dialog.callback = this;
                dialog.show(fragment.getParentFragmentManager(), "dialog_error");
            });
            return;
        }
        activity.runOnUiThread(fragment::onArchiveReady);
        // Then the page roll is set up and the splash fades out (at once, or when the reader is
        // marked ready).
        activity.runOnUiThread(new ActionRunnable(fragment, 5));
        activity.runOnUiThread(new ActionRunnable(fragment, 3));
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onCancel2() {
    }

    /** Kind 13 closes the editor without saving; kind 15 leaves a reader that has no pages. */
    @Override
    public void onConfirm() {
        if (kind == 13) {
            ((Activity) owner).finish();
        } else if (kind == 15) {
            Activity activity = readerActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
