/*
 * Entry type returned by CBRFile's native listing; adds nothing to ArchiveEntry.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

public class CBREntry extends ArchiveEntry {
}
