/*
 * Hosts the comic metadata editor: it lays out the form, reads the file header from the launching
 * intent, starts a ComicOpenTask, and sends every button to one shared EditComicClickListener told
 * apart by an integer. Saving goes through a document picker that returns with request code 1231.
 * The chosen output stream and comicSaver are handed to a BackgroundTask, which reports progress
 * through a SaveProgressListener. Back presses act in layers: they are ignored while that task
 * runs, they collapse the save overlays one at a time, and they ask for confirmation only when a
 * text field holds input. getMetadataFields maps each form view to a ComicInfo element name, and
 * setMetadataField fills fields by that name.
 */
package br.com.telbetix.leitor_manga;

import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.VisibilityAnimListener;
import app.reader.ui.ComicOpenTask;
import app.reader.ui3.AlertDialogFragment;
import app.archive.BaseArchive;
import app.folder.FileHeader;
import app.folder.PickerListAdapter;
import app.prefs.ProgressHolder;
import app.ui2.BaseActivity;
import app.ui4.BackgroundTask;
import app.ui4.EditComicClickListener;
import app.ui4.EditComicListener;
import app.ui4.SaveProgressListener;
import app.ui4.ViewLookup;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView;

import com.google.android.material.textfield.TextInputEditText;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class EditComicActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS = 0;

    public final String tempFileName = "kuro_reader_temp_file.cbz";
    public Spinner ageRatingSpinner;
    public CheckableViewGroup fileSaveSelector;
    public CheckBox backupCheckBox;
    public CheckBox resyncFileCheckBox;

    /**
     * Archive handed to the save task as its source and closed in onDestroy.
     */
    public BaseArchive comicSaver;
    public FileHeader fileHeader;
    /**
     * Kept so onBackPressed can refuse to leave while its status is RUNNING.
     */
    public AsyncTask saveTask;
    /**
     * Starts as an XML declaration plus an empty ComicInfo root that declares the xsd and xsi
     * namespaces.
     */
    public String comicInfoXml = "<?xml version=\"1.0\"?>" +
            "<ComicInfo xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"></ComicInfo>";

    /**
     * Returns -1 for a null key without touching the database. Otherwise it returns the existing
     * entry id, or inserts {seriesName, str2, null} and returns the new row id narrowed to int.
     */
    public static int resolveEntryId(final EditComicActivity editComicActivity, String seriesName, String str2) {
        if (seriesName == null) {
            return -1;
        } else {
            if (KuroReaderApp.getInstance().database.getSerieId(seriesName) == -1) {
                return (int) KuroReaderApp.getInstance().database.insertSerie(new String[] {seriesName, str2, null});
            }
            // For an existing series the id is read a second time here instead of reusing the
            // first lookup.
            return KuroReaderApp.getInstance().database.getSerieId(seriesName);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only request 1231 with RESULT_OK is handled; cancelled picks and other request codes
        // pass through to super alone.
        if (requestCode == 1231 && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                try {
                    // A null stream is turned into FileNotFoundException carrying the uri, so the
                    // catch below shows the same error dialog as any other failure.
                    OutputStream os = getContentResolver().openOutputStream(uri);
                    if (os == null) {
                        throw new java.io.FileNotFoundException(String.valueOf(uri));
                    }
                    View button = findViewById(R.id.finish_saving);
                    int w = button.getWidth();
                    int h = button.getHeight();
                    // The radius is the button's diagonal, e.g. a 120x48 view gives
                    // sqrt(14400+2304) ≈ 129, which is at least the distance from the chosen
                    // centre to any corner.
                    float radius = (float) Math.sqrt(w * w + h * h);
                    Animator anim = ViewAnimationUtils.createCircularReveal(button,
                            button.getLeft() + button.getWidth() / 2,
                            button.getTop() + button.getHeight() / 2,
                            0, radius);
                    // The view must be visible before the reveal starts, or the animation has
                    // nothing to draw.
                    button.setVisibility(View.VISIBLE);
                    anim.start();

                    ProgressBar barProgressHorizontal = findViewById(R.id.save_task_progress);
                    // The stream passes to the task here and is not closed in this method,
                    // including after the task finishes.
                    saveTask = new BackgroundTask(this, comicSaver, os);
                    ((BackgroundTask)saveTask).listener = new SaveProgressListener(this, barProgressHorizontal, uri);
                    saveTask.execute(new Boolean[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDialog.show(this, R.drawable.ic_save_warning, getString(R.string.edit_comic_save_error), e.getMessage());
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        View baseView = findViewById(R.id.save_display);
        View actionView = findViewById(R.id.finish_saving);
        // While a save is running, back is swallowed entirely so the stream is not abandoned
        // mid-write.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
            // An invisible save_display means the plain form is showing; only then can back leave
            // the screen.
            if (baseView.getVisibility() == View.INVISIBLE) {
                List<ViewLookup> metaDataToBeSaved = getMetadataFields();
                for (ViewLookup tView : metaDataToBeSaved) {
                    // Only TextInputEditText fields count as unsaved input, and the loop stops at
                    // the first non-empty one; spinner and other view types never trigger the
                    // prompt.
                    if (tView.findView() instanceof TextInputEditText &&
                            ((TextInputEditText) tView.findView()).getText().toString().length() != 0) {
                        // Once the user turns off the "edit_exit_unsaved_alert" prompt, non-empty
                        // input no longer blocks leaving.
                        if (AlertDialogFragment.isShowAgainEnabled("edit_exit_unsaved_alert")) {
                            AlertDialogFragment f = AlertDialogFragment.newInstance();
                            f.setShowAgainKey("edit_exit_unsaved_alert");
                            f.setContent(R.string.edit_exit_confirm_title, 0,
                                    true, true, new ProgressHolder(13, this, f, false));
                            f.show(getSupportFragmentManager(), "dialog2");
                            return;
                        } else {
                            super.onBackPressed();
                            return;
                        }
                    }
                }
                super.onBackPressed();
            } else if (actionView.getVisibility() == View.VISIBLE) {
                int w = actionView.getWidth();
                int h = actionView.getHeight();
                float radius = (float) Math.sqrt(w * w + h * h);
                int centerX = (actionView.getLeft() + actionView.getWidth() / 2);
                int centerY = actionView.getTop() + actionView.getHeight() / 2;
                // The reveal runs backwards from the diagonal to 0, shrinking the view toward its
                // centre.
                Animator anim = ViewAnimationUtils.createCircularReveal(actionView, centerX, centerY, radius, 0);
                anim.addListener(new VisibilityAnimListener(actionView, 13));
                anim.start();
            } else {
                Button finish = findViewById(R.id.save_button);
                int w = baseView.getWidth();
                int h = baseView.getHeight();
                float radius = (float) Math.sqrt(w * w + h * h);
                int centerX = (finish.getLeft() + finish.getWidth() / 2);
                int centerY = finish.getTop() + finish.getHeight() / 2;
                // The panel collapses toward the centre of save_button, using the panel's own
                // diagonal as the starting radius.
                Animator anim = ViewAnimationUtils.createCircularReveal(baseView, centerX, centerY, radius, 0);
                anim.addListener(new VisibilityAnimListener(baseView, 14));
                anim.start();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_metadata);

        // Background colour and insets are set by hand only on API 35 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = findViewById(android.R.id.content);
            decorView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(decorView, null, InterpolatorFactory.create(), true);
        }

        backupCheckBox = findViewById(R.id.edit_comic_backup);
        resyncFileCheckBox = findViewById(R.id.edit_comic_resync_file);

        fileSaveSelector = findViewById(R.id.file_save_selector);
        fileSaveSelector.setOnSelectionChangeListener(new EditComicListener(this));

        // In minimal mode the first save option is hidden and the second one is preselected.
        if (KuroReaderApp.isMinimalMode()) {
            ((CheckboxRoundView) fileSaveSelector.getChildAt(0)).setVisibility(View.GONE);
            ((CheckboxRoundView) fileSaveSelector.getChildAt(1)).setChecked(true);
        }

        ageRatingSpinner = findViewById(R.id.age_ratings);
        PickerListAdapter spinnerAdapter = new PickerListAdapter(this, Arrays.asList(getResources().getStringArray(R.array.age_ratings)));
        ageRatingSpinner.setAdapter(spinnerAdapter);

        // Execution continues after finish(), so the steps below still run with fileHeader null;
        // the null check below keeps the title and name fields untouched in that case.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileHeader = extras.getParcelable("file_header");
        } else {
            MessageDialog.show(this, R.drawable.ic_error_outline, getString(R.string.error_internal_app), getString(R.string.error_internal_file_name));
            finish();
        }

        if (fileHeader != null) {
            TextView toolbarSubtitle = findViewById(R.id.subtitle);
            toolbarSubtitle.setText(fileHeader.filename);

            TextInputEditText editDescription = findViewById(R.id.edit_comic_save_name);
            // The default output name appends ".cbz" to the original name, e.g. "vol1" becomes
            // "vol1.cbz".
            editDescription.setText(fileHeader.filename + ".cbz");
        }

        new ComicOpenTask(1, this).execute(new Boolean[0]);
        // handler for save button
        findViewById(R.id.save_button).setOnClickListener(new EditComicClickListener(this, 1));
        // The other buttons share one listener class, with the integer choosing the action.
        findViewById(R.id.review_btn).setOnClickListener(new EditComicClickListener(this, 2));
        findViewById(R.id.generate_cbz_button).setOnClickListener(new EditComicClickListener(this, 3));
        findViewById(R.id.save_task_cancel_btn).setOnClickListener(new EditComicClickListener(this, 4));
        findViewById(R.id.edit_comic_language).setOnClickListener(new EditComicClickListener(this, 5));
        findViewById(R.id.btn_auto).setOnClickListener(new EditComicClickListener(this, 6));
        findViewById(R.id.btn_clear).setOnClickListener(new EditComicClickListener(this, 7));
        findViewById(R.id.menu_button).setOnClickListener(new EditComicClickListener(this, 8));
        findViewById(R.id.btn_web).setOnClickListener(new EditComicClickListener(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Any exception from close is ignored, including the NullPointerException when comicSaver
        // was never assigned.
        try {
            comicSaver.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new fixed-size list on each call, in form order; the second argument of each entry
     * is the ComicInfo element name that setMetadataField matches against.
     */
    public final List<ViewLookup> getMetadataFields() {
        return Arrays.asList(
                new ViewLookup(this, R.id.edit_comic_series,             "Series"),
                new ViewLookup(this, R.id.edit_comic_volume,             "Volume"),
                new ViewLookup(this, R.id.edit_comic_number,             "Number"),
                new ViewLookup(this, R.id.edit_comic_count,              "Count"),
                new ViewLookup(this, R.id.edit_comic_title,              "Title"),
                new ViewLookup(this, R.id.edit_comic_storyline,          "AlternateSeries"),
                new ViewLookup(this, R.id.edit_comic_story_number,       "AlternateNumber"),
                new ViewLookup(this, R.id.edit_comic_story_count,        "AlternateCount"),
                new ViewLookup(this, R.id.edit_comic_story_arc,          "StoryArc"),
                new ViewLookup(this, R.id.edit_comic_story_group,        "SeriesGroup"),
                new ViewLookup(this, R.id.edit_comic_publishing_year,    "Year"),
                new ViewLookup(this, R.id.edit_comic_publishing_month,   "Month"),
                new ViewLookup(this, R.id.edit_comic_publishing_day,     "Day"),
                new ViewLookup(this, R.id.edit_comic_publishing_publisher,"Publisher"),
                new ViewLookup(this, R.id.edit_comic_publishing_imprint, "Imprint"),
                new ViewLookup(this, R.id.edit_comic_publishing_format,  "Format"),
                new ViewLookup(this, R.id.edit_comic_publishing_genre,   "Genre"),
                new ViewLookup(this, R.id.age_ratings,                           "AgeRating"),
                new ViewLookup(this, R.id.edit_comic_publishing_is_manga, "Manga"),
                new ViewLookup(this, R.id.edit_comic_publishing_is_bw,   "BlackAndWhite"),
                new ViewLookup(this, R.id.edit_comic_basic_writer,       "Writer"),
                new ViewLookup(this, R.id.edit_comic_basic_penciller,    "Penciller"),
                new ViewLookup(this, R.id.edit_comic_basic_inker,        "Inker"),
                new ViewLookup(this, R.id.edit_comic_basic_colorist,     "Colorist"),
                new ViewLookup(this, R.id.edit_comic_basic_letterer,     "Letterer"),
                new ViewLookup(this, R.id.edit_comic_basic_cover,        "CoverArtist"),
                new ViewLookup(this, R.id.edit_comic_basic_editor,       "Editor"),
                new ViewLookup(this, R.id.edit_comic_notes_summary,      "Summary"),
                new ViewLookup(this, R.id.edit_comic_notes_notes,        "Notes"),
                new ViewLookup(this, R.id.edit_comic_notes_scan,         "ScanInformation"),
                new ViewLookup(this, R.id.edit_comic_notes_web,          "Web")
        );
    }

    public final void setMetadataField(String id, String content) {
        // Values that are null, "-1" or the text "null" leave the field as it is, e.g.
        // setMetadataField("Year", "-1") does nothing.
        if (content == null || content.equals("-1") || content.equals("null")) {
            return;
        }
        List<ViewLookup> arr = getMetadataFields();
        for (ViewLookup tView : arr) {
            // The match is exact and case-sensitive and stops at the first hit; an unknown id
            // changes nothing, and the matched view is cast to TextInputEditText.
            if (tView.name.equals(id)) {
                ((TextInputEditText) tView.findView()).setText(content);
                return;
            }
        }
    }

}
