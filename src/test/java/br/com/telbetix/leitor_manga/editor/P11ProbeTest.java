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
        for (int k = 0; k < 10; k++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        dump(a.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        String id = v.getId() == View.NO_ID || v.getId() < 0x7f000000 ? "" : v.getResources().getResourceEntryName(v.getId());
        System.out.println(ind + v.getClass().getSimpleName() + " #" + id + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
