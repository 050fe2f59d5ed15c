/*
 * Subtype of ArchiveEntry that declares no members of its own.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

public class CBTEntry extends ArchiveEntry
{
}
