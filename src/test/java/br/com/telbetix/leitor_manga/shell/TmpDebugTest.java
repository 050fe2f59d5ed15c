package br.com.telbetix.leitor_manga.shell;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpDebugTest {
    @Test
    public void dump() {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            a.findViewById(R.id.btn_menu_files).performClick();
            a = app.front();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            try { br.com.telbetix.leitor_manga.Screens.capture(a.getWindow().getDecorView(), new java.io.File("/work/build/P3/files-tab.png")); } catch (Exception e) { throw new RuntimeException(e); }
            View vp = a.findViewById(R.id.viewpager); System.out.println("VP scrollX=" + vp.getScrollX() + " item=" + ((androidx.viewpager.widget.ViewPager) vp).getCurrentItem());
        }
    }
    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? safe(v) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " tx=" + v.getTranslationX() + " sx=" + v.getScaleX() + " " + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup && ind.length() < 14) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String safe(View v) { try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#?"; } }
}
