package br.com.telbetix.leitor_manga.fragment;

import app.reader.ui2.DeferredUiTask;

import app.parser.ComicParserFactory;

/**
 * Meant for a background thread. Any failure, including a file marked skipParsing, sets loadFailed
 * instead of propagating.
 */
public final class FileInfoLoadTask implements Runnable {
    public final FileInfoFragment.FileInfoSheet sheet;

    public FileInfoLoadTask(FileInfoFragment.FileInfoSheet fileInfoDialogFragment) {
        this.sheet = fileInfoDialogFragment;
    }

    @Override
    public void run() {
        try {
            FileInfoFragment.FileInfoSheet fileInfoDialogFragment = this.sheet;
            // A flagged file is reported as a failed load.
            if (fileInfoDialogFragment.item.folder) {
                throw new Exception();
            }
            fileInfoDialogFragment.archive = ComicParserFactory.create(fileInfoDialogFragment.getActivity(), this.sheet.item);
            this.sheet.archive.startLoading(null);
        } catch (Exception ignored) {
            this.sheet.loadFailed = true;
        } finally {
            // Runs on success and failure alike, so the UI step always follows the load while
            // getActivity() is non-null.
            FileInfoFragment.FileInfoSheet fileInfoDialogFragment = this.sheet;
            // With getActivity() null, nothing is posted and the result is not shown.
            if (fileInfoDialogFragment.getActivity() != null) {
                fileInfoDialogFragment.getActivity().runOnUiThread(new DeferredUiTask(3, this));
            }
        }
    }
}
