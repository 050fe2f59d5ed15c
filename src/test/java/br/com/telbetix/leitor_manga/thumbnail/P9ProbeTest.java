package br.com.telbetix.leitor_manga.thumbnail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P9ProbeTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(dir, "Bone v01.cbz"), ComicFiles.pages(2));
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            Library.addFolderAndScan((FragmentActivity) a, "Comics");
            for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
            for (ComicBookData c : KuroReaderApp.getInstance().comicBooks) System.out.println("BOOK " + c.FILENAME + " cover=" + c.cover + " coverPage=" + c.coverPage + " exists=" + (c.cover != null && new File(c.cover).exists()));
            dump(a.findViewById(R.id.comicList), "");
            androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.comicList);
            View item = list.getChildAt(0);
            long t = android.os.SystemClock.uptimeMillis();
            item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 20, 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, 1, 20, 20, 0));
            idle();
            View change = Library.find(a.getWindow().getDecorView().getRootView(), "x");
            for (android.view.View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                View c = root.findViewById(R.id.popup_change_cover);
                System.out.println("ROOT " + root + " change=" + c);
                if (c != null) change = c;
            }
            change.performClick();
            idle();
            app.dialogs.CoverSelectorFragment csf = (app.dialogs.CoverSelectorFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("cover_selector");
            System.out.println("CSF " + csf + " comic=" + csf.comicData.FILENAME);
            csf.getView().findViewById(R.id.open_page_selector_btn).performClick();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
            androidx.recyclerview.widget.RecyclerView pages = csf.getView().findViewById(R.id.content_list);
            System.out.println("PAGES adapter=" + pages.getAdapter() + " children=" + pages.getChildCount());
            dump(csf.getView(), "");
            csf.getView().findViewById(R.id.btn_high_resolution).performClick();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
            System.out.println("GLIDE adapter useThumb=" + ((app.adapter.PageThumbAdapter) pages.getAdapter()).useThumbnailRequests);
            dump(pages, "G ");
            if (pages.getChildCount() > 1) {
                pages.getChildAt(1).performClick();
                for (int i = 0; i < 20; i++) { Thread.sleep(50); idle(); }
                System.out.println("CROP before draw: " + csf.cropController.lastLeft + "," + csf.cropController.lastTop);
                View cv = csf.getView().findViewById(R.id.center_view);
                System.out.println("center_view " + cv.getWidth() + "x" + cv.getHeight());
                android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(Math.max(1, cv.getWidth()), Math.max(1, cv.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
                cv.draw(new android.graphics.Canvas(shot));
                for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
                System.out.println("CROP after draw: " + csf.cropController.lastWidth + "," + csf.cropController.lastHeight + "," + csf.cropController.lastLeft + "," + csf.cropController.lastTop);
                csf.getView().findViewById(R.id.crop_btn).performClick();
                for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
                for (ComicBookData c : KuroReaderApp.getInstance().comicBooks) System.out.println("BOOK " + c.FILENAME + " cover=" + c.cover + " coverPage=" + c.coverPage + " len=" + new File(c.cover).length());
                for (androidx.fragment.app.Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing()));
                if (d != null) dump(d.getWindow().getDecorView(), "");
                dump(a.findViewById(R.id.comicList), "");
            }
        }
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
            System.out.println("RESTART");
            dump(a.findViewById(R.id.comicList), "");
        }
    }

    @Test
    public void reader() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            Library.addFolderAndScan((FragmentActivity) a, "Comics");
            View item = Library.find(a.getWindow().getDecorView(), "Akira Vol. 01");
            while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
            long t = android.os.SystemClock.uptimeMillis();
            item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 20, 20, 0));
            item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, 20, 20, 0));
            Activity v = app.front();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
            System.out.println("FRONT " + v);
            br.com.telbetix.leitor_manga.ViewerActivity va = (br.com.telbetix.leitor_manga.ViewerActivity) v;
            app.reader.ui2.NewReaderFragment fr = va.readerFragment;
            System.out.println("roll=" + fr.rollView + " adapter=" + fr.rollAdapter + " vis=" + (fr.contentRollView == null ? null : fr.contentRollView.getVisibility()) + " pref=" + fr.scrollPreviewVisibility);
            if (fr.rollView != null) dump(fr.rollView, "R ");
            va.findViewById(R.id.clickable_expand).performClick();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
            System.out.println("state=" + com.google.android.material.bottomsheet.BottomSheetBehavior.from(fr.contentRollView).getState());
            if (fr.rollView != null) dump(fr.rollView, "R2 ");
            va.findViewById(R.id.content_btn).performClick();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
            app.dialogs.ComicSaveDialog d = (app.dialogs.ComicSaveDialog) va.getSupportFragmentManager().findFragmentByTag("dialog_cnt");
            System.out.println("CNT " + d);
            if (d != null) dump(d.getDialog().getWindow().getDecorView(), "C ");
        }
    }

    @Test
    public void modes() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        new File(dir, "Sub").mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(dir, "Sub/Bone v01.cbz"), ComicFiles.pages(2));
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            Library.addFolderAndScan((FragmentActivity) a, "Comics");
        }
        for (int mode = 2; mode <= 6; mode++) {
            KuroReaderApp.getInstance().prefs.saveLibMode(mode);
            try (AppStart app = new AppStart()) {
                Activity a = app.start();
                for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
                System.out.println("MODE " + mode);
                dump(a.findViewById(R.id.comicList), "M" + mode + " ");
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }

    @Test
    public void lost() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        File cover;
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            Library.addFolderAndScan((FragmentActivity) a, "Comics");
            cover = new File(KuroReaderApp.getInstance().comicBooks.get(0).cover);
        }
        System.out.println("COVER " + cover + " " + cover.length());
        cover.delete();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
            dump(a.findViewById(R.id.comicList), "L ");
            System.out.println("COVER after " + cover.exists() + " " + cover.length());
        }
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), java.util.Map.of("readme.txt", "x".getBytes()));
        cover.delete();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            for (int i = 0; i < 40; i++) { Thread.sleep(50); idle(); }
            dump(a.findViewById(R.id.comicList), "B ");
            System.out.println("COVER after broken " + cover.exists() + " " + cover.length());
        }
    }

    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility();
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            s += " drawable=" + d;
            if (d instanceof BitmapDrawable) { Bitmap b = ((BitmapDrawable) d).getBitmap(); s += b == null ? " null" : " " + b.getWidth() + "x" + b.getHeight() + " px=" + Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)); }
        }
        if (v instanceof android.widget.TextView && !(v instanceof android.widget.Button) && v.getId() > 0 && v.getResources().getResourceEntryName(v.getId()).startsWith("comic_")) return;
        if (v instanceof android.widget.TextView) s += " text=" + ((android.widget.TextView) v).getText();
        System.out.println(s);
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
