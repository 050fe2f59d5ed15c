/*
 * Empty final subclass of ArchiveEntry that adds no fields or behaviour of its own.
 */
package app.archive2;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

public final class ComicArchiveEntry extends ArchiveEntry {
}
