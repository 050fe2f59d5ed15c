/*
 * Shows how much storage the app's own directories use. getStorageRoots finds each data root by
 * cutting the internal and external cache paths just after the package name. onCreate adds up,
 * recursively, the lengths of all files under those roots and shows the total formatted. It also
 * wires the backup/restore and settings buttons to DataSectionClickListener codes 0 and 1.
 */
package br.com.telbetix.leitor_manga;

import android.os.Bundle;
import android.widget.TextView;

import app.ui2.BaseActivity;
import app.ui4.DataSectionClickListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class DataManagementActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Names relative to each storage root; a directory is kept only if it exists under that root.
     */
    public final String[] cacheDirNames;

    public final String[] dataDirNames;

    public String packageName;

    public DataManagementActivity() {
        cacheDirNames = new String[]{"cache/", "code_cache/", "app_webview/"};
        dataDirNames = new String[]{"shared_prefs/", "files/", "databases/"};
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manage_cached_files);
        this.packageName = getPackageName();
        // Each root is walked in full, so files in the cache and data subfolders are already part
        // of this total.
        long totalSize = 0;
        Iterator<File> it = getStorageRoots().iterator();
        while (it.hasNext()) {
            totalSize += computeSize(it.next().getAbsolutePath());
        }
        ArrayList<File> cacheDirs = new ArrayList<>();
        for (File file : getStorageRoots()) {
            for (String name : this.cacheDirNames) {
                try {
                    if (new File(file, name).isDirectory()) {
                        cacheDirs.add(new File(file, name));
                    }
                } catch (Exception e) {
                }
            }
        }
        Iterator<File> it2 = cacheDirs.iterator();
        while (it2.hasNext()) {
            computeSize(it2.next().getAbsolutePath());
        }
        ArrayList<File> dataDirs = new ArrayList<>();
        for (File file2 : getStorageRoots()) {
            for (String name2 : this.dataDirNames) {
                try {
                    if (new File(file2, name2).isDirectory()) {
                        dataDirs.add(new File(file2, name2));
                    }
                } catch (Exception e2) {
                }
            }
        }
        Iterator<File> it3 = dataDirs.iterator();
        while (it3.hasNext()) {
            computeSize(it3.next().getAbsolutePath());
        }
        ((TextView) findViewById(R.id.total_size_value)).setText(Utils.formatFileSize(totalSize));
        findViewById(R.id.backup_restore_button).setOnClickListener(new DataSectionClickListener(this, 0));
        findViewById(R.id.settings_button).setOnClickListener(new DataSectionClickListener(this, 1));
    }

    /**
     * Returns 0 for a path that does not exist. Otherwise it sums the length of every regular file
     * found recursively; directories add nothing, and a file whose length read throws is skipped.
     */
    public final long computeSize(String filePath) {
        File file = new File(filePath);
        long size = 0;
        if (file.exists()) {
            Iterator<File> it = listAllFiles(new File(filePath)).iterator();
            while (it.hasNext()) {
                File entry = it.next();
                try {
                    size += entry.length();
                } catch (Exception e) {
                }
            }
            return size;
        }
        return 0;
    }

    // Resolves the app's data roots from the internal and external cache directories
    public final ArrayList<File> getStorageRoots() {
        // Example: the cache dir "/data/user/0/com.example.app/cache" gives the root
        // "/data/user/0/com.example.app/", because the cut keeps one character past the package
        // name. getExternalCacheDirs can hold null entries for unavailable storage; the resulting
        // exception is caught and that entry is skipped.
        ArrayList<File> storageRoots = new ArrayList<>();
        ArrayList<File> arrayList = new ArrayList<>();
        arrayList.add(getCacheDir());
        arrayList.addAll(Arrays.asList(getExternalCacheDirs()));
        Iterator<File> it = arrayList.iterator();
        while (it.hasNext()) {
            File cacheDir = it.next();
            try {
                int indexOf = cacheDir.getAbsolutePath().indexOf(this.packageName);
                if (indexOf != -1) {
                    File file = new File(cacheDir.getAbsolutePath().substring(0, indexOf + this.packageName.length() + 1));
                    storageRoots.add(file);
                }
            } catch (Exception e) {
            }
        }
        return storageRoots;
    }

    /**
     * listFiles returns null for an unreadable path or a non-directory. The resulting exception is
     * caught, and the files gathered so far (possibly none) are returned. Recursion depth follows
     * the depth of the folder tree.
     */
    public final ArrayList<File> listAllFiles(File directory) {
        ArrayList<File> files = new ArrayList<File>();
        try {
            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    files.add(file);
                } else if (file.isDirectory()) {
                    files.addAll(listAllFiles(file));
                }
            }
            return files;
        } catch (Exception e) {
            return files;
        }
    }
}
