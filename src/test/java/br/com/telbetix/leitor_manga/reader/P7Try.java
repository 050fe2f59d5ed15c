package br.com.telbetix.leitor_manga.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.Screens;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

/** P7's scratch try (to be removed). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P7Try {
    @Test
    public void open() throws Exception {
        AppStart.afterSetup();
        File dir = new File(AppStart.context().getExternalFilesDir(null), "comics");
        dir.mkdirs();
        File f = ComicFiles.cbz(new File(dir, "Try Comic v01.cbz"), ComicFiles.pages(5));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).setClass(AppStart.context(), ViewerActivity.class);
        ActivityController<ViewerActivity> c = Robolectric.buildActivity(ViewerActivity.class, i).setup();
        for (int k = 0; k < 20; k++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ViewerActivity a = c.get();
        System.out.println("fragment=" + a.readerFragment + " archive=" + (a.readerFragment == null ? null : a.readerFragment.archive));
        if (a.readerFragment != null && a.readerFragment.archive != null) System.out.println("pages=" + a.readerFragment.archive.getPageCount() + " current=" + a.readerFragment.currentPage);
        System.out.println("dialog=" + a.getSupportFragmentManager().findFragmentByTag("activateProDialog"));
        app.reader.ui2.NewReaderFragment fr = a.readerFragment;
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 22));
        idle(5);
        System.out.println("after right key: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem() + " text=" + fr.progressText.getText());
        {
            androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) fr.comicPager.getChildAt(0);
            androidx.recyclerview.widget.RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(1);
            br.com.telbetix.leitor_manga.views.reader.PinchImageView piv = vh.itemView.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.img_layout);
            System.out.println("piv listener=" + piv.pinchListener + " drawable=" + piv.getDrawable() + " scale=" + br.com.telbetix.leitor_manga.views.reader.PinchImageView.scaleOf(piv) + " min=" + piv.getMinScale() + " clickable=" + piv.isClickable() + " enabled=" + piv.isEnabled());
            int[] loc = new int[2]; piv.getLocationInWindow(loc);
            System.out.println("piv at " + loc[0] + "," + loc[1] + " size " + piv.getWidth() + "x" + piv.getHeight());
            long t = android.os.SystemClock.uptimeMillis();
            System.out.println("down->" + piv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 300, 120, 0)));
            System.out.println("up->" + piv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, 300, 120, 0)));
            idle(8);
            System.out.println("after direct tap: current=" + fr.currentPage);
        }
        spy(a.getWindow().getDecorView());
        tap(a, 300, 120);
        System.out.println("after right tap: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem() + " full=" + fr.fullscreen);
        tap(a, 20, 120);
        System.out.println("after left tap: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        swipe(a, 280, 40);
        System.out.println("after swipe left: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        fr.progressSeekBar.setProgress(4, false);
        idle(5);
        System.out.println("after seek: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 22));
        idle(5);
        System.out.println("after right key at end: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        Screens.capture(a.getWindow().getDecorView(), new File("/work/build/P7/shots/open.png"));
        c.close();
    }

    static void idle(int n) throws Exception {
        for (int k = 0; k < n; k++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static void tap(Activity a, float x, float y) throws Exception {
        View root = a.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, x, y, 0));
        idle(8);
    }

    static void swipe(Activity a, float from, float to) throws Exception {
        View root = a.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, from, 120, 0));
        for (int k = 1; k <= 10; k++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 2, from + (to - from) * k / 10f, 120, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 1, to, 120, 0));
        idle(10);
    }

    static void spy(View v) {
        final String name = v.getClass().getSimpleName() + "#" + v.getId();
        v.setOnTouchListener((vv, e) -> { System.out.println("touch " + e.getActionMasked() + " at " + name); return false; });
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) spy(((ViewGroup) v).getChildAt(k));
    }

    static void dump(View v, String ind) {
        String id = ""; try { id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "?" + v.getId(); }
        System.out.println(ind + v.getClass().getSimpleName() + " #" + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), ind + " ");
    }
}
