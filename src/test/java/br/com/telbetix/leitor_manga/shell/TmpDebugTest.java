package br.com.telbetix.leitor_manga.shell;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f.getClass().getName() + " tag=" + f.getTag());
            System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        }
    }
    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? safe(v) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " " + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + (v.getBackground()!=null? " bg="+v.getBackground().getClass().getSimpleName():""));
        if (v instanceof ViewGroup && ind.length() < 30) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String safe(View v) { try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#?"; } }
}
