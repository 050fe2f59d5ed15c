package br.com.telbetix.leitor_manga.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LibraryDatabase;
import app.dialogs.ComicSaveDialog;
import app.dialogs.CoverSelectorFragment;
import app.library3.ReadingProgress;
import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/** The reader's toolbar tools, used from a comic opened from the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderToolsTest {

    /** Adds a comic of these pages to the library from the main screen and opens it from there. */
    static Activity openFromLibrary(AppStart app, Map<String, byte[]> pages) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), pages);
        Activity main = app.start();
        Library.addFolderAndScan((FragmentActivity) main, "Comics");
        ReaderTest.tapItem(main, "Akira Vol. 01");
        return app.front();
    }

    static DialogFragment dialog(Activity a, String tag) {
        ((FragmentActivity) a).getSupportFragmentManager().executePendingTransactions();
        Reader.idle(500);
        return (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row of the list that shows this text. */
    static View row(RecyclerView list, String text) {
        View v = Library.find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    @Test
    public void bookmarksAndTheTableOfContentsJumpToTheirPages() throws Exception {
        AppStart.afterSetup();
        Map<String, byte[]> pages = new LinkedHashMap<>();
        for (int i = 0; i < 4; i++) pages.put("Akira ch " + (i / 2 + 1) + "/0" + (i + 1) + ".png", ComicFiles.png(i, 600, 900));
        try (AppStart app = new AppStart()) {
            Activity viewer = openFromLibrary(app, pages);
            NewReaderFragment r = Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            viewer.findViewById(R.id.plg_btn_bookmark).performClick();
            ArrayList<?> marks = KuroReaderApp.getInstance().database.getBookmarks(r.comicData.id);
            assertEquals(1, marks.size());
            assertEquals(3, ((ReadingProgress) marks.get(0)).totalPages);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
            viewer.findViewById(R.id.plg_btn_bookmark).performClick(); // page 2 has none yet: a second bookmark
            assertEquals(2, KuroReaderApp.getInstance().database.getBookmarks(r.comicData.id).size());
            viewer.findViewById(R.id.plg_btn_bookmark).performClick(); // now it has: its popup, to remove it
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("2", ((TextView) popup.findViewById(R.id.bookmark_page_tv)).getText().toString());
            popup.findViewById(R.id.bookmark_remove).performClick();
            assertEquals(1, KuroReaderApp.getInstance().database.getBookmarks(r.comicData.id).size());

            Reader.key(viewer, KeyEvent.KEYCODE_MOVE_HOME);
            viewer.findViewById(R.id.plg_btn_bookmark).performLongClick(); // the list of bookmarks
            RecyclerView list = dialog(viewer, "dialog_bookmark").getView().findViewById(R.id.bookmark_list);
            assertEquals(1, list.getAdapter().getItemCount());
            row(list, "3").performClick();
            Reader.idle(500);
            assertEquals(3, r.currentPage);
            assertTrue(Reader.shows(r.comicPager, ComicFiles.COLOURS[2]));

            viewer.findViewById(R.id.plg_btn_toc).performClick();
            RecyclerView chapters = dialog(viewer, "toc_dialog").getView().findViewById(R.id.recycler_view);
            AppStart.until(() -> chapters.getAdapter() != null);
            Reader.idle(500);
            assertEquals(2, chapters.getAdapter().getItemCount());
            row(chapters, "Chapter 1").performClick();
            Reader.idle(500);
            assertEquals(1, r.currentPage);
        }
    }
    @Test
    public void theComicsOwnToolsChangeTheLibrary() throws Exception {
        AppStart.afterSetup();
        // The pool's buttons placed on the plugin bar, as the control bar setup screen leaves them.
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                .putString("reader_buttons_position", "308:2;309:2;310:2;311:2;312:2;313:2;").commit();
        try (AppStart app = new AppStart()) {
            Activity viewer = openFromLibrary(app, ComicFiles.pages(3));
            NewReaderFragment r = Reader.ready(viewer);
            LibraryDatabase db = KuroReaderApp.getInstance().database;
            int id = r.comicData.id;
            viewer.findViewById(R.id.plg_btn_favorite).performClick();
            assertTrue(db.getComic(id).favorite);

            ContentValues classics = new ContentValues(); // a collection made earlier in the library
            classics.put("name", "Classics");
            long collection = ((SQLiteDatabase) db.mainWriteDb).insert("collection", null, classics);
            viewer.findViewById(R.id.plg_btn_collection).performClick();
            DialogFragment picker = dialog(viewer, "manage_collection_dialog");
            row(picker.getView().findViewById(R.id.collection_list), "Classics").performClick();
            assertEquals(Collections.singletonList((int) collection), db.getCollectionComicIds(id));
            picker.dismiss();

            viewer.findViewById(R.id.plg_btn_info).performClick();
            Reader.idle(1000);
            Fragment info = ((FragmentActivity) viewer).getSupportFragmentManager().findFragmentByTag("ComicInfoPredictiveFragment");
            assertTrue(Library.find(info.getView(), "Akira Vol. 01") != null);
            Reader.key(viewer, KeyEvent.KEYCODE_BACK);

            viewer.findViewById(R.id.plg_btn_share).performClick();
            Intent share = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
                assertEquals(r.comicData.getFile().length(), in.readAllBytes().length);
            }
            viewer.findViewById(R.id.plg_btn_edit).performClick();
            assertEquals(ComicEditorNewActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
            viewer.findViewById(R.id.plg_btn_change_cover).performClick();
            Reader.idle(500);
            assertEquals(id, ((CoverSelectorFragment) r.getChildFragmentManager().findFragmentByTag("cover_selector")).comicData.id);

            viewer.findViewById(R.id.plg_btn_delete).performClick();
            dialog(viewer, "batch_delete").getView().findViewById(R.id.btn_accept).performClick();
            assertTrue(AppStart.until(() -> db.getComic(id) == null));
            Reader.idle(1000);
            assertTrue(viewer.isFinishing());
        }
    }
    @Test
    public void quickSettingsApplyWhenClosedAndAreKept() throws Exception {
        AppStart.afterSetup();
        File file = ComicFiles.cbz(new File(ReaderTest.comics(), "Blame 01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, ReaderTest.view(ViewerActivity.class, Uri.fromFile(file)));
            NewReaderFragment r = Reader.ready(viewer);
            viewer.findViewById(R.id.plg_btn_settings).performClick();
            DialogFragment quick = dialog(viewer, "ReaderQuickSettingsFragment");
            PreferenceFragmentCompat page = (PreferenceFragmentCompat) quick.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            preferenceRow(page, "black_background").performClick();
            quick.getView().findViewById(R.id.close_btn).performClick();
            Reader.idle(500);
            assertEquals(Color.BLACK, ((ColorDrawable) r.rootView.getBackground()).getColor());
        }
        try (AppStart app = new AppStart()) {
            NewReaderFragment r = Reader.ready(app.start(ViewerActivity.class, ReaderTest.view(ViewerActivity.class, Uri.fromFile(file))));
            assertEquals(Color.BLACK, ((ColorDrawable) r.rootView.getBackground()).getColor());
        }
    }

    /** The row of a settings page that shows the preference of this key, bound. */
    static View preferenceRow(PreferenceFragmentCompat page, String key) {
        RecyclerView list = page.getListView();
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(page.findPreference(key));
        list.scrollToPosition(pos);
        Reader.idle(200);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }
    @Test
    public void autoCropTrimsTheWhiteMarginsOfThePageShown() throws Exception {
        AppStart.afterSetup();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("reader_buttons_position", "314:2;").commit();
        BufferedImage img = new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB); // a picture in wide white margins
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 600, 900);
        g.setColor(new java.awt.Color(ComicFiles.COLOURS[0]));
        g.fillRect(200, 300, 200, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        File file = ComicFiles.cbz(new File(ReaderTest.comics(), "Blame 01.cbz"), Map.of("01.png", png.toByteArray()));
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, ReaderTest.view(ViewerActivity.class, Uri.fromFile(file)));
            NewReaderFragment r = Reader.ready(viewer);
            int whole = Reader.page(r).getDrawable().getIntrinsicWidth();
            viewer.findViewById(R.id.plg_btn_crop_margins).performClick();
            assertTrue(AppStart.until(() -> Reader.page(r) != null && Reader.page(r).getDrawable() != null
                    && Reader.page(r).getDrawable().getIntrinsicWidth() * 3 <= whole + 3));
            assertTrue(KuroReaderApp.getInstance().prefs.isAutoCropEnabled());
        }
    }

    @Test
    public void theSaveButtonAndThePagePreviewSaveTheirPagesAsImagesOrAsANewComic() throws Exception {
        AppStart.afterSetup();
        Map<String, byte[]> pages = ComicFiles.pages(3);
        File file = ComicFiles.cbz(new File(ReaderTest.comics(), "Blame 01.cbz"), pages);
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Kuro Reader/Blame 01");
        try (AppStart app = new AppStart()) {
            FragmentActivity viewer = (FragmentActivity) app.start(ViewerActivity.class, ReaderTest.view(ViewerActivity.class, Uri.fromFile(file)));
            NewReaderFragment r = Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            viewer.findViewById(R.id.plg_btn_save_image).performClick();
            Reader.idle(500);
            DialogFragment save = (DialogFragment) r.getChildFragmentManager().findFragmentByTag("SaveSetupFragment");
            save.getView().findViewById(R.id.save_button).performClick();
            assertEquals(viewer.getString(R.string.plugin_save_image_saved), report());
            assertEquals(Collections.singletonList("02.png"), Arrays.asList(folder.list()));
            assertArrayEquals(pages.get("02.png"), Files.readAllBytes(new File(folder, "02.png").toPath()));

            viewer.findViewById(R.id.content_btn).performClick(); // the page preview: pages 1 and 3 chosen
            ComicSaveDialog preview = (ComicSaveDialog) dialog(viewer, "dialog_cnt");
            RecyclerView grid = preview.comicFragment.recyclerView;
            for (int page : new int[]{0, 2}) {
                assertTrue(AppStart.until(() -> grid.findViewHolderForAdapterPosition(page) != null));
                grid.findViewHolderForAdapterPosition(page).itemView.performClick();
            }
            preview.getView().findViewById(R.id.menu_save_selected_images).performClick();
            View chosen = dialog(viewer, "SaveSetupFragment").getView();
            chosen.findViewById(R.id.save_button).performClick();
            assertEquals(viewer.getString(R.string.plugin_save_image_saved), report());
            assertEquals("2/2", ((TextView) chosen.findViewById(R.id.process_file_progress_text)).getText().toString());
            for (String page : new String[]{"01.png", "03.png"})
                assertArrayEquals(pages.get(page), Files.readAllBytes(new File(folder, page).toPath()));

            preview.getView().findViewById(R.id.menu_save_as_cbz).performClick(); // the same pages as a new comic beside this one
            preview.getView().findViewById(R.id.create_cbz_btn).performClick();
            assertEquals(viewer.getString(R.string.edit_comic_save_saved), report());
            File[] made = file.getParentFile().listFiles((d, name) -> name.startsWith("Blame 01_") && name.endsWith(".cbz"));
            assertEquals(1, made.length);
            try (ZipFile zip = new ZipFile(made[0])) {
                assertEquals(Arrays.asList("01.png", "03.png"), zip.stream().map(ZipEntry::getName).collect(Collectors.toList()));
                assertArrayEquals(pages.get("03.png"), zip.getInputStream(zip.getEntry("03.png")).readAllBytes());
            }
        }
    }

    /** The title of the message the save ends with. */
    static String report() {
        assertTrue(AppStart.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) report.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        report.dismiss();
        return title;
    }
}
