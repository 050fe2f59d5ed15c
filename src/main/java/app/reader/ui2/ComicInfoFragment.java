/*
 * Shows a comic's detail screen. onCreate finds the comic from the fragment arguments or from a
 * saved id, and onViewCreated then fills the header, synopsis, genre chips, credits, file facts
 * and ComicInfo rows, and attaches listener objects to the buttons. The comic field is shared by
 * every step and must be set before the view is built; when it stays null, the screen pops itself
 * off the back stack. Two helpers build the labeled rows, skip blank values and reveal their
 * container. updateLayoutForWidth switches the top bar between a narrow and a wide arrangement,
 * and handleKeyShortcut turns key chords into button clicks.
 */
package app.reader.ui2;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;

import app.cover.ImageTarget;
import app.cover.UiRunnable;
import app.database.LibraryDatabase;
import app.folder.FileHeader;
import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.ui.ReaderTask;
import app.ui.ActionClickListener;
import app.ui4.ActionDispatcher;
import app.thumbnail.ThumbnailTask;
import app.comicinfo.ComicInfoTables;
import app.comicinfo2.ComicInfo;
import app.database.ComicColumns;
import app.layout.LayoutChangeHandler;
import app.observer.GlobalLayoutListener;
import app.util.PathUtils;
import app.constraint.ConstraintSetBuilder;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ComicInfoFragment extends androidx.fragment.app.Fragment {

    /**
     * Holds the hosting activity, whatever its name says; it supplies the support fragment
     * manager, the lookup in clickViewById and the context for the title span.
     */
    public androidx.fragment.app.FragmentActivity fragmentManager;
    /**
     * True only when the fragment was built by newReaderInstance; it enables the related-series
     * section and keeps the read and remove buttons visible.
     */
    public boolean isReader;
    public PredictiveFrameLayout predictiveLayout;
    public ConstraintLayout topBar;
    /**
     * Set in onCreate, never taken straight from the arguments; null means the comic could not be
     * found, and onViewCreated then closes the screen.
     */
    public ComicBookData comic;
    public FileHeader fileHeader;
    /**
     * Bundle key under which only the comic id is saved, so a recreated fragment reloads the comic
     * through the database.
     */
    public final String comicIdKey = "comic_id";
    /**
     * Starts as an empty ComicInfo, so the later reads of genre and credits have an object even
     * when the comic carries no XML; it is replaced by the comic's parsed metadata when there is
     * some.
     */
    public ComicInfo metadata = new ComicInfo();
    public final ArrayList tagList = new ArrayList<>();

    /**
     * Last layout mode applied by updateLayoutForWidth; it starts narrow, so the first wide
     * measurement triggers a rebuild.
     */
    public boolean isWideLayout = false;

    /**
     * Reader-mode factory: passes the comic and sets is_reader, so onViewCreated loads related
     * series and keeps the reading actions.
     */
    public static ComicInfoFragment newReaderInstance(ComicBookData comic) {
        ComicInfoFragment fragment = new ComicInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("comic_data", comic); 
        args.putBoolean("is_reader", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Info-mode factory: also passes a FileHeader, whose path and date stand in for the folder and
     * modified-date rows when the comic's file does not exist.
     */
    public static ComicInfoFragment newInfoInstance(ComicBookData comic, FileHeader fileHeader) {
        ComicInfoFragment fragment = new ComicInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("comic_data", comic); 
        args.putParcelable("file_header", fileHeader);
        args.putBoolean("is_reader", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not attached, so the activity is captured
        // before anything else runs.
        fragmentManager = requireActivity();
        Bundle args = this.getArguments();

        // Without arguments comic stays null, and onViewCreated then pops the screen.
        if (args == null) return;
        isReader = args.getBoolean("is_reader");

        // A fresh creation reads the parcelled comic; a recreated fragment only has the saved id
        // and reloads that row from the database.
        if (savedInstanceState == null) {
            if (args.getParcelable("comic_data") != null) {
                ComicBookData argsComic = args.getParcelable("comic_data");
                if (argsComic != null) {
                    // A serieId of 0 finds the comic by matching its file path in the app's loaded
                    // comic list; any other value reloads it from the database by id, so the
                    // screen shows the stored row rather than the parcelled copy.
                    if (argsComic.serieId == 0) {
                        KuroReaderApp kuroReaderApp = KuroReaderApp.getInstance();
                        String filePath = argsComic.filepath;
                        // Looked up among the loaded comics by path
                        ComicBookData comicBook = null;
                        for (Object item : kuroReaderApp.comicBooks) {
                            ComicBookData candidate = (ComicBookData) item;
                            if (candidate.filepath.equals(filePath)) {
                                comicBook = candidate;
                                break;
                            }
                        }
                        // Stays null when no loaded comic has the same path.
                        comic = comicBook;
                    }
                    else
                        comic = KuroReaderApp.getInstance().database.getComic(argsComic.id);
                }
            }
            if (args.getParcelable("file_header") != null) 
                 fileHeader = args.getParcelable("file_header");
        }

        else comic = KuroReaderApp.getInstance().database.getComic(savedInstanceState.getInt(comicIdKey));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.flex_comic_info_predictive, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the id and the mode flag are saved; the file header is not stored, and onCreate
        // rebuilds the comic from the id.
        int id = comic.id;
        outState.putInt(comicIdKey, id);
        outState.putBoolean("is_reader", isReader);
    }

   
    @Override
    public final void onViewCreated(View root, Bundle savedState) {
        // The inflated root must be a PredictiveFrameLayout; both its content view and its first
        // child get inset handling.
        predictiveLayout =  (PredictiveFrameLayout) root;
        topBar = root.findViewById(R.id.top_bar);

        predictiveLayout.setDismissListener(new ActionDispatcher(7, this));
        View contentLayout = predictiveLayout.content;
        if (contentLayout != null) ReaderUtils.applyInsets(contentLayout, null, InterpolatorFactory.create(), false);
        predictiveLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(4, this));
        predictiveLayout.addOnLayoutChangeListener(new LayoutChangeHandler(3, this));
        ReaderUtils.applyInsets(predictiveLayout.getChildAt(0), null, InterpolatorFactory.create(), true);

        // ComicInfo rows are added only when the comic has non-empty XML and parsed metadata;
        // otherwise metadata keeps its empty default.
        if (comic != null) {
            if (comic.xml != null && !comic.xml.isEmpty()) {
                ComicInfo xml = comic.metadata;
                if (xml != null) {
                    metadata = xml;
                    LinearLayout container = predictiveLayout.findViewById(R.id.comic_info);
                    addDetailRow(R.string.ci_tag_Series, metadata.getSeries(), 0, container);
                    if (metadata.getVolume() != -1)
                        addDetailRow(R.string.ci_tag_Volume, String.valueOf(metadata.getVolume()), 0, container);
                    // The collection row shows the number and the count, with "?" for a missing
                    // side; for example, number "3" with count -1 passes "3" and "?" to the format
                    // string. When both are missing, no row is added.
                    if (metadata.getNumber() != null || metadata.getCount() != -1) {
                        String number = metadata.getNumber() != null ? metadata.getNumber() : "?";
                        String count = metadata.getCount() != -1 ? String.valueOf(metadata.getCount()) : "?";
                        addDetailRow(R.string.ci_collection, String.format(Locale.getDefault(), getResources().getString(R.string.ci_collection_desc), number, count), 0, container);
                    }
                    addDetailRow(R.string.ci_tag_Title, metadata.getTitle(), 0, container);

                    // The date row uses the most precise form the parts allow: day 9, month 7,
                    // year Y gives 09/07/Y, and a year with a month gives 07/Y. A year alone shows
                    // only when the day is unset, so a year with a day but no month gives no date
                    // row.
                    int pubYear = metadata.getYear();
                    int pubMonth = metadata.getMonth();
                    int pubDay = metadata.getDay();
                    if (pubYear > 0 && pubMonth > 0 && pubDay > 0)
                        addDetailRow(R.string.comic_info_date_dmy, Utils.formatTwoDigits(pubDay) + "/" + Utils.formatTwoDigits(pubMonth) + "/" + pubYear, 0, container);
                    else if (pubYear > 0 && pubMonth > 0)
                        addDetailRow(R.string.comic_info_date_my, Utils.formatTwoDigits(pubMonth) + "/" + pubYear, 0, container);
                    else if (pubYear > 0 && pubDay <= 0)
                        addDetailRow(R.string.comic_info_date_y, String.valueOf(pubYear), 0, container);

                    addDetailRow(R.string.ci_tag_AlternateSeries, metadata.getAlternateSeries(), 0, container);
                    addDetailRow(R.string.ci_tag_StoryArc, metadata.getStoryArc(), 0, container);
                    addDetailRow(R.string.ci_tag_SeriesGroup, metadata.getSeriesGroup(), 0, container);
                    addDetailRow(R.string.ci_tag_Format, metadata.getFormat(), 0, container);
                    addDetailRow(R.string.ci_tag_Publisher, metadata.getPublisher(), 0, container);
                    addDetailRow(R.string.ci_tag_Imprint, metadata.getImprint(), 0, container);
                    // A known ISO code is shown as its localized language name from a string
                    // resource; an unknown code falls back to the raw code.
                    if (metadata.getLanguageIso() != null) {
                        int languageCode = ComicInfoTables.findLanguageCode(metadata.getLanguageIso());
                        if (languageCode != 0)
                            addDetailRow(R.string.ci_tag_LanguageISO, getResources().getString(languageCode), 0, container);
                        else
                            addDetailRow(R.string.ci_tag_LanguageISO, metadata.getLanguageIso(), 0, container);
                    }
                    // For these three int fields a value of 1 hides the row. Manga counts 3 or 5
                    // as yes, Black and White counts only 3 as yes, and every other value shows
                    // no.
                    if (metadata.getManga() != 1)
                        addDetailRow(R.string.ci_tag_Manga, getResources().getString(metadata.getManga() == 3 || metadata.getManga() == 5 ? R.string.just_yes : R.string.just_no), 0, container);
                    if (metadata.getAgeRating() != 1)
                        addDetailRow(R.string.ci_tag_AgeRating, PathUtils.ageRatingToString(metadata.getAgeRating()), 0, container);
                    if (metadata.getBlackAndWhite() != 1)
                        addDetailRow(R.string.ci_tag_BlackAndWhite, getResources().getString(metadata.getBlackAndWhite() == 3 ? R.string.just_yes : R.string.just_no), 0, container);
                    addDetailRow(R.string.ci_tag_Characters, metadata.getCharacters(), 0, container);
                    addDetailRow(R.string.ci_tag_Teams, metadata.getTeams(), 0, container);
                    addDetailRow(R.string.ci_tag_Locations, metadata.getLocations(), 0, container);
                    addDetailRow(R.string.ci_tag_Notes, metadata.getNotes(), 0, container);
                    addDetailRow(R.string.ci_tag_ScanInformation, metadata.getScanInformation(), 0, container);
                    addDetailRow(R.string.ci_tag_Web, metadata.getWeb(), 0, container);
                }
            }
        }

        // Pops this screen and everything above it by its back-stack name, so none of the code
        // below reads a null comic.
        if (comic == null) {
            fragmentManager.getSupportFragmentManager().popBackStack("ComicInfoPredictiveFragment", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }

        // Must run after predictiveLayout is set, because the cover ImageView is looked up inside
        // it.
        loadCover();

        ((TextView) predictiveLayout.findViewById(R.id.item_name)).setText(KuroReaderApp.getInstance().thumbnailCache.buildSpannableTitle(fragmentManager, comic));

        // The year falls back from the comic record to the metadata. For example, comic.year 0
        // with a metadata year of 2010 shows 2010; if both are unset the year view keeps its
        // layout state.
        String yearStr = null;
        int year = comic.year;
        if (year > 0)
            yearStr = String.valueOf(year);
        else if (metadata != null && metadata.getYear() > 0) {
            year = metadata.getYear();
            yearStr = String.valueOf(year);
        }
        setTextIfPresent(R.id.comic_year, yearStr);

        if (metadata != null)
            setTextIfPresent(R.id.comic_synopsis, metadata.getSummary());

        // Uses the same 3-or-5 rule as the Manga detail row to choose the icon's visibility.
        topBar.findViewById(R.id.icon_manga).setVisibility(metadata != null && (metadata.getManga() == 3 || metadata.getManga() == 5) ? 0 : 4);

        topBar.findViewById(R.id.read_button).setOnClickListener(new FolderActionListener(this, 4));
        predictiveLayout.findViewById(R.id.btn_collection).setOnClickListener(new FolderActionListener(this, 5));

        // Genres are split on commas, sorted, and shown as chips without a close icon; the margins
        // are set in pixels on each chip's existing params.
        ArrayList<String> genres = Utils.splitToList(metadata.getGenre(), ',');
        if (!genres.isEmpty()) {
            Collections.sort(genres);
            FlexboxLayout genresLayout = predictiveLayout.findViewById(R.id.genres_layout);
            for (String genre : genres) {
                Chip chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.tag_chip_input_layout_chip_item, genresLayout, false);
                chip.setText(genre);
                chip.setCloseIconVisible(false);
                genresLayout.addView(chip);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chip.getLayoutParams();
                params.setMargins(10, 5, 10, 5);
            }
        }

        // Each non-empty credit adds a row to the author section and reveals that section.
        addAuthorRow(R.string.ci_tag_Writer, metadata.getWriter(), predictiveLayout.findViewById(R.id.comic_author_info));
        addAuthorRow(R.string.ci_tag_Penciller, metadata.getPenciller(), predictiveLayout.findViewById(R.id.comic_author_info));
        addAuthorRow(R.string.ci_tag_Inker, metadata.getInker(), predictiveLayout.findViewById(R.id.comic_author_info));
        addAuthorRow(R.string.ci_tag_Colorist, metadata.getColorist(), predictiveLayout.findViewById(R.id.comic_author_info));
        addAuthorRow(R.string.ci_tag_Letterer, metadata.getLetterer(), predictiveLayout.findViewById(R.id.comic_author_info));
        addAuthorRow(R.string.ci_tag_CoverArtist, metadata.getCoverArtist(), predictiveLayout.findViewById(R.id.comic_author_info));
        addAuthorRow(R.string.ci_tag_Editor, metadata.getEditor(), predictiveLayout.findViewById(R.id.comic_author_info));

        predictiveLayout.findViewById(R.id.icon_hd).setVisibility(comic.isHD ? View.VISIBLE : View.GONE);
        setTextIfPresent(R.id.comic_size, Utils.formatFileSize(comic.fileSize));
        setTextIfPresent(R.id.comic_type, comic.type.toUpperCase());
        setTextIfPresent(R.id.comic_total_pages, "/" + comic.numPages);
        setTextIfPresent(R.id.comic_current_page, String.valueOf(comic.savedPage));
        ProgressBar progressBar = predictiveLayout.findViewById(R.id.comic_progress);
        // The bar's maximum is the page count and its progress is the saved page, matching the
        // current and total page texts above.
        progressBar.setMax(comic.numPages);
        progressBar.setProgress(comic.savedPage);

        // A lastRead of 0 shows the "never" string; any other value is treated as seconds and
        // multiplied by 1000 for Date, so 1000 becomes 1000000 ms.
        String lastReadText = comic.lastRead == 0 ? getResources().getString(R.string.comic_info_last_read_never) : DateFormat.getDateTimeInstance(3, 2).format(new Date(Long.parseLong(String.valueOf(comic.lastRead * 1000L))));
        setTextIfPresent(R.id.comic_last_read, lastReadText);

        // If no credit made the author section visible, the comic record's author string is shown
        // as the writer instead.
        if (predictiveLayout.findViewById(R.id.comic_author_info).getVisibility() == View.GONE)
            if (comic.author != null)
                addAuthorRow(R.string.ci_tag_Writer, comic.author, predictiveLayout.findViewById(R.id.comic_author_info));

        Spinner spinner = predictiveLayout.findViewById(R.id.set_status_spinner);
        // The spinner setup is posted, so it runs on a later pass of the UI message queue rather
        // than inside onViewCreated.
        spinner.post(new UiRunnable(this, 17, spinner));

        LinearLayout basicInfoLayout = predictiveLayout.findViewById(R.id.comic_basic);
        // Folder row: when comic.filepath itself is a file, everything before its last slash is
        // shown, so /books/a.cbz gives /books. Any other existing path is shown whole, and a
        // missing file falls back to the FileHeader path when one was passed.
        if (comic.getFile().exists()) {
            File file = new File(comic.filepath);
            if (file.isFile()) {
                String folderPath = comic.filepath.substring(0, comic.filepath.lastIndexOf("/"));
                addDetailRow(R.string.comic_info_folder, folderPath, R.drawable.ic_folder_outline, basicInfoLayout);
            } else addDetailRow(R.string.comic_info_folder, comic.filepath, R.drawable.ic_folder_outline, basicInfoLayout);
        } else {
            if (fileHeader != null) {
                String folderPath = fileHeader.path.substring(0, fileHeader.path.lastIndexOf("/"));
                addDetailRow(R.string.comic_info_folder, folderPath, R.drawable.ic_folder_outline, basicInfoLayout);
            }
        }
        // The file-name row uses comic.FILENAME as it is stored.
        addDetailRow(R.string.comic_info_file, comic.FILENAME, R.drawable.ic_file_outline, basicInfoLayout);

        // The modified date comes from the file when it exists, otherwise from FileHeader.dateInt
        // used as milliseconds; any exception here silently drops the row.
        try {
            long lastModified = 0;
            if (comic.getFile().exists()) {
                lastModified = comic.getFile().lastModified();
                addDetailRow(R.string.sort_date, DateFormat.getDateTimeInstance().format(lastModified), R.drawable.ic_calendar, basicInfoLayout);
            } else {
                if (fileHeader != null) {
                    lastModified = fileHeader.dateInt;
                    addDetailRow(R.string.sort_date, DateFormat.getDateTimeInstance().format(lastModified), R.drawable.ic_calendar, basicInfoLayout);
                }
            }
        } catch (Exception ignored) { }

        // A serieId of -1 skips the series row; 0 passes null, which addDetailRow ignores, so only
        // a comic in a real series shows its compiled name.
        if (comic.serieId != -1) 
            addDetailRow(R.string.comic_info_series, comic.serieId == 0 ? null : comic.COMPILED_NAME, R.drawable.ic_book, basicInfoLayout);
        // The menu button is wired only if this layout contains it.
        if (predictiveLayout.findViewById(R.id.menu_button) != null)
            predictiveLayout.findViewById(R.id.menu_button).setOnClickListener(new FolderActionListener(this, 0));

        androidx.fragment.app.FragmentManager transaction = fragmentManager.getSupportFragmentManager();

        CircleButton favoriteBtn = predictiveLayout.findViewById(R.id.btn_favorite);
        // The icon and the tooltip both follow the current favorite flag.
        favoriteBtn.setIcon(comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
        favoriteBtn.setTooltip(comic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
        favoriteBtn.setOnClickListener(new ActionClickListener(this, favoriteBtn, transaction, 4));

        predictiveLayout.findViewById(R.id.btn_change_cover).setOnClickListener(new FolderActionListener(this, 1));
        predictiveLayout.findViewById(R.id.btn_remove).setOnClickListener(new ActionClickListener2(this, 23, transaction));
        predictiveLayout.findViewById(R.id.btn_edit).setOnClickListener(new FolderActionListener(this, 2));
        predictiveLayout.findViewById(R.id.btn_share).setOnClickListener(new FolderActionListener(this, 3));
        // Reader mode shows the related-series section and starts a ReaderTask for it only when
        // the comic belongs to a series; info mode hides the read and remove buttons.
        if (isReader) {
            if (comic.serieId != -1) {
                predictiveLayout.findViewById(R.id.comic_serie_related).setVisibility(View.VISIBLE);
                ReaderTask task = new ReaderTask(this, 3, root);
                task.start();
            }
        } else {
            predictiveLayout.findViewById(R.id.read_button).setVisibility(View.GONE);
            predictiveLayout.findViewById(R.id.btn_remove).setVisibility(View.GONE);
        }

        LibraryDatabase database = KuroReaderApp.getInstance().database;
        // Joins the folder and file name, then splits them again at the last slash to build the
        // query; both values are escaped with sqlEscapeString, and the query is limited to one
        // row.
        String filePah = comic.filepath + "/" + comic.FILENAME;

        // Looks up the comic's row by folder and file name; the id read is not used
        if (filePah != null && !filePah.isEmpty()) {
            int lastIndexOf = filePah.lastIndexOf("/");
            String selection = "path= " + DatabaseUtils.sqlEscapeString(filePah.substring(0, lastIndexOf)) + " AND filename= "
                    + DatabaseUtils.sqlEscapeString(filePah.substring(lastIndexOf + 1));
            // try-with-resources closes the cursor even when the read throws.
            try (Cursor cursor = ((SQLiteDatabase) database.mainReadDb).query("comic", ComicColumns.ALL, selection, null, null, null, null, "1")) {
                if (cursor.moveToFirst())
                    cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }

        // A second ReaderTask, built with only this fragment, starts every time the view is
        // created, in either mode.
        ReaderTask task = new ReaderTask(this);
        task.start();

    }

    /**
     * Adds a credit row with the author icon. Null or empty content adds nothing and leaves the
     * container's visibility unchanged, which onViewCreated relies on when it checks whether any
     * credit was shown.
     */
    public final void addAuthorRow(int title, String content, LinearLayout container) {
        if (content != null && !content.isEmpty()) {
            container.setVisibility(View.VISIBLE);
            LinearLayout row = (LinearLayout) View.inflate(getContext(), R.layout.detail_row, null);
            ((ImageView) row.findViewById(R.id.det_icon)).setImageResource(R.drawable.ic_author);
            ((TextView) row.findViewById(R.id.det_label)).setText(getResources().getString(title));
            ((TextView) row.findViewById(R.id.det_value)).setText(content);
            container.addView(row);
        }
    }

    /**
     * Adds a labeled row. Content that is null, "0" or the literal text "null" is skipped, so zero
     * values and stringified nulls never appear. Icon 0 hides the icon view, and Web rows also get
     * a click listener carrying the row's text.
     */
    public final void addDetailRow(int title, String content, int icon, LinearLayout container) {
        if (content != null && !content.equals("0") && !content.equals("null")) {
            container.setVisibility(View.VISIBLE);
            LinearLayout row = (LinearLayout) View.inflate(getContext(), R.layout.detail_row, null);
            if (icon != 0) 
                ((ImageView) row.findViewById(R.id.det_icon)).setImageResource(icon);
            else 
                row.findViewById(R.id.det_icon).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.det_label)).setText(getResources().getString(title));
            ((TextView) row.findViewById(R.id.det_value)).setText(content);
            if (title == R.string.ci_tag_Web) 
                row.findViewById(R.id.det_value).setOnClickListener(new ActionClickListener2(this, 24, content));
            container.addView(row);
        }
    }

    /**
     * Acts only on the first ACTION_DOWN of a press, so holding a key does not repeat an action.
     * hasModifiers needs an exact modifier match, so each chord group is tested in turn, and
     * Escape works only with no modifier held. Returns true when a shortcut was consumed.
     */
    public final boolean handleKeyShortcut(KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                switch (event.getKeyCode()) {
                    case 31:
                        clickViewById(R.id.btn_collection);
                        return true;
                    case 33:
                        clickViewById(R.id.btn_edit);
                        return true;
                    case 37:
                        clickViewById(R.id.btn_change_cover);
                        return true;
                }
            } else if (event.hasModifiers(1)) {
                switch (event.getKeyCode()) {
                    case 34:
                        clickViewById(R.id.btn_favorite);
                        return true;
                    case 112:
                        clickViewById(R.id.btn_remove);
                        return true;
                }
            } else if (event.hasModifiers(4096)) {
                switch (event.getKeyCode()) {
                    case 29:
                        clickViewById(R.id.content_btn);
                        return true;
                    case 36:
                        clickViewById(R.id.btn_share);
                        return true;
                    case 48:
                        clickViewById(R.id.plg_btn_toc);
                        return true;
                    case 66:
                        clickViewById(R.id.read_button);
                        return true;
                }
            } else if (event.hasModifiers(0)) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                    fragmentManager.getSupportFragmentManager().popBackStack("ComicInfoPredictiveFragment", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the whole activity, so it can reach buttons outside this fragment's layout; a
     * missing view is ignored. The view gets focus before it is clicked.
     */
    public final void clickViewById(int id) {
        View view = fragmentManager.findViewById(id);
        if (view != null) {
            view.requestFocus();
            view.performClick();
        }
    }

    /**
     * Requests the cover thumbnail at 150x225 dp converted to pixels and delivers it to the cover
     * ImageView through an ImageTarget.
     */
    public final void loadCover() {
        ThumbnailTask task = PoolThumbnailRequest.defaultParams();
        task.running = false;
        task.setComic(comic);
        int width = Utils.dpToPixels(150);
        int height = Utils.dpToPixels(225);
        task.width = width;
        task.height = height;
        task.pageSource = new ImageTarget((ImageView) predictiveLayout.findViewById(R.id.comic_cover), 2);
        task.createRequest().startWorker();
    }

    /**
     * Null content or a missing view leaves the view as the layout defined it; otherwise the view
     * is made visible and filled.
     */
    public final void setTextIfPresent(int viewId, String content) {
        if (content != null && predictiveLayout.findViewById(viewId) != null) {
            predictiveLayout.findViewById(viewId).setVisibility(View.VISIBLE);
            ((TextView) predictiveLayout.findViewById(viewId)).setText(content);
        }
    }

    /**
     * Converts the root width to dp: 1400 px at density 2.0 is 700 dp, which is wide, while 1080
     * px at 2.625 is about 411 dp, which is narrow. The constraints are rebuilt only when the mode
     * changes, so repeated layout passes at the same width do nothing.
     */
    public final void updateLayoutForWidth() {
        View rootView = predictiveLayout;
        if (rootView != null) {
            int width = rootView.getWidth();
            float density = Utils.getDensity(KuroReaderApp.getInstance().getApplicationContext());
            int widthDP = (int) (width / density);
            // Wider than 600dp puts the status spinner beside the header
            boolean isWide = widthDP > 600;
            if (isWideLayout != isWide) {
                isWideLayout = isWide;
                ConstraintLayout layout = topBar;
                ConstraintSetBuilder builder = new ConstraintSetBuilder();
                builder.cloneFrom(layout);
                // Wide mode sets the spinner beside the header with zero margins and moves the
                // reading info next to the cover; narrow mode re-anchors the spinner to the cover
                // and the header with margins of 8 and 16 dp scaled by density.
                if (isWide) {
                    builder.connect(R.id.set_status_spinner, 6, R.id.comic_basic_info_header, 7);
                    builder.connect(R.id.set_status_spinner, 3, 0, 3);
                    builder.setMargin(R.id.set_status_spinner, 3, 0);
                    builder.setMargin(R.id.set_status_spinner, 6, 0);
                    builder.connect(R.id.comic_basic_info_header, 7, R.id.set_status_spinner, 6);
                    builder.connect(R.id.basic_reading_info, 3, R.id.comic_basic_info_header, 4);
                    builder.connect(R.id.basic_reading_info, 6, R.id.comic_cover, 7);
                    builder.connect(R.id.comic_author_info, 3, R.id.divider1, 4);
                } else {
                    builder.connect(R.id.set_status_spinner, 6, R.id.comic_cover, 7);
                    builder.connect(R.id.set_status_spinner, 3, R.id.comic_basic_info_header, 4);
                    builder.setMargin(R.id.set_status_spinner, 3, (int) (8.0f * density));
                    builder.setMargin(R.id.set_status_spinner, 6, (int) (density * 16.0f));
                    builder.connect(R.id.comic_basic_info_header, 7, 0, 7);
                    builder.connect(R.id.basic_reading_info, 3, R.id.divider1, 4);
                    builder.connect(R.id.basic_reading_info, 6, 0, 6);
                    builder.connect(R.id.comic_author_info, 3, R.id.basic_reading_info, 4);
                }
                // The set is cloned from the current top bar first, so applying it changes only
                // the connections edited here.
                builder.applyTo(layout);
            }
        }
    }
}
