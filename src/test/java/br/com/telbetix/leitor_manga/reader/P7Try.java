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
import app.library2.LibraryMode;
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
        tapView(fr.comicPager, 300, 120);
        System.out.println("after right tap: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem() + " full=" + fr.fullscreen);
        tapView(fr.comicPager, 20, 120);
        System.out.println("after left tap: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        tapView(fr.comicPager, 160, 120);
        System.out.println("after centre tap: full=" + fr.fullscreen);
        tapView(fr.comicPager, 160, 120);
        System.out.println("after centre tap: full=" + fr.fullscreen);
        swipeView(fr.comicPager, 280, 40);
        System.out.println("after swipe left: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        swipeView(fr.comicPager, 40, 280);
        System.out.println("after swipe right: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        tapView(fr.progressSeekBar, fr.progressSeekBar.getWidth() - 2, fr.progressSeekBar.getHeight() / 2);
        System.out.println("after seek: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem() + " seek=" + fr.progressSeekBar.getProgress());
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 22));
        idle(5);
        System.out.println("after right key at end: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem());
        swipeView(fr.comicPager, 280, 40);
        System.out.println("after swipe at end: current=" + fr.currentPage + " item=" + fr.comicPager.getCurrentItem() + " finishing=" + a.isFinishing());
        Screens.capture(a.getWindow().getDecorView(), new File("/work/build/P7/shots/open.png"));
        c.close();
    }

    @Test
    public void modes() throws Exception {
        AppStart.afterSetup();
        File dir = new File(AppStart.context().getExternalFilesDir(null), "comics");
        dir.mkdirs();
        java.util.Map<String, byte[]> pages = ComicFiles.pages(6);
        pages.put("04.png", ComicFiles.png(3, 1200, 600));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><ComicInfo><Series>Modes</Series><Pages>");
        for (int k = 0; k < 6; k++) x.append("<Page Image=\"").append(k).append("\" ImageWidth=\"").append(k == 3 ? 180 : 60).append("\" ImageHeight=\"90\"/>");
        x.append("</Pages></ComicInfo>");
        pages.put("ComicInfo.xml", x.toString().getBytes("UTF-8"));
        File f = ComicFiles.cbz(new File(dir, "Modes v01.cbz"), pages);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).setClass(AppStart.context(), ViewerActivity.class);
        ActivityController<ViewerActivity> c = Robolectric.buildActivity(ViewerActivity.class, i).setup();
        idle(30);
        ViewerActivity a = c.get();
        app.reader.ui2.NewReaderFragment fr = a.readerFragment;
        System.out.println("pages=" + fr.archive.getPageCount() + " dir=" + fr.readingDirection + " rtl=" + fr.isRtl() + " mode=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getPageDisplayMode());
        a.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.plg_btn_page_direction).performClick();
        idle(10);
        System.out.println("after direction click: dir=" + fr.readingDirection + " rtl=" + fr.isRtl() + " text=" + fr.progressText.getText() + " layoutDir=" + fr.comicPager.getLayoutDirection());
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 22));
        idle(5);
        System.out.println("rtl right key: current=" + fr.currentPage);
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 21));
        idle(5);
        System.out.println("rtl left key: current=" + fr.currentPage);
        tapView(fr.comicPager, 20, 120);
        System.out.println("rtl left tap: current=" + fr.currentPage);
        swipeView(fr.comicPager, 40, 280);
        System.out.println("rtl swipe to right: current=" + fr.currentPage);
        a.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.plg_btn_page_mode).performClick();
        idle(10);
        System.out.println("after mode click: double=" + fr.doublePageMode + " spreads=" + fr.archive.pageSpreads + " count=" + fr.pageAdapter.getItemCount() + " mode=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getPageDisplayMode() + " current=" + fr.currentPage + " text=" + fr.progressText.getText());
        androidx.fragment.app.DialogFragment notice = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_licence");
        System.out.println("notice=" + notice);
        if (notice != null) {
            notice.getDialog().findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.ok_button).performClick();
            idle(5);
        }
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 21));
        idle(5);
        System.out.println("double next: current=" + fr.currentPage + " text=" + fr.progressText.getText());
        a.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.plg_btn_page_mode).performClick();
        idle(10);
        System.out.println("after 2nd mode click: double=" + fr.doublePageMode + " spreads=" + fr.archive.pageSpreads + " count=" + fr.pageAdapter.getItemCount() + " current=" + fr.currentPage + " text=" + fr.progressText.getText());
        a.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.plg_btn_page_fit).performClick();
        idle(5);
        {
            br.com.telbetix.leitor_manga.views.reader.PinchImageView pv = (br.com.telbetix.leitor_manga.views.reader.PinchImageView) br.com.telbetix.leitor_manga.testing.Reader.page(fr);
            System.out.println("before zoom: rect=" + pv.getDisplayRect(null) + " max=" + pv.getMaxScale() + " min=" + pv.getMinScale() + " d=" + pv.getDrawable().getIntrinsicWidth() + "x" + pv.getDrawable().getIntrinsicHeight() + " fit=" + pv.imageFitMode + " page=" + fr.currentPage);
            br.com.telbetix.leitor_manga.testing.Reader.doubleTap(pv, 100, 100);
            System.out.println("after zoom: rect=" + pv.getDisplayRect(null) + " scrolling=" + pv.scrolling);
        }
        System.out.println("after fit click: fit=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getImageFitMode());
        a.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.plg_btn_page_direction).performClick();
        idle(5);
        a.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.plg_btn_page_direction).performClick();
        idle(20);
        System.out.println("after 2 more direction clicks: dir=" + fr.readingDirection + " webtoonVis=" + fr.webtoonView.getVisibility() + " pagerVis=" + fr.comicPager.getVisibility() + " children=" + fr.webtoonView.getChildCount());
        a.dispatchKeyEvent(new android.view.KeyEvent(0, 20));
        idle(10);
        System.out.println("webtoon down key: current=" + fr.currentPage + " scrollY=" + fr.webtoonView.computeVerticalScrollOffset());
        Screens.capture(a.getWindow().getDecorView(), new File("/work/build/P7/shots/modes.png"));
        c.close();
    }

    @Test
    public void library() throws Exception {
        AppStart.afterSetup();
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            br.com.telbetix.leitor_manga.testing.Library.addFolderAndScan((androidx.fragment.app.FragmentActivity) main, "Comics");
            View item = br.com.telbetix.leitor_manga.testing.Library.find(main.getWindow().getDecorView(), "Akira Vol. 01");
            while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
            tapView(item, 20, 20);
            Activity v = app.front();
            System.out.println("front=" + v);
            if (v instanceof ViewerActivity) {
                ViewerActivity va = (ViewerActivity) v;
                idle(30);
                System.out.println("fragment=" + va.readerFragment + " title=" + va.titleView.getText() + " pages=" + (va.readerFragment.archive == null ? -1 : va.readerFragment.archive.getPageCount()) + " current=" + va.readerFragment.currentPage);
                dump(va.getWindow().getDecorView(), "");
                Screens.capture(va.getWindow().getDecorView(), new File("/work/build/P7/shots/library.png"));
            }
            br.com.telbetix.leitor_manga.comic.ComicBookData book = br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().comicBooks.get(0);
            Intent bi = new Intent(AppStart.context(), br.com.telbetix.leitor_manga.BetaViewerActivity.class)
                    .putExtra("reader_mode", LibraryMode.MODE_LIBRARY).putExtra("comic", book);
            ActivityController<br.com.telbetix.leitor_manga.BetaViewerActivity> bc = Robolectric.buildActivity(br.com.telbetix.leitor_manga.BetaViewerActivity.class, bi).setup();
            idle(5);
            dump(bc.get().getWindow().getDecorView(), "");
            idle(30);
            dump(bc.get().getWindow().getDecorView(), "");
            Screens.capture(bc.get().getWindow().getDecorView(), new File("/work/build/P7/shots/beta.png"));
            bc.close();
        }
    }

    @Test
    public void others() throws Exception {
        AppStart.afterSetup();
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        File f = ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            Activity m = app.start(br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).setClass(AppStart.context(), br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity.class));
            idle(30);
            System.out.println("modular=" + m + " frag=" + ((br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity) m).currentFragment);
            View pager = m.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.comicPager);
            System.out.println("pager=" + pager + " w=" + pager.getWidth() + " item=" + ((androidx.viewpager2.widget.ViewPager2) pager).getCurrentItem());
            br.com.telbetix.leitor_manga.testing.Reader.swipe(pager, 300, 20);
            System.out.println("after swipe item=" + ((androidx.viewpager2.widget.ViewPager2) pager).getCurrentItem() + " text=" + ((TextView) m.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.progress_text)).getText());
            br.com.telbetix.leitor_manga.testing.Reader.swipe(((android.view.ViewGroup) pager).getChildAt(0), 300, 20);
            System.out.println("after swipe2 item=" + ((androidx.viewpager2.widget.ViewPager2) pager).getCurrentItem() + " text=" + ((TextView) m.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.progress_text)).getText());
            m.dispatchKeyEvent(new android.view.KeyEvent(0, 22));
            br.com.telbetix.leitor_manga.testing.Reader.idle(500);
            System.out.println("after key item=" + ((androidx.viewpager2.widget.ViewPager2) pager).getCurrentItem() + " text=" + ((TextView) m.findViewById(br.com.telbetix.kuro_reader_pro.open.R.id.progress_text)).getText());
        }
        try (AppStart app = new AppStart()) {
            Activity z = app.start(br.com.telbetix.leitor_manga.ZoomPreferenceActivity.class, new Intent());
            idle(5);
            dump(z.getWindow().getDecorView(), "");
        }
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

    static void tapView(View v, float x, float y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, x, y, 0));
        idle(8);
    }

    static void swipeView(View root, float from, float to) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, from, 120, 0));
        for (int k = 1; k <= 10; k++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 2, from + (to - from) * k / 10f, 120, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), 1, to, 120, 0));
        idle(10);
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
