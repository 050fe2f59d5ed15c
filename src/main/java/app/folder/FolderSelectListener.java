/*
 * Receives a picker's outcome: either a chosen folder header or a cancel.
 */
package app.folder;

public interface FolderSelectListener {
    void onCancel();
    void onFolderSelected(FileHeader fileHeader);
}
