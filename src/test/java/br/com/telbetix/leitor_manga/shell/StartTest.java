package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.reader.ui2.HistoryFragment;
import app.reader.ui2.LibraryFlexFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsThreeTabs() {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            assertTrue(a instanceof FlexMainActivity);
            FlexMainActivity main = (FlexMainActivity) a;
            assertEquals(3, main.viewPager.getAdapter().getCount());
            assertEquals(1, main.viewPager.getCurrentItem());
        }
    }
}
