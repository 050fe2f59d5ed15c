package br.com.telbetix.leitor_manga.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P14Probe2Test {
    static View byText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
        return null;
    }
    static View clickable(View v) { while (v != null && !v.isClickable()) v = (View) v.getParent(); return v; }
    static void dumpTexts(View v) {
        if (v instanceof TextView && v.isShown()) System.out.println("  TEXT " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            try {
                a.findViewById(R.id.btn_menu_settings).performClick();
                a = app.front();
                System.out.println("front " + a);
                View root = a.getWindow().getDecorView();
                clickable(byText(root, a.getString(R.string.set_app_data))).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                dumpTexts(root);
                clickable(byText(root, a.getString(R.string.backup_data_title))).performClick();
                a = app.front();
                System.out.println("front " + a);
                dumpTexts(a.getWindow().getDecorView());
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }
}
