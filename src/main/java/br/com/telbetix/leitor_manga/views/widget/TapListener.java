package br.com.telbetix.leitor_manga.views.widget;

import app.folder.FolderSelectListener;

/**
 * Receives the folder chosen in a FolderSelectorDialog (or its cancel) on behalf of the view that
 * opened it.
 */
public interface TapListener extends FolderSelectListener {
}
