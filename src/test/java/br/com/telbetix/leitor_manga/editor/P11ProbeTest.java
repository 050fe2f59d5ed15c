package br.com.telbetix.leitor_manga.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.folder.FileHeader;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class P11ProbeTest {
    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        AppStart.device();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        Map<String, byte[]> m = ComicFiles.pages(4);
        m.put("ComicInfo.xml", ("<?xml version=\"1.0\"?><ComicInfo><Title>Neo Tokyo</Title><Series>Akira</Series><Number>1</Number><Volume>1</Volume><Year>1984</Year><Writer>Otomo</Writer><Genre>Sci-Fi</Genre></ComicInfo>").getBytes(StandardCharsets.UTF_8));
        File f = ComicFiles.cbz(new File(dir, "Akira v01.cbz"), m);
        Intent i = new Intent(AppStart.context(), ComicEditorNewActivity.class);
        i.putExtra("file_header", FileHeader.fromPath(f.getPath(), false));
        ComicEditorNewActivity a = Robolectric.buildActivity(ComicEditorNewActivity.class, i).setup().get();
        for (int k = 0; k < 40; k++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("meta=" + a.comicMetadata + " archive=" + a.comicArchive);
        for (Fragment fr : a.getSupportFragmentManager().getFragments()) System.out.println("frag " + fr);
        dump(a.getWindow().getDecorView(), "");
        a.basicButton.performClick();
        idle(10);
        a.tocButton.performClick();
        idle(10);
        for (Fragment fr : a.getSupportFragmentManager().getFragments()) System.out.println("frag " + fr);
        for (Fragment fr : a.tocFragment.getChildFragmentManager().getFragments()) System.out.println("tocfrag " + fr);
        dump(a.tocFragment.getView(), "");
        a.tocFragment.getView().findViewById(R.id.add_entry_btn).performClick();
        idle(10);
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("add_entry_dialog");
        View dv = d.getDialog().getWindow().getDecorView();
        dump(dv, "");
        ((com.google.android.material.textfield.TextInputLayout) dv.findViewById(R.id.page_number)).getEditText().setText("3");
        idle(10);
        ((com.google.android.material.textfield.TextInputLayout) dv.findViewById(R.id.page_name)).getEditText().setText("Chapter 2");
        dv.findViewById(R.id.save_item).performClick();
        idle(10);
        System.out.println("pages=" + a.comicMetadata.getPages().size());
        dump(a.tocFragment.getView(), "");
        a.saveButton.performClick();
        idle(10);
        ((br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView) ((ViewGroup) a.saveView.findViewById(R.id.file_save_selector)).getChildAt(2)).performClick();
        a.saveView.findViewById(R.id.generate_cbz_button).performClick();
        idle(60);
        dump(a.findViewById(R.id.finish_saving), "");
        for (File x : dir.listFiles()) System.out.println(x + " " + x.length());
    }

    @Test
    public void old() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        Map<String, byte[]> m = ComicFiles.pages(4);
        m.put("ComicInfo.xml", ("<?xml version=\"1.0\"?><ComicInfo><Title>Neo Tokyo</Title><Series>Akira</Series><Number>1</Number><Volume>1</Volume><Year>1984</Year><Writer>Otomo</Writer><Genre>Sci-Fi</Genre></ComicInfo>").getBytes(StandardCharsets.UTF_8));
        File f = ComicFiles.cbz(new File(dir, "Akira v01.cbz"), m);
        Intent i = new Intent(AppStart.context(), br.com.telbetix.leitor_manga.EditComicActivity.class);
        i.putExtra("file_header", FileHeader.fromPath(f.getPath(), false));
        br.com.telbetix.leitor_manga.EditComicActivity a = Robolectric.buildActivity(br.com.telbetix.leitor_manga.EditComicActivity.class, i).setup().get();
        idle(40);
        dump(a.getWindow().getDecorView(), "");
        a.findViewById(R.id.save_button).performClick();
        idle(10);
        ((br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView) a.fileSaveSelector.getChildAt(2)).performClick();
        a.findViewById(R.id.generate_cbz_button).performClick();
        idle(10);
        for (Fragment fr : a.getSupportFragmentManager().getFragments()) { System.out.println("frag " + fr); if (fr instanceof androidx.fragment.app.DialogFragment) ((androidx.fragment.app.DialogFragment) fr).getDialog().getWindow().getDecorView().findViewById(R.id.ok_button).performClick(); }
        idle(40);
        dump(a.findViewById(R.id.finish_saving), "");
        for (File x : dir.listFiles()) System.out.println(x + " " + x.length());
    }

    @Test
    public void fromFiles() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        File f = ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            System.out.println("STEP started");
            a.findViewById(R.id.btn_menu_files).performClick();
            idle(4);
            System.out.println("STEP files tab");
            byText(a.getWindow().getDecorView(), "Comics").performClick();
            idle(20);
            System.out.println("STEP comics clicked");
            dumpVisible(a.getWindow().getDecorView(), "");
            View row = byText(a.getWindow().getDecorView(), "Akira v01.cbz");
            System.out.println("row=" + row);
            for (int k = 0; k < 10 && row != null && !row.isLongClickable(); k++) row = (View) row.getParent();
            System.out.println("row=" + row);
            row.performLongClick();
            idle(4);
            android.widget.PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            System.out.println("popup " + pw);
            dump(pw.getContentView(), "");
            pw.getContentView().findViewById(R.id.popup_edit).performClick();
            Activity e = app.front();
            System.out.println("front " + e);
        }
    }

    static View byText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
        return null;
    }

    @Test
    public void lib() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        Map<String, byte[]> m = ComicFiles.pages(4);
        m.put("ComicInfo.xml", ("<?xml version=\"1.0\"?><ComicInfo><Title>Neo Tokyo</Title><Series>Akira</Series><Volume>1</Volume></ComicInfo>").getBytes(StandardCharsets.UTF_8));
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), m);
        try (AppStart app = new AppStart()) {
            FragmentActivity a = (FragmentActivity) app.start();
            a.findViewById(R.id.add_folders_button).performClick();
            idle(2);
            View dialog = null;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof app.dialogs.ManageLibraryFoldersFragment) dialog = f.getView();
            dialog.findViewById(R.id.add_button).performClick();
            idle(2);
            byText(dialog, "Comics").performClick();
            idle(20);
            dialog.findViewById(R.id.add_current_btn).performClick();
            idle(2);
            for (Fragment f : a.getSupportFragmentManager().getFragments()) { System.out.println("frag " + f); if (f instanceof androidx.fragment.app.DialogFragment) ((androidx.fragment.app.DialogFragment) f).dismiss(); }
            idle(2);
            a.findViewById(R.id.btn_refresh_library).performClick();
            idle(100);
            for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("frag2 " + f);
            dumpVisible(a.getWindow().getDecorView(), "");
        }
    }

    static void dumpVisible(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID || v.getId() < 0x7f000000 ? "" : v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + " #" + id + " '" + ((TextView) v).getText() + "'");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpVisible(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    static void idle(int n) throws Exception { for (int k = 0; k < n; k++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); } }

    static void dump(View v, String ind) {
        String id = v.getId() == View.NO_ID || v.getId() < 0x7f000000 ? "" : v.getResources().getResourceEntryName(v.getId());
        System.out.println(ind + v.getClass().getSimpleName() + " #" + id + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
