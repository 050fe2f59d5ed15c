package br.com.telbetix.leitor_manga.files;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.Screens;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P10ScratchTest {
    @Test
    public void explore() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            System.out.println("front: " + a);
            a.findViewById(R.id.btn_menu_files).performClick();
            idle();
            Screens.capture(a.getWindow().getDecorView(), new File("/work/build/P10/shots/files-0.png"));
            File root = android.os.Environment.getExternalStorageDirectory();
            new File(root, "Comics/Series A").mkdirs();
            br.com.telbetix.leitor_manga.testing.ComicFiles.cbz(new File(root, "Comics/Series A/ch1.cbz"), br.com.telbetix.leitor_manga.testing.ComicFiles.pages(3));
            br.com.telbetix.leitor_manga.testing.ComicFiles.cbz(new File(root, "Comics/b.cbz"), br.com.telbetix.leitor_manga.testing.ComicFiles.pages(2));
            System.out.println("root=" + root);
            TextView internal = find(a.getWindow().getDecorView(), "Internal storage", "MaterialTextView");
            internal.performClick();
            br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment f = null;
            for (androidx.fragment.app.Fragment fr : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
                if (fr instanceof br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment) f = (br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment) fr;
            for (int i = 0; i < 100 && (f.listState != 1); i++) { idle(); Thread.sleep(20); }
            System.out.println("state=" + f.listState + " items=" + f.fileAdapter.items);
            Screens.capture(a.getWindow().getDecorView(), new File("/work/build/P10/shots/files-1.png"));
            dump(a.getWindow().getDecorView(), "");
        }
    }

    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    static TextView find(View v, String text, String cls) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getClass().getSimpleName().equals(cls)) return (TextView) v;
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) { TextView t = find(((ViewGroup) v).getChildAt(k), text, cls); if (t != null) return t; }
        return null;
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + " #" + id + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) dump(g.getChildAt(k), indent + " ");
        }
    }
}
