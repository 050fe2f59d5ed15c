/*
 * Dialog-result callback that returns to ComicFolderFragment's UI thread through mainActivity.
 * Mode 0 posts SelectionUpdateTask mode 1, mode 1 posts mode 3, mode 2 posts mode 2 and any other
 * value posts mode 4. Each of those only calls setSelectionMode(false).
 */
package app.reader.ui2;

import app.ui2.DialogResultListener;

public final class UiThreadTask implements DialogResultListener {

    public final int mode;
    public final ComicFolderFragment fragment;

    public UiThreadTask(ComicFolderFragment comicFolderFragment, int i) {
        this.mode = i;
        this.fragment = comicFolderFragment;
    }

    @Override
    public void onResult() {
        switch (this.mode) {
            case 0 -> {
                ComicFolderFragment folderFragment = this.fragment;
                // runOnUiThread runs the task at once when already on the UI thread, and otherwise
                // queues it there.
                folderFragment.mainActivity.runOnUiThread(new SelectionUpdateTask(folderFragment, 1));
            }
            case 1 -> {
                ComicFolderFragment comicsListFragment = this.fragment;
                comicsListFragment.mainActivity.runOnUiThread(new SelectionUpdateTask(comicsListFragment, 3));
            }
            case 2 -> {
                ComicFolderFragment comicsListFragment2 = this.fragment;
                comicsListFragment2.mainActivity.runOnUiThread(new SelectionUpdateTask(comicsListFragment2, 2));
            }
            default -> {
                ComicFolderFragment comicsListFragment3 = this.fragment;
                comicsListFragment3.mainActivity.runOnUiThread(new SelectionUpdateTask(comicsListFragment3, 4));
            }
        }
    }
}
