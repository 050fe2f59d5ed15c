package br.com.telbetix.leitor_manga.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.comicinfo2.ComicInfo;
import app.folder.FileHeader;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The comic editor, opened from the library's comic menu or with the intent that the file manager's
 * "Edit" item sends, just behind its licence gate; and the older editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicEditorTest {
    static final String INFO = "<?xml version=\"1.0\"?><ComicInfo><Title>Neo Tokyo</Title><Series>Akira</Series>"
            + "<Volume>1</Volume><Year>1984</Year><Writer>Katsuhiro Otomo</Writer>"
            + "<Pages><Page Image=\"1\" Bookmark=\"Chapter 1\"/></Pages></ComicInfo>";

    @Test
    public void opensFromTheLibraryWithTheComicsComicInfoInTheTabs() throws Exception {
        comic("Akira v01.cbz", 4, INFO);
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            ComicEditorNewActivity e = editFromLibrary(app, main, "Akira");
            assertEquals("Akira v01.cbz", ((TextView) e.findViewById(R.id.comic_title)).getText().toString());
            assertEquals("4", infoRow(e, R.string.file_info_frag_pages));

            e.basicButton.performClick();
            idle();
            assertEquals("Akira", text(e, R.id.edit_comic_series));
            assertEquals("Neo Tokyo", text(e, R.id.edit_comic_title));
            assertEquals("1984", text(e, R.id.edit_comic_publishing_year));
            assertEquals(Collections.singletonList("Katsuhiro Otomo"), chips(e, R.id.edit_comic_basic_writer));

            e.tocButton.performClick();
            idle();
            assertEquals(Collections.singletonList("Chapter 1 Page 2"), tocRows(e));
        }
    }

    @Test
    public void fieldEditsChangeTheComicInfo() throws Exception {
        try (AppStart app = new AppStart()) {
            ComicEditorNewActivity e = open(app, comic("Akira v01.cbz", 4, INFO));
            e.basicButton.performClick();
            idle();
            edit(e, R.id.edit_comic_series).setText("Domu");
            EditText year = edit(e, R.id.edit_comic_publishing_year);
            assertEquals(InputType.TYPE_CLASS_NUMBER, year.getInputType() & InputType.TYPE_MASK_CLASS);
            year.setText("1983");
            assertEquals(1983, e.comicMetadata.getYear());
            TagChipInputLayout writer = e.findViewById(R.id.edit_comic_basic_writer);
            writer.inputEditText.setText("Kaneda,");

            ((Spinner) e.findViewById(R.id.manga_selector)).setSelection(3);
            e.findViewById(R.id.edit_comic_language).performClick();
            idle();
            DialogFragment languages = (DialogFragment) e.basicFragment.advancedFragment.publishFragment.getChildFragmentManager().findFragmentByTag("language_dialog");
            ((TextView) languages.getDialog().findViewById(R.id.filter_text_view)).setText("Japanese");
            idle();
            RecyclerView list = languages.getDialog().findViewById(R.id.language_list);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            assertEquals(1, list.getChildCount());
            list.getChildAt(0).performClick();
            idle();

            assertEquals("Domu", e.comicMetadata.getSeries());
            assertEquals("Katsuhiro Otomo, Kaneda", e.comicMetadata.getWriter());
            assertEquals(2, writer.chipGroup.getChildCount());
            assertEquals("", writer.inputEditText.getText().toString().trim());
            assertEquals("ja", e.comicMetadata.getLanguageIso());
            assertEquals("Japanese", ((TextView) e.findViewById(R.id.edit_comic_language_value)).getText().toString());
            assertTrue(ComicInfo.toXmlString(e.comicMetadata).contains("<Manga>YesAndRightToLeft</Manga>"));
        }
    }

    @Test
    public void tableOfContentsEntriesAreAddedValidatedMovedRenamedAndDeleted() throws Exception {
        try (AppStart app = new AppStart()) {
            ComicEditorNewActivity e = open(app, comic("Akira v01.cbz", 4, INFO));
            e.tocButton.performClick();
            idle();

            View dialog = entryDialog(e, e.tocFragment.rootView.findViewById(R.id.add_entry_btn));
            TextInputLayout page = dialog.findViewById(R.id.page_number);
            page.getEditText().setText("9");
            assertEquals(e.getString(R.string.metadata_editor_toc_page_count_max, 4), page.getError().toString());
            page.getEditText().setText("3");
            assertNull(page.getError());
            dialog.findViewById(R.id.bookmark_cover).performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.page_preview_view).getVisibility());
            assertEquals("Page 3", ((TextView) dialog.findViewById(R.id.page_preview_title)).getText().toString());
            ((TextInputLayout) dialog.findViewById(R.id.page_name)).getEditText().setText("Chapter 2");
            dialog.findViewById(R.id.save_item).performClick();
            idle();
            assertEquals(List.of("Chapter 1 Page 2", "Chapter 2 Page 3"), tocRows(e));

            dialog = entryDialog(e, rowButton(e, 0, R.id.edit_btn));
            page = dialog.findViewById(R.id.page_number);
            page.getEditText().setText("3");
            dialog.findViewById(R.id.save_item).performClick();
            assertEquals(e.getString(R.string.metadata_editor_toc_error_already_exists), page.getError().toString());
            page.getEditText().setText("4");
            ((TextInputLayout) dialog.findViewById(R.id.page_name)).getEditText().setText("Finale");
            dialog.findViewById(R.id.save_item).performClick();
            idle();
            assertEquals(List.of("Chapter 2 Page 3", "Finale Page 4"), tocRows(e));

            rowButton(e, 0, R.id.delete_btn).performClick();
            shadowOf(e.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_ok).performClick();
            idle();
            assertEquals(List.of("Finale Page 4"), tocRows(e));
            assertEquals(1, e.comicMetadata.getPages().size());
            assertEquals("Finale", e.comicMetadata.getPages().get(0).author);
            assertEquals(3, e.comicMetadata.getPages().get(0).mode);
        }
    }

    @Test
    public void saveReplacesTheComicAndTheLibraryShowsTheNewValuesAfterTheScan() throws Exception {
        File file = comic("dm_01.cbz", 3, null);
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            ComicEditorNewActivity e = editFromLibrary(app, main, "dm");
            e.basicButton.performClick();
            idle();
            edit(e, R.id.edit_comic_series).setText("Domu");
            edit(e, R.id.edit_comic_title).setText("A Child's Dream");
            edit(e, R.id.edit_comic_publishing_year).setText("1983");

            e.saveButton.performClick();
            idle();
            assertEquals("Domu (1983).cbz", ((EditText) e.saveView.findViewById(R.id.edit_comic_save_name)).getText().toString());
            ((ViewGroup) e.saveView.findViewById(R.id.file_save_selector)).getChildAt(2).performClick();
            e.saveView.findViewById(R.id.generate_cbz_button).performClick();
            View finish = e.findViewById(R.id.finish_saving);
            assertTrue(AppStart.until(() -> e.getString(R.string.edit_comic_save_saved).contentEquals(((TextView) finish.findViewById(R.id.saving_title)).getText())));
            assertEquals("3/3", ((TextView) finish.findViewById(R.id.process_file_progress_text)).getText().toString());
            assertEquals(100, ((ProgressBar) finish.findViewById(R.id.save_task_progress)).getProgress());
            assertEquals(List.of(file.getName()), siblings(file));
            ComicInfo saved = ComicInfo.parse(entries(file).get("ComicInfo.xml"));
            assertEquals("Domu", saved.getSeries());
            assertEquals(1983, saved.getYear());
            assertTrue(entries(file).keySet().containsAll(List.of("01.png", "02.png", "03.png")));

            finish.findViewById(R.id.btn_close_finish).performClick();
            assertTrue(app.front() == main);
            Library.scan(main);
            assertNotNull(Library.find(main.getWindow().getDecorView(), "Domu"));
            assertNull(Library.find(main.getWindow().getDecorView(), "dm"));
        }
    }

    @Test
    public void olderEditorReplacesTheComicTheSameWay() throws Exception {
        File file = comic("Akira v01.cbz", 2, INFO);
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            main.startActivity(new Intent(main, EditComicActivity.class).putExtra("file_header", FileHeader.fromPath(file.getPath(), false)));
            EditComicActivity e = (EditComicActivity) app.front();
            assertTrue(AppStart.until(() -> e.comicSaver != null));
            TextView series = e.findViewById(R.id.edit_comic_series);
            assertEquals("Akira", series.getText().toString());
            series.setText("Domu");

            e.findViewById(R.id.save_button).performClick();
            e.fileSaveSelector.getChildAt(2).performClick();
            e.findViewById(R.id.generate_cbz_button).performClick();
            idle();
            DialogFragment confirm = (DialogFragment) e.getSupportFragmentManager().findFragmentByTag("replace_file_alert");
            confirm.getDialog().findViewById(R.id.ok_button).performClick();
            assertTrue(AppStart.until(() -> e.findViewById(R.id.save_task_saved_screen).getVisibility() == View.VISIBLE));
        }
        assertEquals(List.of(file.getName()), siblings(file));
        ComicInfo saved = ComicInfo.parse(entries(file).get("ComicInfo.xml"));
        assertEquals("Domu", saved.getSeries());
        assertEquals("Katsuhiro Otomo", saved.getWriter());
        assertEquals(2, saved.getTagInt("PageCount"));
    }

    @Test
    public void olderEditorSavesANewFileIntoTheComicsFolderMadeForIt() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Manga");             // no Comics folder yet
        dir.mkdirs();
        File file = ComicFiles.cbz(new File(dir, "Akira v01 ch.05.cbz"), ComicFiles.pages(2));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            main.startActivity(new Intent(main, EditComicActivity.class).putExtra("file_header", FileHeader.fromPath(file.getPath(), false)));
            EditComicActivity e = (EditComicActivity) app.front();
            assertTrue(AppStart.until(() -> e.comicSaver != null));
            e.findViewById(R.id.btn_auto).performClick();                                     // the fields from the file's name
            assertEquals("5", ((TextView) e.findViewById(R.id.edit_comic_number)).getText().toString());
            e.findViewById(R.id.save_button).performClick();
            e.fileSaveSelector.getChildAt(0).performClick();                                  // a new file in Comics
            ((EditText) e.findViewById(R.id.edit_comic_save_name)).setText("Akira 01.cbz");
            e.findViewById(R.id.generate_cbz_button).performClick();
            assertTrue(AppStart.until(() -> e.findViewById(R.id.save_task_saved_screen).getVisibility() == View.VISIBLE));
        }
        assertTrue(entries(new File(Environment.getExternalStorageDirectory(), "Comics/Akira 01.cbz")).keySet().containsAll(List.of("01.png", "02.png")));
        assertTrue(file.exists());
    }

    /** A CBZ of n pages in the device's Comics folder, with a ComicInfo.xml when info is given. */
    static File comic(String name, int pages, String info) throws IOException {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        Map<String, byte[]> entries = ComicFiles.pages(pages);
        if (info != null) entries.put("ComicInfo.xml", info.getBytes(StandardCharsets.UTF_8));
        return ComicFiles.cbz(new File(dir, name), entries);
    }

    /** Starts the app, then the editor with the intent that the file manager's "Edit" item sends. */
    static ComicEditorNewActivity open(AppStart app, File comic) {
        Activity main = app.start();
        main.startActivity(new Intent(main, ComicEditorNewActivity.class).putExtra("file_header", FileHeader.fromPath(comic.getPath(), false)));
        return behindGate(app);
    }

    /** Long-presses the library's comic that shows {@code text} and taps "Edit" in its menu. */
    static ComicEditorNewActivity editFromLibrary(AppStart app, FragmentActivity main, String text) {
        View item = Library.find(main.getWindow().getDecorView(), text);
        while (!item.isLongClickable()) item = (View) item.getParent();
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.popup_edit).performClick();
        return behindGate(app);
    }

    /** The editor in front once it has read the comic, with its licence gate (the activation dialog) closed. */
    static ComicEditorNewActivity behindGate(AppStart app) {
        ComicEditorNewActivity e = (ComicEditorNewActivity) app.front();
        DialogFragment gate = (DialogFragment) e.getSupportFragmentManager().findFragmentByTag(AppStart.LICENCE_GATE);
        assertFalse(gate.isCancelable());
        gate.dismissAllowingStateLoss();
        assertTrue(AppStart.until(() -> e.saveButton.isEnabled()));
        return e;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String infoRow(ComicEditorNewActivity e, int title) {
        ViewGroup rows = e.findViewById(R.id.comic_detail_itens);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (e.getString(title).contentEquals(((TextView) row.findViewById(R.id.item_title)).getText())) {
                return ((TextView) row.findViewById(R.id.item_value)).getText().toString();
            }
        }
        return null;
    }

    static EditText edit(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getEditText();
    }

    static String text(Activity a, int layout) {
        return edit(a, layout).getText().toString();
    }

    static List<String> chips(Activity a, int layout) {
        ViewGroup group = ((TagChipInputLayout) a.findViewById(layout)).chipGroup;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) names.add(((TextView) group.getChildAt(i)).getText().toString());
        return names;
    }

    static RecyclerView tocList(ComicEditorNewActivity e) {
        RecyclerView list = e.tocFragment.rootView.findViewById(R.id.toc_item_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Each row of the table of contents as "name page". */
    static List<String> tocRows(ComicEditorNewActivity e) {
        RecyclerView list = tocList(e);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.edit_comic_story_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.page_value)).getText());
        }
        return rows;
    }

    static View rowButton(ComicEditorNewActivity e, int row, int button) {
        return tocList(e).getChildAt(row).findViewById(button);
    }

    /** Clicks a button that opens the entry dialog and returns the dialog's view. */
    static View entryDialog(FragmentActivity a, View button) {
        button.performClick();
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("add_entry_dialog");
        assertNotNull(d);
        return d.getDialog().getWindow().getDecorView();
    }

    /** The comic's name and the names in its folder that start with it or are the editor's temp file. */
    static List<String> siblings(File comic) {
        List<String> names = new ArrayList<>();
        for (String n : comic.getParentFile().list()) {
            if (n.startsWith(comic.getName()) || n.equals("kuro_reader_temp_file.cbz")) names.add(n);
        }
        Collections.sort(names);
        return names;
    }

    static Map<String, String> entries(File zip) throws IOException {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry en : Collections.list(z.entries())) {
                m.put(en.getName(), new String(z.getInputStream(en).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}
