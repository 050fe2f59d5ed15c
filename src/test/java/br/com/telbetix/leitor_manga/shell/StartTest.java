package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.reader.ui2.HistoryFragment;
import app.reader.ui2.LibraryFlexFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start after setup: the main screen with its three tabs, slide menu and each tab's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheTabsAndTheSlideMenuSwitchesThem() {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FlexMainActivity main = (FlexMainActivity) app.start();
            Fragment[] tabs = new Fragment[3];
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HistoryFragment) tabs[0] = f;
                if (f instanceof LibraryFlexFragment) tabs[1] = f;
                if (f instanceof FileManagerFlexFragment) tabs[2] = f;
            }
            for (Fragment f : tabs) assertTrue(f != null && f.isAdded() && f.getView() != null);
            assertEquals(1, main.viewPager.getCurrentItem());
            assertNotNull(main.findViewById(R.id.menu_all_comics)); // the library's part of the slide menu

            // the toolbar's menu button opens the slide menu; a tab there shows its page and closes it
            tabs[1].requireView().findViewById(R.id.menu_button).performClick();
            app.front();
            assertTrue(main.slideView.opened);
            // its rows show their words over a see-through foreground, the current mode (all comics) marked
            IconButton all = main.findViewById(R.id.menu_all_comics), authors = main.findViewById(R.id.menu_author);
            assertEquals("All comics", all.getTextView().getText().toString());
            assertEquals(PixelFormat.TRANSPARENT, all.getForeground().getCurrent().getOpacity());
            assertTrue(((ColorDrawable) all.getBackground().getCurrent()).getColor() != ((ColorDrawable) authors.getBackground().getCurrent()).getColor());
            main.findViewById(R.id.btn_menu_files).performClick();
            app.front();
            assertEquals(2, main.viewPager.getCurrentItem());
            assertEquals(2, main.currentTab);
            assertFalse(main.slideView.opened);
            assertNotNull(((ViewGroup) main.findViewById(R.id.drawer_second_menu)).findViewById(R.id.btn_internal));
            assertEquals("Home", ((IconButton) main.findViewById(R.id.btn_home)).getTextView().getText().toString());

            main.findViewById(R.id.bnt_menu_history).performClick();
            app.front();
            assertEquals(0, main.currentTab);
            HistoryFragment history = (HistoryFragment) tabs[0];
            assertTrue(AppStart.until(() -> history.loadingView.getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, history.emptyView.getVisibility()); // nothing read yet
        }
    }
}
