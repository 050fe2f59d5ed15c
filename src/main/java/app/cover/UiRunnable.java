package app.cover;

import app.reader.DataHolder;

import app.multimode.DispatchingCallbacks;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialogs.MessageDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;

/* Left out: imports used only by the library parts left out below.
import app.jobs.EditComicFragment;
*/

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import app.prefs.ArchiveReader;

import app.ui4.SaveProgressListener;

import app.reader.ui2.ReadingFilterSpinnerListener;
import app.reader.ui2.ComicInfoFragment;

import app.widgets.ValuesAdapter;

import app.work.ComicSaveCallback;

import app.ui4.WorkerThread;

import app.ui4.EditorMenuPopup;

import app.comic.content.ActivityHolder;

import app.library2.ComicStatus;


/**
 * One Runnable for many UI-thread actions, chosen by kind. target and payload are cast to the
 * types that kind expects, and a mismatch throws ClassCastException only when run.
 */
public final class UiRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final Object payload;

    public UiRunnable(final Object target, final int kind, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ImageTarget imageTarget = (ImageTarget) this.target;
                final Bitmap bitmap = (Bitmap) this.payload;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ((ImageView) imageTarget.scratch).setImageBitmap(bitmap);
                    return;
                }
                return;
            }

            case 1: {
                final ImageTarget imageTarget2 = (ImageTarget) this.target;
                final Bitmap bitmap = (Bitmap) this.payload;
                ((ImageView) imageTarget2.scratch).setImageBitmap(bitmap);
                return;
            }

            case 2: {
                final DataHolder holder = (DataHolder) this.target;
                final Bitmap bitmap = (Bitmap) this.payload;
                System.currentTimeMillis();
                // colorCounts is the holder's reusable SparseIntArray. It is cleared below so
                // counts from an earlier bitmap do not carry over.
                final var colorCounts = ((SparseIntArray) holder.payload);
                int mostRepresentativeColor = 0;
                // find the most frequent color along the bitmap's edges
                if (bitmap != null && !bitmap.isRecycled()) {
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    // Long edges are thinned to about 1000 samples: a width of 2400 gives stepX 2,
                    // and any width under 2000 gives 1.
                    final int stepX = Math.max(1, width / 1000);
                    final int stepY = Math.max(1, height / 1000);

                    colorCounts.clear();
                    int maxFrequency = 0;

                    // top
                    final int samplingArea = 10;
                    // Each side reads a band 10 pixels deep, so the bitmap must be at least 10
                    // pixels wide and high, otherwise getPixels gets an out-of-range x or y and
                    // throws. Corner pixels lie in both a row band and a column band and are
                    // counted twice.
                    final int[] topPixels = new int[width * samplingArea];
                    // Recycling is checked again before every read, and a side skipped this way
                    // adds no counts.
                    if (!bitmap.isRecycled()) {
                        bitmap.getPixels(topPixels, 0, width, 0, 0, width, samplingArea);
                        for (int y = 0; y < samplingArea; y++) {
                            final int rowOffset = y * width;
                            for (int x = 0; x < width; x += stepX) {
                                holder.increment(topPixels[rowOffset + x]);
                            }
                        }
                    }
                    // bottom
                    final int[] bottomPixels = new int[width * samplingArea];
                    if (!bitmap.isRecycled()) {
                        bitmap.getPixels(bottomPixels, 0, width, 0, height - samplingArea, width, samplingArea);
                        for (int y = 0; y < samplingArea; y++) {
                            final int rowOffset2 = y * width;
                            for (int x = 0; x < width; x += stepX) {
                                holder.increment(bottomPixels[rowOffset2 + x]);
                            }
                        }
                    }
                    // left
                    final int[] leftPixels = new int[samplingArea * height];
                    if (!bitmap.isRecycled()) {
                        bitmap.getPixels(leftPixels, 0, samplingArea, 0, 0, samplingArea, height);
                        for (int y = 0; y < height; y += stepY) {
                            final int rowOffset3 = y * samplingArea;
                            for (int x = 0; x < samplingArea; x++) {
                                holder.increment(leftPixels[rowOffset3 + x]);
                            }
                        }
                    }
                    // right
                    final int[] rightPixels = new int[samplingArea * height];
                    if (!bitmap.isRecycled()) {
                        bitmap.getPixels(rightPixels, 0, samplingArea, width - samplingArea, 0, samplingArea, height);
                        for (int y = 0; y < height; y += stepY) {
                            final int rowOffset4 = y * samplingArea;
                            for (int x = 0; x < samplingArea; x++) {
                                holder.increment(rightPixels[rowOffset4 + x]);
                            }
                        }
                    }

                    // Only a strictly higher count replaces the leader, and SparseIntArray keys
                    // run in ascending order, so a tie keeps the smaller color value.
                    for (int i = 0; i < colorCounts.size(); i++) {
                        final int color = colorCounts.keyAt(i);
                        final int freq = colorCounts.valueAt(i);
                        if (freq > maxFrequency) {
                            maxFrequency = freq;
                            mostRepresentativeColor = color;
                        }
                    }
                }
                // With a null or recycled bitmap the result stays 0, which is a fully transparent
                // color.
                holder.setState(mostRepresentativeColor);
                return;
            }

            // Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
            /*
            case 3: {
                final JobProcessor processor = (JobProcessor) this.target;
                final PopupMenuDialog fragment = (PopupMenuDialog) this.payload;
                // Listeners are called while processor.lock is held. The size is read once, so a
                // listener added during the loop is not called.
                synchronized (processor.lock) {
                    final List<JobListener> listeners = processor.listeners;
                    for (int size = listeners.size(), i2 = 0; i2 < size; ++i2) {
                        listeners.get(i2).onFinished(fragment, false);
                    }
                }
                return;
            }

            */
            case 4: {
                final DispatchingCallbacks callbacks = (DispatchingCallbacks) this.target;
                final String message = (String) this.payload;
                ((ModularReaderActivity) callbacks.target).taskSubTextView.setText(message);
                return;
            }

            // Left out: WorkManager internals merged in by the shrinker (no app code creates kind 5: only ComicSaveCallback.scheduleTimeout, the TimeLimiter copy, itself left out); the launcher's stopWork(token, reason) for a timed-out work token.
            /*
            case 5: {
                final ComicSaveCallback callback = (ComicSaveCallback) this.target;
                final EditComicFragment newFragment = (EditComicFragment) this.payload;
                ((ArchiveReader) callback.source).handle(newFragment, 3);
                return;
            }
            */

            // Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
            /*
            case 6: {
                final ScheduledTask scheduledTask = (ScheduledTask) this.target;
                final Runnable runnable = (Runnable) this.payload;
                // scheduleNext runs in finally, so the next task is scheduled even when the
                // runnable throws; the exception still propagates.
                try {
                    runnable.run();
                    return;
                } finally {
                    scheduledTask.scheduleNext();
                }
            }

            case 7: {
                ((TypefaceCallback) this.target).onTypefaceRetrieved((Typeface) this.payload);
                return;
            }

            case 8: {
                final ActivityResultHandler handler = (ActivityResultHandler) this.payload;
                for (final ResultObserver observer : (List<ResultObserver>) this.target) {
                    observer.onResult(handler.result);
                }
                return;
            }

            // Same as kind 6 with the roles swapped: the command is the target and the task to
            // advance is the payload.
            case 9: {
                final Runnable command = (Runnable) this.target;
                final ScheduledTask nextTask = (ScheduledTask) this.payload;
                try {
                    command.run();
                    return;
                } finally {
                    nextTask.scheduleNext();
                }
            }
            */
            case 10:
                final ComicEditorNewActivity activity = (ComicEditorNewActivity) this.target;
                final Fragment fragment = (Fragment) this.payload;
                final int new_title = ComicEditorNewActivity.DEFAULT_VALUE;
                final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                beginTransaction.replace(R.id.edit_data_fragment_container, fragment, null);
                beginTransaction.commit();
                return;
            case 11:
                final EditorMenuPopup img = (EditorMenuPopup) this.target;
                View iv = (View) this.payload;

                // If either view is missing, no pivot is set and no animation runs.
                if (img.contentView != null && iv != null) {

                    int[] locationContent = new int[2];
                    img.contentView.getLocationOnScreen(locationContent);

                    int[] imageXY = new int[2];
                    iv.getLocationOnScreen(imageXY);

                    float mPivotX = (float) imageXY[0] + (iv.getWidth() / 2.0f);
                    float mPivotY = (float) imageXY[1] + (iv.getHeight() / 2.0f);

                    // The pivot is the image center in contentView's coordinates, clamped to its
                    // bounds. Content at (100,200) sized 500x400 and a 40x40 image at (50,250)
                    // give center (70,270), then (-30,70), clamped to (0,70).
                    mPivotX = mPivotX - (float) locationContent[0];
                    mPivotY = mPivotY - (float) locationContent[1];

                    if (mPivotX < 0) {
                        mPivotX = 0;
                    }
                    if (mPivotY < 0) {
                        mPivotY = 0;
                    }

                    if (mPivotX > img.contentView.getWidth()) {
                        mPivotX = img.contentView.getWidth();
                    }
                    if (mPivotY > img.contentView.getHeight()) {
                        mPivotY = img.contentView.getHeight();
                    }

                    img.contentView.setPivotX(mPivotX);
                    img.contentView.setPivotY(mPivotY);

                    // Scale starts at 0 so the popup grows out of the pivot to full size over 120
                    // ms.
                    img.contentView.setScaleX(0.f);
                    img.contentView.setScaleY(0.f);

                    Animator animator = ObjectAnimator.ofPropertyValuesHolder(img.contentView,
                            PropertyValuesHolder.ofFloat("scaleX", 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f));
                    animator.setDuration(120);
                    animator.start();
                }
                return;

            case 12:
                var task = (SaveProgressListener) this.target;
                final var uri = (Uri) this.payload;
                task.activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                task.activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView) task.activity.findViewById(R.id.save_task_saved_path)).setText(uri.toString());
                ((TextView) task.activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
                return;

            case 13:
                var task2 = (SaveProgressListener) this.target;
                var activity3 = task2.activity;
                String msg2 = (String) this.payload;
                MessageDialog.show(task2.activity, R.drawable.ic_save_warning, task2.activity.getString(R.string.edit_comic_save_error), msg2);
                // INVISIBLE hides the view but keeps its layout space, unlike GONE.
                activity3.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;

            case 14:
                var task3 = (ComicSaveCallback) this.target;
                var activity4 = (EditComicActivity) task3.activity;
                String msg3 = (String) this.payload;
                MessageDialog.show(activity4, R.drawable.ic_save_warning, activity4.getString(R.string.edit_comic_save_error), msg3);
                activity4.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;

            case 15:
                var task4 = (ComicSaveCallback) this.target;
                var activity5 = (EditComicActivity) task4.activity;
                String msg4 = (String) this.payload;
                MessageDialog.show(activity5, R.drawable.ic_save_warning, activity5.getString(R.string.edit_comic_save_error), msg4);
                activity5.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;

            case 16:
                final ActivityHolder activityHolder = (ActivityHolder) this.target;
                final String message2 = (String) this.payload;
                ((ViewerActivity) activityHolder.target).taskTextSub.setText(message2);
                return;

            case 17:
                var task5 = (ComicInfoFragment) this.target;
                var spinner = (Spinner) this.payload;
                int sel = 0;
                // Without reader mode or a comic the spinner is only disabled, and no adapter or
                // listener is set.
                if (!task5.isReader || task5.comic == null) {
                    spinner.setEnabled(false);
                } else {
                    spinner.setAdapter(new ValuesAdapter(task5.getContext(), ComicStatus.values()));
                    // Selection from page counts: with numPages 20, savedPage 5 and maxPage 20 the
                    // result is 3. With maxPage 12 it is 2. With savedPage 0 and maxPage below 20
                    // it is 1.
                    if (task5.comic.numPages == Math.max(task5.comic.savedPage, task5.comic.maxPage)) {
                        sel = 3;
                    } else if (task5.comic.savedPage != task5.comic.numPages && task5.comic.savedPage != 0) {
                        sel = 2;
                    } else {
                        if (task5.comic.addDate != 0L) {
                            // the age is compared with one week but does not change the selection
                            final long secondsSinceAdded = System.currentTimeMillis() / 1000L - task5.comic.addDate;
                            final int comparedToWeek = Long.compare(secondsSinceAdded, 604800L);
                        }
                        sel = 1;
                    }
                    // The flag is a one-element array so the listener holds a value it can change.
                    // The listener is attached before setSelection, so the initial selection
                    // reaches it.
                    boolean[] statusSelected = {true};
                    spinner.setOnItemSelectedListener(new ReadingFilterSpinnerListener(task5, spinner, statusSelected));
                    spinner.setSelection(sel);
                }
                return;

            case 18:
                var task6 = (Button) this.target;
                task6.setText((String) this.payload);
                task6.setEnabled(true);
                return;

            case 19:
                final WorkerThread workerThread = (WorkerThread) this.target;
                final Calendar calendar = (Calendar) this.payload;
                ((MiniStatusBarView) workerThread.target).clockText.setText(DateFormat.getTimeInstance(3).format(calendar.getTime()));
                break;

            // Left out: library internals merged in by the shrinker (no app code creates this kind); they need private library members.
            /*
            default:
                final TagTransition transition = (TagTransition) this.target;
                final View[] payload2 = (View[]) this.payload;
                // A tag id of -1 turns that step off. Setting runs before clearing, so if both ids
                // are equal the tag ends up null.
                if (transition.tagToSet != -1) {
                    for (final View view : payload2) {
                        // The tag value is System.nanoTime(), which is only meaningful when
                        // compared with other nanoTime values.
                        view.setTag(transition.tagToSet, System.nanoTime());
                    }
                }
                if (transition.tagToClear != -1) {
                    for (final View view2 : payload2) {
                        view2.setTag(transition.tagToClear, null);
                    }
                }
                return;
            */
        }
    }
}
