package app.adapter;

import android.view.View;

import app.folder.FileHeader;

/**
 * Receives taps on the rows of a FileListAdapter. xoff and yoff place a popup relative to the
 * bottom-left corner of the row, at the pointer.
 */
public interface FileListener {
    void onFileLongPress(View view, FileHeader header, int xoff, int yoff);

    void onFileClick(View view, FileHeader header);
}
