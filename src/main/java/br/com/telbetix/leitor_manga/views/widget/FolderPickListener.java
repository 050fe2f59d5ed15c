package br.com.telbetix.leitor_manga.views.widget;

import app.folder.FileHeader;

/**
 * Folder picking for FolderSelectorView. Built with the view, it takes the chosen folder: the
 * view shows it and tells its path listener. Built with the dialog, it sits on the dialog's
 * browser: the dialog closes and the folder (or the cancel) goes on to the dialog's helper.
 */
public final class FolderPickListener implements TapListener {
    public final FolderSelectorView owner;
    public final FolderSelectorView.FolderSelectorDialog dialog;

    public FolderPickListener(FolderSelectorView owner) {
        this.owner = owner;
        this.dialog = null;
    }

    public FolderPickListener(FolderSelectorView.FolderSelectorDialog dialog) {
        this.owner = null;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        if (dialog != null) {
            dialog.dismiss();
            if (dialog.helper != null) {
                dialog.helper.onCancel();
            }
        }
    }

    @Override
    public void onFolderSelected(FileHeader fileHeader) {
        if (dialog != null) {
            dialog.dismiss();
            if (dialog.helper != null) {
                dialog.helper.onFolderSelected(fileHeader);
            }
            return;
        }
        owner.setDefaultFolder(fileHeader);
        if (owner.pathChangeListener != null) {
            owner.pathChangeListener.onReaderLoaded(fileHeader);
        }
    }
}
