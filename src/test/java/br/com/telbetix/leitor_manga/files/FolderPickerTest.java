package br.com.telbetix.leitor_manga.files;

import static br.com.telbetix.leitor_manga.files.FileManagerTest.click;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.idle;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.names;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.row;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.touch;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.ManageLibraryFoldersFragment;
import app.library4.ComicRecord;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The folder picker (AdvancedFilePickerBrowser) as the library's folders dialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

    @Test
    public void browsesIntoFoldersGoesUpAndReturnsTheFolderShown() throws Exception {
        AppStart.afterSetup();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        new File(comics, "Series A/Vol 1").mkdirs();
        try (AppStart app = new AppStart()) {
            FragmentActivity a = (FragmentActivity) app.start();
            a.findViewById(R.id.add_folders_button).performClick();
            idle();
            ManageLibraryFoldersFragment folders = null;
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof ManageLibraryFoldersFragment) folders = (ManageLibraryFoldersFragment) f;
            folders.getView().findViewById(R.id.add_button).performClick();
            AdvancedFilePickerBrowser picker = folders.folderBrowser;

            click(picker.getView(), "Internal storage");
            until(() -> picker.loadingView.getVisibility() != View.VISIBLE);
            assertTrue(names(picker.fileList).contains("Comics"));
            open(picker, "Comics");
            open(picker, "Series A");
            assertEquals(List.of("Vol 1"), names(picker.fileList));
            picker.getView().findViewById(R.id.up_button).performClick();
            until(() -> picker.loadingView.getVisibility() != View.VISIBLE);
            assertEquals(List.of("Series A"), names(picker.fileList));

            picker.getView().findViewById(R.id.add_current_btn).performClick();
            ListView saved = folders.getView().findViewById(R.id.saved_folder_list);
            assertEquals(1, saved.getCount());
            assertEquals(comics.getAbsolutePath(), ((ComicRecord) saved.getItemAtPosition(0)).folder);
        }
    }

    static void open(AdvancedFilePickerBrowser picker, String name) {
        names(picker.fileList);
        touch(row(picker.fileList, name), 50);
        until(() -> picker.loadingView.getVisibility() != View.VISIBLE);
    }
}
