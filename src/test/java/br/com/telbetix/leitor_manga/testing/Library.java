package br.com.telbetix.leitor_manga.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.library4.SyncDialog;

import java.util.List;

/**
 * A library made the way a person makes it on the main screen: the empty library's "add folders" button,
 * the folder picker (into a folder of the shared storage by name, "add this folder"), then the update
 * button's full scan, waited for and closed.
 */
public final class Library {
    private Library() {
    }

    /** Adds the shared-storage folder {@code name} to the library of the main screen {@code main} and scans it. */
    public static void addFolderAndScan(FragmentActivity main, String name) throws InterruptedException {
        main.findViewById(R.id.add_folders_button).performClick();
        idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        DialogFragment picker = (DialogFragment) shown.get(shown.size() - 1);
        View root = picker.getView();
        root.findViewById(R.id.add_button).performClick();
        idle();
        clickText(root, name);
        for (int i = 0; i < 100 && root.findViewById(R.id.loading_files).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        root.findViewById(R.id.add_current_btn).performClick();
        idle();
        picker.dismiss();
        idle();
        scan(main);
    }

    /** Runs the update button's full scan and closes its dialog when it is done. */
    public static void scan(FragmentActivity main) throws InterruptedException {
        main.findViewById(R.id.update_button).performClick();
        idle();
        SyncDialog sync = (SyncDialog) main.getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        sync.getView().findViewById(R.id.sync_full).performClick();
        sync.syncWorker.join(20_000);
        idle();
        sync.syncActionButton.performClick();
        idle();
    }

    /** Clicks the (first) clickable view around the text shown. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("no clickable \"" + text + "\" on screen");
        v.performClick();
        idle();
    }

    /** The shown TextView with this text, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
