package br.com.telbetix.leitor_manga.readertools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P8ProbeTest {
    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility();
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    static void fragments(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f.getClass().getName() + " tag=" + f.getTag());
            for (Fragment c : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + c.getClass().getName() + " tag=" + c.getTag());
        }
        Intent next = shadowOf(a).peekNextStartedActivity();
        System.out.println("NEXT " + next);
    }

    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(4));
        KuroReaderApp.getInstance();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                .putString("touch_reader_touch_actions", "[[4,110,1,107,1]]").commit();
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            View item = Library.find(main.getWindow().getDecorView(), "Akira Vol. 01");
            while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            Reader.tap(item, 10, 10);
            Activity viewer = app.front();
            NewReaderFragment r = Reader.ready(viewer);
            Reader.tap(r.comicPager, r.comicPager.getWidth() / 2f, r.comicPager.getHeight() / 2f);
            fragments((FragmentActivity) viewer);
            androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment) ((FragmentActivity) viewer).getSupportFragmentManager().findFragmentByTag("readerMenuOverlayDialog");
            if (menu == null) { Reader.tap(r.comicPager, r.comicPager.getWidth() / 2f, r.comicPager.getHeight() / 2f); fragments((FragmentActivity) viewer);
              menu = (androidx.fragment.app.DialogFragment) ((FragmentActivity) viewer).getSupportFragmentManager().findFragmentByTag("readerMenuOverlayDialog"); }
            Reader.idle(1000);
            dump(menu.getView(), "");
        }
    }
}
