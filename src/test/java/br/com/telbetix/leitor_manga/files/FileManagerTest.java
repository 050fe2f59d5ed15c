package br.com.telbetix.leitor_manga.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.FileActionDialog;
import app.folder.FileHeader;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

/** The file manager tab, from the app's start: browsing a folder tree of the device's storage. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void browsesFolderTreeWithBreadcrumbAndOpensComicInReader() throws Exception {
        AppStart.afterSetup();
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Comics/Series A").mkdirs();
        ComicFiles.cbz(new File(root, "Comics/Series A/ch1.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(root, "Comics/a.cbz"), ComicFiles.pages(2));
        try (AppStart app = new AppStart()) {
            FileManagerFlexFragment files = openFilesTab(app);
            // the top row's image buttons show an image: the menu at home, up and folder options inside a folder
            assertNotNull(((ImageView) files.getView().findViewById(R.id.menu_button)).getDrawable());
            click(files.getView(), "Internal storage");
            assertTrue(rows(files).contains("Comics"));
            assertNotNull(((ImageView) files.getView().findViewById(R.id.up_button)).getDrawable());
            assertNotNull(((ImageView) files.getView().findViewById(R.id.folder_options)).getDrawable());

            tap(files, "Comics");
            assertEquals(List.of("Series A", "a.cbz"), rows(files));
            assertEquals(List.of("Internal storage", "Comics"), texts(files.breadcrumbLayout.container, R.id.text));

            // the breadcrumb's first crumb goes back up to the storage's root
            files.breadcrumbLayout.container.getChildAt(0).performClick();
            until(() -> files.listState == 1);
            assertTrue(rows(files).contains("Comics"));
            assertEquals(List.of("Internal storage"), texts(files.breadcrumbLayout.container, R.id.text).subList(0, 1));

            tap(files, "Comics");
            tap(files, "Series A");
            assertEquals(List.of("ch1.cbz"), rows(files));
            files.getView().findViewById(R.id.up_button).performClick();
            until(() -> files.listState == 1);
            assertEquals(List.of("Series A", "a.cbz"), rows(files));

            tap(files, "a.cbz");
            Intent opened = shadowOf(files.requireActivity()).peekNextStartedActivity();
            assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
            FileHeader header = opened.getParcelableExtra("file_header");
            assertEquals(new File(root, "Comics/a.cbz").getAbsolutePath(), header.path);
            ViewerActivity reader = (ViewerActivity) app.front();
            until(() -> reader.readerFragment != null && reader.readerFragment.archive != null
                    && reader.readerFragment.archive.getPageCount() == 2);
        }
    }

    @Test
    public void listModeAndSortingAreKeptForTheNextStart() throws Exception {
        AppStart.afterSetup();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        comics.mkdirs();
        ComicFiles.cbz(new File(comics, "a.cbz"), ComicFiles.pages(2));
        ComicFiles.cbz(new File(comics, "b.cbz"), ComicFiles.pages(6));
        ComicFiles.cbz(new File(comics, "c.cbz"), ComicFiles.pages(1));
        try (AppStart app = new AppStart()) {
            FileManagerFlexFragment files = openFilesTab(app);
            click(files.getView(), "Comics");
            assertEquals(List.of("a.cbz", "b.cbz", "c.cbz"), rows(files));

            files.getView().findViewById(R.id.folder_options).performClick();
            idle();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sort_mode_size).performClick();
            assertEquals(List.of("c.cbz", "a.cbz", "b.cbz"), rows(files));
            files.getView().findViewById(R.id.invert_sort_btn).performClick();
            assertEquals(List.of("b.cbz", "a.cbz", "c.cbz"), rows(files));
            files.getView().findViewById(R.id.list_mode_grid).performClick();
            assertEquals(List.of("b.cbz", "a.cbz", "c.cbz"), rows(files));
            assertTrue(files.fileAdapter.gridMode);
        }
        try (AppStart app = new AppStart()) {
            FileManagerFlexFragment files = openFilesTab(app);
            assertEquals(List.of("b.cbz", "a.cbz", "c.cbz"), rows(files));
            assertTrue(files.fileAdapter.gridMode);
        }
    }

    @Test
    public void goingUpScrollsBackToTheFolderYouCameFrom() throws Exception {
        AppStart.afterSetup();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                .putBoolean("fm_remember_list_position", true).commit();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        for (int i = 0; i < 40; i++) new File(comics, String.format("f%02d", i)).mkdirs();
        try (AppStart app = new AppStart()) {
            FileManagerFlexFragment files = openFilesTab(app);
            click(files.getView(), "Comics");
            until(() -> files.listState == 1);
            LinearLayoutManager lm = (LinearLayoutManager) files.fileList.getLayoutManager();
            assertEquals(0, lm.findFirstVisibleItemPosition());
            assertTrue(lm.findLastVisibleItemPosition() < 35);
            files.fileList.scrollToPosition(35);
            idle();
            tap(files, "f35");
            files.getView().findViewById(R.id.up_button).performClick();
            until(() -> files.listState == 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            lm = (LinearLayoutManager) files.fileList.getLayoutManager();
            assertTrue(lm.findFirstVisibleItemPosition() <= 35 && 35 <= lm.findLastVisibleItemPosition());
            assertEquals(-1, files.selectedPosition);
        }
    }

    @Test
    public void renamesAndDeletesFilesAndFoldersOnDiskAndRefusesBadNames() throws Exception {
        AppStart.afterSetup();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        new File(comics, "Old").mkdirs();
        ComicFiles.cbz(new File(comics, "Old/x.cbz"), ComicFiles.pages(1));
        ComicFiles.cbz(new File(comics, "a.cbz"), ComicFiles.pages(1));
        ComicFiles.cbz(new File(comics, "b.cbz"), ComicFiles.pages(1));
        try (AppStart app = new AppStart()) {
            FileManagerFlexFragment files = openFilesTab(app);
            click(files.getView(), "Comics");
            assertEquals(List.of("Old", "a.cbz", "b.cbz"), rows(files));

            FileActionDialog rename = action(files, "a.cbz", R.id.popup_rename, "batch_rename");
            for (String[] refused : new String[][]{{" ", "cloud_login_field_not_empty"}, {"a.cbz", "error_file_invalid_name_same"},
                    {"c:d.cbz", "error_file_invalid_name"}}) {
                rename.renameLayout.getEditText().setText(refused[0]);
                rename.getView().findViewById(R.id.btn_accept_dialog).performClick();
                assertEquals(files.getString(files.getResources().getIdentifier(refused[1], "string", files.requireContext().getPackageName())),
                        String.valueOf(rename.renameLayout.getError()));
            }
            rename.renameLayout.getEditText().setText("c.cbz ");
            rename.getView().findViewById(R.id.btn_accept_dialog).performClick();
            until(() -> !rename.isAdded());
            assertTrue(new File(comics, "c.cbz").isFile());
            assertTrue(!new File(comics, "a.cbz").exists());
            assertEquals(List.of("Old", "c.cbz", "b.cbz"), rows(files));

            // a name already taken in the folder: the provider refuses it and both files stay
            FileActionDialog taken = action(files, "c.cbz", R.id.popup_rename, "batch_rename");
            taken.renameLayout.getEditText().setText("b.cbz");
            taken.getView().findViewById(R.id.btn_accept_dialog).performClick();
            until(() -> !taken.isAdded());
            assertTrue(new File(comics, "c.cbz").isFile() && new File(comics, "b.cbz").isFile());

            FileActionDialog delete = action(files, "b.cbz", R.id.popup_delete, "batch_delete");
            delete.getView().findViewById(R.id.btn_accept_dialog).performClick();
            until(() -> !delete.isAdded());
            assertTrue(!new File(comics, "b.cbz").exists());

            FileActionDialog deleteFolder = action(files, "Old", R.id.popup_delete, "batch_delete");
            deleteFolder.getView().findViewById(R.id.btn_accept_dialog).performClick();
            until(() -> !deleteFolder.isAdded());
            assertTrue(!new File(comics, "Old").exists());
            assertEquals(List.of("c.cbz"), rows(files));
            assertEquals(List.of("c.cbz"), files.files.stream().map(f -> f.filename).collect(Collectors.toList()));
        }
    }

    @Test
    public void fileInfoShowsNameTypePagesSizeAndDate() throws Exception {
        AppStart.afterSetup();
        new File(Environment.getExternalStorageDirectory(), "Comics").mkdirs();
        File comic = ComicFiles.cbz(new File(Environment.getExternalStorageDirectory(), "Comics/a.cbz"), ComicFiles.pages(4));
        comic.setLastModified(1_700_000_000_000L);
        try (AppStart app = new AppStart()) {
            FileManagerFlexFragment files = openFilesTab(app);
            click(files.getView(), "Comics");
            longPress(files, "a.cbz");
            popup().findViewById(R.id.popup_information).performClick();
            idle();
            FileInfoFragment.FileInfoSheet info = (FileInfoFragment.FileInfoSheet) files.getChildFragmentManager().findFragmentByTag("dialog_pro");
            until(() -> info.getView().findViewById(R.id.loading_display).getVisibility() == View.GONE);
            assertEquals("a.cbz", ((TextView) info.getView().findViewById(R.id.comic_title)).getText().toString());
            ViewGroup rows = info.getView().findViewById(R.id.comic_detail_itens);
            List<String> details = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++)
                details.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText() + "=" + ((TextView) rows.getChildAt(i).findViewById(R.id.item_value)).getText());
            assertEquals(List.of(
                    files.getString(R.string.file_info_frag_type) + "=cbz",
                    files.getString(R.string.file_info_frag_pages) + "=4",
                    files.getString(R.string.file_info_frag_size) + "=" + Utils.formatFileSize(comic.length()) + " (" + new DecimalFormat().format(comic.length()) + " bytes)",
                    files.getString(R.string.file_info_frag_last_change) + "=" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(1_700_000_000_000L)), details);
        }
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Long-presses the row, picks the popup's action and returns the dialog it opens. */
    static FileActionDialog action(FileManagerFlexFragment files, String name, int popupRow, String tag) {
        longPress(files, name);
        popup().findViewById(popupRow).performClick();
        idle();
        return (FileActionDialog) files.getParentFragmentManager().findFragmentByTag(tag);
    }

    // ---- helpers: the app's own views, clicked and touched as a person does ----

    static FileManagerFlexFragment openFilesTab(AppStart app) {
        Activity a = app.start();
        a.findViewById(R.id.btn_menu_files).performClick();
        idle();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof FileManagerFlexFragment) return (FileManagerFlexFragment) f;
        throw new AssertionError("no file manager tab");
    }

    /** Clicks the visible text view showing text (a home shortcut, a popup row), drawn with a width, then waits for the list. */
    static void click(View root, String text) {
        idle();
        TextView v = find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        assertTrue(text + " has no width on screen", v.getWidth() > 0);
        v.performClick();
        idle();
    }

    /** A finger tap on the list row showing name; waits for the folder it opens to be listed. */
    static void tap(FileManagerFlexFragment files, String name) {
        rows(files);
        touch(row(files.fileList, name), 50);
        until(() -> files.listState == 1);
    }

    static void longPress(FileManagerFlexFragment files, String name) {
        rows(files);
        touch(row(files.fileList, name), 1000);
    }

    /** A finger held on the view for ms milliseconds. */
    static void touch(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.file_row_text);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    /** The names that the file manager's rows show, in order, once its folder is listed. */
    static List<String> rows(FileManagerFlexFragment files) {
        until(() -> files.listState == 1);
        assertTrue("the list has no width on screen", files.fileList.getWidth() > 0);
        return names(files.fileList);
    }

    /** The names that a file list's rows show, in order (laid out tall enough to hold them all). */
    static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return texts(list, R.id.file_row_text);
    }

    static List<String> texts(ViewGroup g, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = g.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                TextView t = find(((ViewGroup) v).getChildAt(k), text);
                if (t != null) return t;
            }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the app's worker threads and the main looper run until the condition holds (a minute at most). */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}
