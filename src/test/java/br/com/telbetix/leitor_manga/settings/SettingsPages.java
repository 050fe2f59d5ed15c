package br.com.telbetix.leitor_manga.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The settings screens as a person reaches them: main screen, menu, settings, a section, a row. */
final class SettingsPages {
    /** Rows of the settings list, in the order SettingsNavigationActivity.MainFragment adds them. */
    static final int APPEARANCE = 0, LANGUAGE = 1, PRIVACY = 2, LIBRARY = 3, THUMBNAILS = 4, BOOK_INFO = 5,
            READER = 6, CONTROLS = 7, FILES = 8, APP_DATA = 9, ABOUT = 10;

    private SettingsPages() {}

    /** From the launcher to the settings screen through the main screen's settings button. */
    static Activity openSettings(AppStart app) {
        AppStart.afterSetup();
        app.start().findViewById(R.id.btn_menu_settings).performClick();
        return app.front();
    }

    /** Taps a section row of the settings list and returns the page it opens. */
    static Fragment section(AppStart app, int row) {
        Activity a = app.front();
        ((ViewGroup) a.findViewById(R.id.activity_content)).getChildAt(row).performClick();
        Activity after = app.front();
        if (after != a && after.findViewById(R.id.second_fragment_frame).getVisibility() != View.VISIBLE) {
            // The first visit of Appearance stores its defaults, theme_amoled_dark among them, and that restarts the
            // screen (PrefChangeListener) before the list has slid away, so the list comes back: the row is tapped again.
            ((ViewGroup) after.findViewById(R.id.activity_content)).getChildAt(row).performClick();
            after = app.front();
        }
        return ((FragmentActivity) after).getSupportFragmentManager().findFragmentById(R.id.fragment_details);
    }

    /** The row of the preference with this key, scrolled into view and bound. */
    static View row(Fragment page, String key) {
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) page;
        return row(f, f.findPreference(key));
    }

    static View row(PreferenceFragmentCompat f, Preference p) {
        RecyclerView list = f.getListView();
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(p);
        list.scrollToPosition(pos);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The content of the dialog shown last. */
    static View dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Lets the main thread run while the app's worker threads finish, up to ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
