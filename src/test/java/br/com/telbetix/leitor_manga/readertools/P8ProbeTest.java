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
                .putString("reader_buttons_position", "308:2;309:2;310:2;311:2;312:2;313:2;314:2;").commit();
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            View item = Library.find(main.getWindow().getDecorView(), "Akira Vol. 01");
            while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            Reader.tap(item, 10, 10);
            Activity viewer = app.front();
            NewReaderFragment r = Reader.ready(viewer);
            dump(viewer.findViewById(R.id.top_bar_buttons), "");
            dump(viewer.findViewById(R.id.plugins_bar_view), "");
            String[] ids = System.getProperty("probe.ids", "plg_btn_info,plg_btn_bookmark,plg_btn_toc,plg_btn_settings,plg_btn_favorite,plg_btn_change_cover,plg_btn_edit,plg_btn_share,plg_btn_collection,plg_btn_crop_margins,plg_btn_delete").split(",");
            for (String id : ids) {
                System.out.println("==== CLICK " + id);
                try {
                    View b = viewer.findViewById(viewer.getResources().getIdentifier(id, "id", viewer.getPackageName()));
                    if (b == null) { System.out.println("NO VIEW"); continue; }
                    b.performClick();
                    Reader.idle(1500);
                    fragments((FragmentActivity) viewer);
                } catch (Throwable t) {
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
