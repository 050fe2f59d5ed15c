package br.com.telbetix.leitor_manga.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The reader arranged and customised from inside an open comic: its quick settings' control page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSetupTest {

    static NewReaderFragment open(AppStart app, int pages) throws Exception {
        File file = ComicFiles.cbz(new File(ReaderTest.comics(), "Blame 01.cbz"), ComicFiles.pages(pages));
        return Reader.ready(app.start(ViewerActivity.class, ReaderTest.view(ViewerActivity.class, Uri.fromFile(file))));
    }

    /** Quick settings, its control page, then the row of this title: the screen it starts, brought to the front. */
    static Activity controlSetting(AppStart app, Activity viewer, int title) {
        viewer.findViewById(R.id.plg_btn_settings).performClick();
        DialogFragment quick = ReaderToolsTest.dialog(viewer, "ReaderQuickSettingsFragment");
        quick.getView().findViewById(R.id.btn_settings_control).performClick();
        Reader.idle(500);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) quick.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Preference p = ((androidx.preference.PreferenceGroupAdapter) list.getAdapter()).getItem(i);
            if (viewer.getString(title).contentEquals(p.getTitle())) {
                list.scrollToPosition(i);
                Reader.idle(200);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return app.front();
            }
        }
        throw new AssertionError("no such setting");
    }

    @Test
    public void aTapZoneDoesTheActionChosenForIt() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            NewReaderFragment r = open(app, 3);
            Activity viewer = r.getActivity();
            Activity actions = controlSetting(app, viewer, R.string.set_touch_control_actions);
            assertTrue(actions instanceof CustomizeReaderActionsActivity);
            actions.findViewById(R.id.section_center).performClick(); // its tap: toggle the controls -> next page
            DialogFragment selector = ReaderToolsTest.dialog(actions, "actionsSelectorFragmentDialog");
            ((RadioGroup) selector.getView().findViewById(R.id.radio_actions)).check(R.id.action_next_page);
            Reader.idle(300);
            actions.finish();
            assertEquals(viewer, app.front());
            if (r.fullscreen) Reader.tap(r.comicPager, 10, 10); // the first tap only brings the controls back
            Reader.tap(r.comicPager, r.comicPager.getWidth() / 2f, r.comicPager.getHeight() / 2f);
            assertEquals(2, r.currentPage);
        }
    }
    @Test
    public void theControlBarArrangementIsKeptAndUsedByTheReader() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            NewReaderFragment r = open(app, 3);
            Activity viewer = r.getActivity();
            SplitViewerSetupActivity setup = (SplitViewerSetupActivity) controlSetting(app, viewer, R.string.set_controlbar_style);
            setup.findViewById(R.id.control_bar_style_left).performClick();
            View share = setup.allButtonsLayout.findViewById(R.id.plg_btn_share);
            share.performLongClick(); // picked up, then dropped on the top bar
            int[] at = new int[2];
            setup.topBarButtons.getLocationInWindow(at);
            View root = setup.getWindow().getDecorView();
            for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
                root.dispatchDragEvent(DragEvent.obtain(action, at[0] + setup.topBarButtons.getWidth() - 2, at[1] + 2, 0, 0, 0,
                        share, null, null, null, null, action == DragEvent.ACTION_DROP));
            }
            assertEquals(setup.topBarButtons, share.getParent());
            setup.findViewById(R.id.button_pos_save).performClick();
            setup.onBackPressed();
            assertEquals(viewer, app.front());
            ((DialogFragment) ReaderToolsTest.dialog(viewer, "ReaderQuickSettingsFragment")).getView().findViewById(R.id.close_btn).performClick();
            Reader.idle(500);
            View bar = viewer.findViewById(R.id.bottom_layout); // the control bar is now on the left, no longer the full width
            assertTrue(bar.getWidth() < bar.getRootView().getWidth() - 10);
            assertEquals(0, bar.getLeft() - ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);
        }
        try (AppStart app = new AppStart()) {
            Activity viewer = open(app, 3).getActivity();
            assertEquals(viewer.findViewById(R.id.top_bar_buttons), viewer.findViewById(R.id.plg_btn_share).getParent());
        }
    }
}
