package utils;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.archive.BaseArchive;
import app.codec.AccountUtil;
import app.dialogs.ComicSaveDialog;
import app.ui4.BookSelection;

import br.com.telbetix.leitor_manga.KuroReaderApp;

/**
 * File helper of the page save dialog.
 */
public final class CursorUtils {

    /**
     * Writes a CBZ named fileName into folder holding the pages picked in the ComicSaveDialog that
     * selection holds (kind 17), in page order, each under the last segment of its page name. In
     * minimal mode the folder is reached through the Storage Access Framework, as the editor's
     * replace save does. Failures are thrown to the caller (BackupTask reports them).
     */
    public static void createFile(Context context, String folder, String fileName, BookSelection selection) throws Exception {
        ComicSaveDialog dialog = (ComicSaveDialog) selection.host;
        BaseArchive archive = dialog.entry;
        ArrayList<Integer> pages = new ArrayList<Integer>(dialog.selectedPages);
        Collections.sort(pages);

        OutputStream output;
        if (KuroReaderApp.isMinimalMode()) {
            DocumentFile created = DocumentFile.fromTreeUri(context, AccountUtil.toDocumentUri(folder)).createFile("application/x-cbz", fileName);
            output = context.getContentResolver().openOutputStream(created.getUri());
        } else {
            output = new FileOutputStream(new File(folder, fileName));
        }

        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(output));
        try {
            byte[] data = new byte[1024];
            for (int page : pages) {
                String name = archive.getPageName(page);
                name = name.substring(name.lastIndexOf('/') + 1);
                InputStream input = new BufferedInputStream(archive.openPageStream(page), 1024);
                try {
                    zos.putNextEntry(new ZipEntry(name));
                    int count;
                    while ((count = input.read(data, 0, 1024)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    input.close();
                }
            }
        } finally {
            zos.close();
        }
    }
}
