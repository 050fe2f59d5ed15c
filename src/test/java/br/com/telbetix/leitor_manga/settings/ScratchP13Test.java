package br.com.telbetix.leitor_manga.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scratch exploration by P13; removed before the end. */
@RunWith(RobolectricTestRunner.class)
public class ScratchP13Test {
    @Test
    public void explore() {
        AppStart.afterSetup();
        org.robolectric.android.controller.ActivityController<SettingsNavigationActivity> c = Robolectric.buildActivity(SettingsNavigationActivity.class).setup();
        SettingsNavigationActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).registerOnSharedPreferenceChangeListener(L);
        for (int i = 0; i < 11; i++) {
            try {
                ViewGroup rows = a.findViewById(R.id.activity_content);
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                if (c.get() != a) { System.out.println("RECREATED"); a = c.get(); shadowOf(Looper.getMainLooper()).idle(); rows = a.findViewById(R.id.activity_content); rows.getChildAt(i).performClick(); shadowOf(Looper.getMainLooper()).idle(); }
                Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_details);
                System.out.println("ROW " + i + " -> " + (f == null ? null : f.getClass().getSimpleName()) + " title=" + ((TextView) a.findViewById(R.id.fragment_title)).getText());
                if (f instanceof PreferenceFragmentCompat) dump(((PreferenceFragmentCompat) f).getPreferenceScreen(), "  ");
                else if (f != null && f.getView() != null) texts(f.getView(), "  ");
            } catch (Throwable t) {
                System.out.println("ROW " + i + " FAILED: " + t);
                for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("br.") || e.getClassName().startsWith("app.")) System.out.println("    at " + e);
                Throwable cz = t.getCause();
                while (cz != null) { System.out.println("  cause " + cz); for (StackTraceElement e : cz.getStackTrace()) if (e.getClassName().startsWith("br.") || e.getClassName().startsWith("app.")) System.out.println("    at " + e); cz = cz.getCause(); }
            }
        }
    }

    @Test
    public void fromStart() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            System.out.println("FRONT " + a);
            View b = a.findViewById(R.id.btn_menu_settings);
            System.out.println("BTN " + b + " shown=" + (b == null ? null : b.isShown()));
            b.performClick();
            a = app.front();
            System.out.println("FRONT2 " + a);
        }
    }

    static View prefView(PreferenceFragmentCompat f, Preference p) {
        androidx.recyclerview.widget.RecyclerView rv = f.getListView();
        int pos = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) rv.getAdapter()).getPreferenceAdapterPosition(p);
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    static void err(Throwable t) {
        System.out.println("FAILED: " + t);
        for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("br.") || e.getClassName().startsWith("app.")) System.out.println("    at " + e);
        if (t.getCause() != null) err(t.getCause());
    }

    @Test
    public void licence() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start(SettingsNavigationActivity.class, new android.content.Intent(AppStart.context(), SettingsNavigationActivity.class));
            ((ViewGroup) a.findViewById(R.id.activity_content)).getChildAt(0).performClick();
            a = app.front();
            a = app.front();
            PreferenceFragmentCompat f = (PreferenceFragmentCompat) ((SettingsNavigationActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_details);
            View v = prefView(f, f.getPreferenceScreen().getPreference(0));
            texts(v, "  pro ");
            v.findViewById(R.id.root_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View root = d.getWindow().getDecorView();
            texts(root, "  act ");
            com.google.android.material.textfield.TextInputLayout code = root.findViewById(R.id.edit_activation_code);
            code.getEditText().setText(android.util.Base64.encodeToString("1|4102444800|AAAA".getBytes(), android.util.Base64.NO_WRAP));
            root.findViewById(R.id.btn_activate).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            texts(root, "  after ");
            root.findViewById(R.id.generate_code).performClick();
            System.out.println("LINK " + shadowOf(a).getNextStartedActivity());
        } catch (Throwable t) { err(t); }
    }

    @Test
    public void cache() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            java.io.File dir = new java.io.File(br.com.telbetix.leitor_manga.utils.Utils.getOfflineCacheDirs().get(0));
            dir.mkdirs();
            java.nio.file.Files.write(new java.io.File(dir, "x.cbz").toPath(), new byte[5000]);
            Activity a = app.start(SettingsNavigationActivity.class, new android.content.Intent(AppStart.context(), SettingsNavigationActivity.class));
            ((ViewGroup) a.findViewById(R.id.activity_content)).getChildAt(9).performClick();
            Thread.sleep(500);
            a = app.front();
            PreferenceFragmentCompat f = (PreferenceFragmentCompat) ((SettingsNavigationActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_details);
            dump(f.getPreferenceScreen(), "  ");
            PreferenceGroup web = (PreferenceGroup) f.getPreferenceScreen().getPreference(2);
            prefView(f, web.getPreference(3)).performClick();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View root = d.getWindow().getDecorView();
            texts(root, "  del ");
            root.findViewById(R.id.btn_accept_dialog).performClick();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            texts(root, "  del2 ");
            root.findViewById(R.id.btn_done).performClick();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("exists " + new java.io.File(dir, "x.cbz").exists());
            dump(f.getPreferenceScreen(), "  ");
            // location custom
            prefView(f, web.getPreference(2)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            root = d.getWindow().getDecorView();
            texts(root, "  loc ");
            ((android.widget.RadioButton) root.findViewById(R.id.cache_location_custom)).performClick();
            d.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("after loc dialog " + d2 + " same=" + (d2 == d));
            if (d2 != d) texts(d2.getWindow().getDecorView(), "  msg ");
            dump(f.getPreferenceScreen(), "  ");
        } catch (Throwable t) { err(t); }
    }

    @Test
    public void others() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start(br.com.telbetix.leitor_manga.DataManagementActivity.class, new android.content.Intent(AppStart.context(), br.com.telbetix.leitor_manga.DataManagementActivity.class));
            texts(a.getWindow().getDecorView(), "  data ");
            System.out.println("CACHE " + a.getCacheDir() + " EXT " + java.util.Arrays.toString(a.getExternalCacheDirs()) + " DATA " + a.getDataDir() + " roots " + ((br.com.telbetix.leitor_manga.DataManagementActivity) a).getStorageRoots());
            a.findViewById(R.id.settings_button).performClick();
            a = app.front();
            System.out.println("FRONT " + a);
            texts(a.getWindow().getDecorView(), "  sa ");
        } catch (Throwable t) { err(t); }
        try (AppStart app = new AppStart()) {
            Activity a = app.start(br.com.telbetix.leitor_manga.AboutActivity.class, new android.content.Intent(AppStart.context(), br.com.telbetix.leitor_manga.AboutActivity.class));
            texts(a.getWindow().getDecorView(), "  about ");
            a.findViewById(R.id.changelog_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            texts(d.getWindow().getDecorView(), "  log ");
        } catch (Throwable t) { err(t); }
    }

    static PreferenceFragmentCompat open(AppStart app, int row) {
        Activity a = app.front();
        ((ViewGroup) a.findViewById(R.id.activity_content)).getChildAt(row).performClick();
        a = app.front();
        return (PreferenceFragmentCompat) ((SettingsNavigationActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_details);
    }

    @Test
    public void lock() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            app.start(SettingsNavigationActivity.class, new android.content.Intent(AppStart.context(), SettingsNavigationActivity.class));
            open(app, 0); 
            PreferenceFragmentCompat f = open(app, 2);
            shadowOf(AppStart.context().getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
            Preference p = f.findPreference("app_authentication");
            prefView(f, p).performClick();
            app.front();
            System.out.println("checked " + ((androidx.preference.SwitchPreferenceCompat) p).isChecked() + " stored " + androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context()).getAll().get("app_authentication"));
            for (Fragment g : f.requireActivity().getSupportFragmentManager().getFragments()) System.out.println("FRAG " + g);
        } catch (Throwable t) { err(t); }
    }

    @Test
    public void language() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            app.start(SettingsNavigationActivity.class, new android.content.Intent(AppStart.context(), SettingsNavigationActivity.class));
            open(app, 0);
            PreferenceFragmentCompat f = open(app, 1);
            Preference p = f.findPreference("language");
            Activity before = f.requireActivity();
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context()).registerOnSharedPreferenceChangeListener(L);
            Object sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context());
            java.lang.reflect.Field fl = sp.getClass().getDeclaredField("mListeners"); fl.setAccessible(true);
            for (Object k : ((java.util.Map) fl.get(sp)).keySet()) System.out.println("LISTENER " + k + (k instanceof app.reader.PrefChangeListener ? " kind=" + ((app.reader.PrefChangeListener) k).kind + " owner=" + ((app.reader.PrefChangeListener) k).owner : ""));
            System.out.println("before=" + before + " destroyed=" + before.isDestroyed());
            prefView(f, p).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            texts(d.getWindow().getDecorView(), " lang ");
            android.widget.ListView lv = ((androidx.appcompat.app.AlertDialog) d).getListView();
            lv.performItemClick(lv.getChildAt(2), 2, 2);
            Activity a = app.front();
            System.out.println("stored " + androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context()).getAll().get("language") + " front " + a + " locale " + a.getResources().getConfiguration().getLocales() + " same=" + (a == before) + " appLocale=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getLocale() + " base=" + a.getBaseContext().getResources().getConfiguration().getLocales() + " str=" + a.getString(R.string.settings));
            texts(a.getWindow().getDecorView(), " after ");
        } catch (Throwable t) { err(t); }
    }

    @Test
    public void reader() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            app.start(SettingsNavigationActivity.class, new android.content.Intent(AppStart.context(), SettingsNavigationActivity.class));
            open(app, 0);
            PreferenceFragmentCompat f = open(app, 6);
            Preference p = f.findPreference("custom_brightness");
            View v = prefView(f, p);
            texts(v, " br ");
            com.google.android.material.slider.Slider sl = v.findViewById(R.id.range_slider);
            System.out.println("slider enabled " + sl.isEnabled() + " value " + sl.getValue());
            ((android.widget.CompoundButton) v.findViewById(R.id.switchWidget)).performClick();
            System.out.println("slider enabled " + sl.isEnabled());
            sl.setValue(20);
            texts(v, " br2 ");
            Preference q = f.findPreference("page_scroll_sensibility");
            v = prefView(f, q);
            com.google.android.material.slider.Slider s2 = v.findViewById(R.id.range_slider);
            System.out.println("sens " + s2.getValue() + " " + s2.getValueFrom() + ".." + s2.getValueTo());
            s2.setValue(3);
            Preference m = f.findPreference("page_sliding_transition");
            v = prefView(f, m);
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            app.ui3.PopupMenuDialog pm = ((br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference) m).popupMenu;
            System.out.println("popup showing " + pm.isShowing() + " children " + pm.list.getChildCount());
            texts(pm.list, " pm ");
            pm.list.getChildAt(0).performClick();
            System.out.println("popup showing " + pm.isShowing() + " value " + ((androidx.preference.ListPreference) m).getValue());
            for (Preference x : new Preference[]{f.findPreference("auto_fullscreen"), f.findPreference("mini_status_enabled")}) { texts(prefView(f, x), " c "); }
            System.out.println("ALL " + androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context()).getAll());
        } catch (Throwable t) { err(t); }
    }

    @Test
    public void update() throws Exception {
        AppStart.afterSetup();
        try (stubs.http.UpdateServer srv = new stubs.http.UpdateServer()) {
            srv.start();
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("update_url", srv.documentUrl()).commit();
            org.robolectric.android.controller.ActivityController<SettingsNavigationActivity> c = Robolectric.buildActivity(SettingsNavigationActivity.class).setup();
            SettingsNavigationActivity a = c.get();
            ((ViewGroup) a.findViewById(R.id.activity_content)).getChildAt(10).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            a = c.get();
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_details);
            texts(f.getView(), "  ");
            f.getView().findViewById(R.id.update_button).performClick();
            for (int i = 0; i < 50; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
            for (Fragment g : a.getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + g); if (g.getView() != null) texts(g.getView(), "    "); }
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("DIALOG " + d);
            if (d != null) texts(d.getWindow().getDecorView(), "   d ");
            View root = d.getWindow().getDecorView();
            root.findViewById(R.id.update_download).performClick();
            for (int i = 0; i < 50; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
            texts(root, "   after ");
            System.out.println("install visible " + root.findViewById(R.id.update_install).getVisibility());
            root.findViewById(R.id.update_install).performClick();
            android.content.Intent in = shadowOf(a).getNextStartedActivity();
            System.out.println("INTENT " + in + " type=" + (in == null ? null : in.getType()) + " data=" + (in == null ? null : in.getData()));
            System.out.println("LATEST DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        }
    }

    static final android.content.SharedPreferences.OnSharedPreferenceChangeListener L = (sp, k) -> { System.out.println("PREF CHANGED " + k + " = " + sp.getAll().get(k)); };
    static void dump(PreferenceGroup g, String ind) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            System.out.println(ind + p.getClass().getSimpleName() + " key=" + p.getKey() + " title=" + p.getTitle() + " summary=" + p.getSummary());
            if (p instanceof PreferenceGroup) dump((PreferenceGroup) p, ind + "  ");
        }
    }

    static void texts(View v, String ind) {
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), ind);
    }
}
