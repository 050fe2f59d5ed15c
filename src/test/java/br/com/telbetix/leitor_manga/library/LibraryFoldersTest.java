package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.ManageLibraryFoldersFragment;
import app.library4.ComicRecord;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job: the library folders dialog adds a folder picked in its folder browser, removes one, and keeps the list. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFoldersTest {

    @Test
    public void pickedFolderStaysListedOverRestartsUntilRemoved() throws Exception {
        AppStart.afterSetup();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        comics.mkdirs();
        try (AppStart app = new AppStart()) {
            View dialog = openFolders((FragmentActivity) app.start());
            dialog.findViewById(R.id.add_button).performClick();
            // the picker panel is opaque: the saved folders under it don't show through
            assertEquals(PixelFormat.OPAQUE, dialog.findViewById(R.id.folder_add_fragment).getBackground().getOpacity());
            byText(dialog, "Comics").performClick(); // the picker's shortcut to the Comics folder
            for (int i = 0; i < 500 && dialog.findViewById(R.id.loading_files).getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            dialog.findViewById(R.id.add_current_btn).performClick();
            assertEquals(1, ((ListView) dialog.findViewById(R.id.saved_folder_list)).getCount());
        }
        try (AppStart app = new AppStart()) {
            View dialog = openFolders((FragmentActivity) app.start());
            ListView list = dialog.findViewById(R.id.saved_folder_list);
            assertEquals(1, list.getCount());
            assertEquals(comics.getAbsolutePath(), ((ComicRecord) list.getItemAtPosition(0)).folder);
            list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.nofolder_tip).getVisibility());
        }
        try (AppStart app = new AppStart()) {
            View dialog = openFolders((FragmentActivity) app.start());
            assertEquals(0, ((ListView) dialog.findViewById(R.id.saved_folder_list)).getCount());
        }
    }

    /** Taps the library's "Add folders" button and returns the folders dialog's view. */
    static View openFolders(FragmentActivity a) {
        a.findViewById(R.id.add_folders_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ManageLibraryFoldersFragment) return f.getView();
        }
        throw new AssertionError("no library folders dialog");
    }

    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
