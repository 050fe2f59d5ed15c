/*
 * Archive entry whose name is stored as bytes; getName builds a new String from them with the
 * platform default charset on every call.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

public class CBZEntry extends ArchiveEntry {
    @Override
    public final String getName() {
        return new String(this._name);
    }
}
