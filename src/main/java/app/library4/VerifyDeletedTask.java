/*
 * Checks one comic from the worker's existingComics list by position. If its file is no longer a
 * regular file, the comic is removed from the in-memory list and the database, and its cover file
 * is deleted. The worker is then marked changed and its progressIndex is advanced.
 */
package app.library4;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.io.File;

public final class VerifyDeletedTask extends Thread {
	public final int index;
	public final LibraryUpdateTask syncWorker;

	public VerifyDeletedTask(LibraryUpdateTask syncWorker, int index) {
		super();
		this.syncWorker = syncWorker;
		this.index = index;
	}

	@Override
	public final void run() {
		LibraryUpdateTask syncWorker = this.syncWorker;
		ComicBookData comic = (ComicBookData) syncWorker.existingComics.get(index);
		File entry = comic.getFile();
		if (!entry.isFile()) {
			try {
				KuroReaderApp app = KuroReaderApp.getInstance();
				app.ensureLoaded();
				app.comicBooks.remove(comic);
				// The database row is matched by id and by the full path joined from filepath and
				// FILENAME.
				KuroReaderApp.getInstance().database.deleteComic(comic.id, comic.filepath + File.separatorChar + comic.FILENAME);
				syncWorker.changed = true;
				new File(comic.cover).delete();
			} catch (Exception err) { };
			// Runs even if the removal threw part-way; comics whose file still exists leave
			// progressIndex unchanged.
			++syncWorker.progressIndex;
			return;
		}
	}
}
