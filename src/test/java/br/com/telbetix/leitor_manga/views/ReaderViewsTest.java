package br.com.telbetix.leitor_manga.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Reader;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The reader's own views: its mini status strip (MiniStatusBarView) and its quick settings sheet (PredictiveFrameLayout). */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewsTest {
    @Test
    public void statusStripFollowsPageAndBatteryAndQuickSettingsGoByADragFromTheEdge() throws Exception {
        AppStart.afterSetup();
        // the strip on, its clock off: the clock's thread ticks with SystemClock.sleep, which here only moves the
        // test's clock on, endlessly, and leaves the next test's frames behind it
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                .putBoolean("mini_status_enabled", true).putBoolean("mini_status_show_clock", false).commit();
        AppStart.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("plugged", 0));
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        File file = ComicFiles.cbz(new File(dir, "Blame 01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(AppStart.context(), ViewerActivity.class));
            NewReaderFragment r = Reader.ready(viewer);

            // the strip under the page: page of pages, percent, battery
            MiniStatusBarView bar = r.miniStatusBar;
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("1/3", bar.pagesText.getText().toString());
            assertEquals("33%", bar.pagesPercentText.getText().toString());
            assertEquals("90%", bar.batteryPercent.getText().toString());
            assertEquals(View.GONE, bar.clockText.getVisibility());
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("2/3", bar.pagesText.getText().toString());
            assertEquals("66%", bar.pagesPercentText.getText().toString());

            // the quick settings sheet, pulled from its left edge well past its dismiss distance, goes
            viewer.findViewById(R.id.plg_btn_settings).performClick();
            FragmentActivity activity = (FragmentActivity) viewer;
            activity.getSupportFragmentManager().executePendingTransactions();
            Reader.idle(500);
            DialogFragment quick = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReaderQuickSettingsFragment");
            PredictiveFrameLayout sheet = (PredictiveFrameLayout) quick.getView();
            Reader.swipe(sheet, 5, 5 + sheet.dismissDistance * 2.5f);
            View window = quick.getDialog().getWindow().getDecorView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 40 && quick.getDialog() != null; i++) { // the frames that carry the sheet off
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                window.draw(canvas);
            }
            activity.getSupportFragmentManager().executePendingTransactions();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("ReaderQuickSettingsFragment"));
            assertFalse(sheet.isAttachedToWindow());
        }
    }
}
