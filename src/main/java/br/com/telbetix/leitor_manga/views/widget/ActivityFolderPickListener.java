package br.com.telbetix.leitor_manga.views.widget;

import app.folder.FileHeader;

/**
 * The folder pick result for a FolderSelectorView opened with an explicit activity: the view shows
 * the chosen folder and tells its path listener. A cancel changes nothing.
 */
public final class ActivityFolderPickListener implements TapListener {
    public final FolderSelectorView owner;

    public ActivityFolderPickListener(FolderSelectorView owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFolderSelected(FileHeader fileHeader) {
        owner.setDefaultFolder(fileHeader);
        if (owner.pathChangeListener != null) {
            owner.pathChangeListener.onReaderLoaded(fileHeader);
        }
    }
}
