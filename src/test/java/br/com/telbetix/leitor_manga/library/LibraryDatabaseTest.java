package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.LibraryDatabase;
import app.library4.LibraryUpdateTask;
import app.library4.SyncDialog;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job: reading progress, favourites, status, collections and history are kept in the library database. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDatabaseTest {

    @Test
    public void progressFavouriteStatusCollectionAndHistoryOutliveTheDatabaseHandle() throws Exception {
        Context ctx = AppStart.context();
        AppStart.afterSetup();
        File dir = LibraryScanTest.libraryFolder("Kept");
        ComicFiles.cbz(new File(dir, "One.cbz"), ComicFiles.pages(4));
        ComicFiles.cbz(new File(dir, "Two.cbz"), ComicFiles.pages(4));
        new LibraryUpdateTask(new SyncDialog(), ctx, 1).run();
        KuroReaderApp app = KuroReaderApp.getInstance();
        ComicBookData one = app.getComicBooks().get(0), two = app.getComicBooks().get(1);
        LibraryDatabase db = app.database;

        one.favorite = true;
        db.updateComicFavorite(one);                                       // the reader's star
        db.updateReadingProgress(one.id, one.serieId, 2, 2);              // the reader, on page 3
        db.updateComicProgress(two.id, System.currentTimeMillis() / 1000, two.addDate, 1, two.numPages); // status "finished"
        ContentValues collection = new ContentValues();                    // as the new-collection dialog writes it
        collection.put("name", "Best");
        int best = (int) ((SQLiteDatabase) db.mainWriteDb).insert("collection", null, collection);
        db.addComicToCollection(best, two.id);
        db.saveRecent(one, one.getFile().getAbsolutePath(), 2, one.id);   // history, twice for the same file
        db.saveRecent(one, one.getFile().getAbsolutePath(), 2, one.id);

        LibraryDatabase.instance = null;                                   // as after a restart: new handles on the same files
        app.database = LibraryDatabase.getInstance(ctx);
        app.loadComicBooks();
        app.loadRecentBooks();
        ComicBookData oneAgain = app.getComicBooks().get(0), twoAgain = app.getComicBooks().get(1);
        assertEquals(List.of(2, 2, true, 4, 4), List.of(oneAgain.savedPage, oneAgain.maxPage, oneAgain.favorite, twoAgain.maxPage, twoAgain.numPages));
        assertTrue(oneAgain.lastRead > 0);
        assertEquals(new ArrayList<>(List.of(best)), app.database.getCollectionComicIds(two.id));
        assertEquals(List.of(oneAgain), app.recentBooks);
    }
}
