package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run: the start goes to the setup, which asks for storage access, and its last page opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void setupAsksForStorageThenOpensTheMainScreen() {
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            assertTrue(a instanceof PermissionManagerActivity);
            assertTrue(app.started.get(1).get() instanceof FirstSetupActivity);

            // all-files access: choose it, grant it in the system screen, save
            CheckableViewGroup modes = a.findViewById(R.id.storage_mode_selector);
            modes.getChildAt(1).performClick();
            assertEquals(1, modes.getSelectedIndex());
            AppStart.grantAllFiles(true);
            a.findViewById(R.id.save_settings).performClick();
            a = app.front();
            assertTrue(a instanceof FirstSetupActivity);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("storage_mode_defined", false));
            assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("minimal_mode", true));

            // welcome, language (Italian: the setup is rebuilt in it, and so is the main screen when it opens), library folders, finish
            FirstSetupActivity setup = (FirstSetupActivity) a;
            click(setup, 0, R.id.start_tour);
            ListView languages = page(setup, 1).findViewById(R.id.language_names);
            int italian = java.util.Arrays.asList(a.getResources().getStringArray(R.array.set_language_values)).indexOf("it");
            languages.performItemClick(languages.getChildAt(italian), italian, italian);
            setup = (FirstSetupActivity) app.front();
            assertEquals("it", setup.getResources().getConfiguration().getLocales().get(0).getLanguage());
            click(setup, 1, R.id.next_button);
            click(setup, 2, R.id.next_button);
            // the main screen's start thread is quick here and ends before the screen resumes, finds the new language and is recreated
            app.threadsFirst = true;
            click(setup, 3, R.id.just_start);
            a = app.front();
            assertTrue(a instanceof FlexMainActivity);
            assertEquals(3, ((FlexMainActivity) a).viewPager.getAdapter().getCount());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("first_time_app", true));
            assertTrue(((FlexMainActivity) a).getIntent().getBooleanExtra("recreate", false));
        }
    }

    private static void click(FirstSetupActivity setup, int page, int id) {
        page(setup, page).findViewById(id).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static View page(FirstSetupActivity setup, int page) {
        assertEquals(page, setup.welcomePager.getCurrentItem());
        RecyclerView pages = (RecyclerView) setup.welcomePager.getChildAt(0);
        pages.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 320, 470);
        return pages.findViewHolderForAdapterPosition(page).itemView;
    }
}
