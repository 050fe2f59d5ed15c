/*
 * Shows an "extracting" status for an archive being unpacked, on one of three screens chosen by
 * mode. Mode 0 casts the listener to an ArchiveReader whose opener's owner is a ReaderFragment.
 * Mode 1 casts it to an ActivityLauncher whose owner is a NewReaderFragment, and any other mode
 * treats it as a HostDelegate targeting a CoverSelectorFragment. Nothing changes unless show is
 * set. solid picks the reader_extracting_solid format over reader_extracting, and message fills
 * that format's placeholder.
 */
package app.reader.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.accessibility.HostDelegate;
import app.archive.ExtractionListener;
import app.dialogs.CoverSelectorFragment;
import app.prefs.ActivityLauncher;
import app.prefs.ArchiveReader;
import app.reader.ui2.NewReaderFragment;
import app.reader2.ReaderBaseFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class ExtractionMessageRunnable
implements Runnable {
    /**
     * Selects the branch in run(); holder must be of the type that branch casts to, or run()
     * throws ClassCastException.
     */
    public final int mode;
    public final ExtractionListener holder;
    public final boolean show;
    /**
     * When true, the status text uses the solid-archive format string instead of the plain one.
     */
    public final boolean solid;
    public final String message;

    public ExtractionMessageRunnable(ExtractionListener extractionListener, boolean bl2, boolean bl3, String string2, int n) {
        this.mode = n;
        this.holder = extractionListener;
        this.show = bl2;
        this.solid = bl3;
        this.message = string2;
    }

    @Override
    public final void run() {
        int n = this.mode;
        String string2 = this.message;
        boolean bl2 = this.solid;
        boolean bl3 = this.show;
        ExtractionListener extractionListener = this.holder;
        switch (n) {
            case 0: {
                ArchiveReader archiveReader = (ArchiveReader)extractionListener;
                ComicOpenTask comicOpenTask = (ComicOpenTask)archiveReader.opener;
                // Stores the splash progress bar on the ArchiveReader and makes it indeterminate,
                // then writes the formatted status into splash_task_text and makes it visible, but
                // only when that view is found.
                if (bl3) {
                    ReaderBaseFragment readerBaseFragment = (ReaderFragment)comicOpenTask.owner;
                    ProgressBar progressBar = (ProgressBar)readerBaseFragment.readerActivity.findViewById(R.id.splash_task_progress);
                    archiveReader.progressBar = progressBar;
                    progressBar.setIndeterminate(true);
                    TextView textView = (TextView)readerBaseFragment.readerActivity.findViewById(R.id.splash_task_text);
                    // Example: with message "vol1.cbr" and solid true, the text is
                    // reader_extracting_solid formatted with "vol1.cbr" as its argument.
                    String text = !bl2 ? String.format(readerBaseFragment.readerActivity.getResources().getString(R.string.reader_extracting), string2)
                            : String.format(readerBaseFragment.readerActivity.getResources().getString(R.string.reader_extracting_solid), string2);
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(text);
                    }
                }
                return;
            }
            case 1: {
                ActivityLauncher activityLauncher = (ActivityLauncher)extractionListener;
                ComicOpenTask comicOpenTask = (ComicOpenTask)activityLauncher.opener;
                // Same steps as mode 0, except the views come from the NewReaderFragment's
                // viewerActivity and the bar is stored on the ActivityLauncher.
                if (bl3) {
                    NewReaderFragment newReaderFragment = (NewReaderFragment)comicOpenTask.owner;
                    ProgressBar progressBar = (ProgressBar)newReaderFragment.viewerActivity.findViewById(R.id.splash_task_progress);
                    activityLauncher.progressBar = progressBar;
                    progressBar.setIndeterminate(true);
                    TextView textView = (TextView)newReaderFragment.viewerActivity.findViewById(R.id.splash_task_text);
                    String text = !bl2 ? String.format(newReaderFragment.viewerActivity.getResources().getString(R.string.reader_extracting), string2)
                            : String.format(newReaderFragment.viewerActivity.getResources().getString(R.string.reader_extracting_solid), string2);
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(text);
                    }
                }
                return;
            }
            default: {
                // The cover selector keeps its own fields for the unpack container, progress
                // indicator and loading text, so no view lookups happen here; the format strings
                // come from getActivity()'s resources.
                CoverSelectorFragment coverSelectorFragment = (CoverSelectorFragment)((HostDelegate)extractionListener).target;
                if (bl3) {
                    coverSelectorFragment.solidUnpackView.setVisibility(View.VISIBLE);
                    coverSelectorFragment.progressIndicator.setIndeterminate(true);
                    String text = !bl2 ? String.format(coverSelectorFragment.getActivity().getResources().getString(R.string.reader_extracting), string2)
                            : String.format(coverSelectorFragment.getActivity().getResources().getString(R.string.reader_extracting_solid), string2);
                    // Unlike the reader branches, the loading text is not made visible here; its
                    // visibility comes from solidUnpackView being shown above.
                    TextView textView = coverSelectorFragment.loadingText;
                    if (textView != null) {
                        textView.setText(text);
                    }
                }
                return;
            }
        }
    }
}
