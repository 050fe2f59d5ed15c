package br.com.telbetix.leitor_manga.sync;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class P14ProbeTest {
    void once() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            System.out.println("started");
            Library.addFolderAndScan(main, "Comics");
            System.out.println("scanned");
        }
    }
    @Test public void a() throws Exception { once(); }
    @Test public void b() throws Exception { once(); }
}
