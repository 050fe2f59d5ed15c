/*
 * Handles the cover selector's buttons, using an action code fixed at construction. Code 0 opens
 * the comic data as an archive and starts loading its pages, code 1 closes the current load task,
 * and code 2 starts the single-image picker. Any other code hides the error view. Every code
 * except 2 then plays the reveal animation of the page selector from the clicked view.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import app.accessibility.HostDelegate;
import app.archive.MinizipException;
import app.archive.RarException;
import app.archive.SevenZipException;
import app.parser.ComicParserFactory;
import app.ui4.ActionDispatcher;
import app.util.PathUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class ReaderActionListener implements View.OnClickListener {

    public final int action;
    public final CoverSelectorFragment fragment;

    public ReaderActionListener(CoverSelectorFragment fragment, int requiresTransactionAllowStateLoss) {
        this.action = requiresTransactionAllowStateLoss;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                if (this.fragment.comicData != null) {// Load the file
                    // opened becomes true only if openArchive returns without throwing, so the
                    // finally branches act only on success.
                    boolean opened = false;
                    try {
                        this.fragment.loadTask = ComicParserFactory.openArchive(this.fragment.getContext(), this.fragment.comicData);
                        opened = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();

                        // Log the error
                        KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> onCreate() -> AsyncTask::startTask(): " + exception.getMessage());

                        // Picks the message text: a mapped resource string when
                        // errorMessageToResId is not -1, otherwise an archive-type prefix. For
                        // example, an unmapped SevenZipException with message "bad header" gives
                        // "7z Error: bad header", and other unmapped exceptions give null.
                        this.fragment.showErrorMessage(R.string.error_opening_file, new ActionDispatcher(18, exception).errorMessageToResId() == -1 ? (exception instanceof MinizipException) ? "Zip Error: ".concat(((MinizipException) exception).getMessage()) : ((exception instanceof SevenZipException) ? "7z Error: ".concat(((SevenZipException) exception).getMessage()) : (exception instanceof RarException) ? "Rar Error: ".concat(((RarException) exception).getMessage()) : null) : this.fragment.getString(new ActionDispatcher(18, exception).errorMessageToResId()), new ReaderDismissListener(this.fragment, 0));
                    } finally {
                        // A successful open that yields no load task is reported as an unknown
                        // error rather than started.
                        if (opened && this.fragment.loadTask != null) {
                            // Start loading the page
                            this.fragment.loadTask.startLoading(new HostDelegate(this.fragment));
                        } else if (opened) {
                            this.fragment.showError(R.string.error_opening_file, R.string.share_error_unknown, new ReaderDismissListener(this.fragment, 1));
                        }
                    }
                }
                // Runs even when comicData is null or opening failed.
                CoverSelectorFragment.revealView(this.fragment.pageSelectorView, view);
                return;
            case 1:
                if (this.fragment.loadTask != null) {
                    try {
                        // After closing, loadTask still refers to the closed task.
                        this.fragment.loadTask.close();
                    } catch (Exception e) {
                        // A close failure is logged, and the reveal below still runs.
                        e.printStackTrace();
                    }
                }

                CoverSelectorFragment.revealView(this.fragment.pageSelectorView, view);
                return;
            case 2: {
                // Start the pick file resultLauncher
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Limits the picker to a single image; the result arrives through the fragment's
                // pickImageLauncher.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                this.fragment.pickImageLauncher.launch(intent);
                return;
            }
            default:
                // Hides the error view before the reveal starts.
                this.fragment.errorView.setVisibility(View.GONE);
                CoverSelectorFragment.revealView(this.fragment.pageSelectorView, view);
                break;
        }
    }
}
