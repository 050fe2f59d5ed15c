/*
 * Acts as one listener that NewReaderFragment registers with several sources: overscroll progress,
 * two page-selection callbacks, window insets and a dialog result. onPageProgress drives the
 * preload panel that previews a neighbouring chapter during an overscroll, and opens that chapter
 * once the progress reaches 100 or -100. The page callbacks map positions through the archive's
 * spread index in double-page mode before showing the page. The insets callback pads the top bar,
 * and onResult posts an ActionRunnable on the UI thread. All other state lives in the fragment.
 */
package app.reader.ui2;

import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.OnPageSelectedListener;
import app.comicinfo2.ComicInfo;
import app.folder.FileHeader;
import app.library3.FileNameParser;
import app.widget.OverscrollListener;
import app.ui2.DialogResultListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CircleProgressBar;

public final class ReaderProgressListener implements androidx.core.view.OnApplyWindowInsetsListener, OverscrollListener, OnPageSelectedListener, DialogResultListener, app.dialogs.OnPageSelectedListener {

    /**
     * Read only by onResult: 3 posts action 7 and any other value posts action 6.
     */
    public final int mode;
    public final NewReaderFragment reader;

    public ReaderProgressListener(NewReaderFragment newReaderFragment, int i) {
        this.mode = i;
        this.reader = newReaderFragment;
    }

    @Override
    public void onPageProgress(int i, float f) {
        NewReaderFragment newReaderFragment = this.reader;
        if (newReaderFragment.overscrollGesture) {
            CircleProgressBar progressBar = (CircleProgressBar) newReaderFragment.preloadView.findViewById(R.id.preload_progress);
            ImageView imageView = (ImageView) newReaderFragment.preloadView.findViewById(R.id.preload_cover);
            TextView textView = (TextView) newReaderFragment.preloadView.findViewById(R.id.preload_title);
            boolean isRightToLeft = newReaderFragment.isRtl();
            // This file-list branch uses FileHeader neighbours. The library branch below uses
            // ComicBookData. When both conditions hold, both branches run for the same call.
            if (newReaderFragment.viewerActivity != null && newReaderFragment.useFileList) {
                // Reading direction swaps the sides. Left to right, phase 1 previews
                // prevFileHeader and phase 2 previews nextFileHeader; right to left it is the
                // reverse.
                FileHeader next = isRightToLeft ? newReaderFragment.nextFileHeader : newReaderFragment.prevFileHeader;
                FileHeader file = newReaderFragment.prevFileHeader;
                FileHeader nextFileHeader = isRightToLeft ? file : newReaderFragment.nextFileHeader;
                if (i == 1 && next != null) {
                    newReaderFragment.preloadView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(f);
                    textView.setText(Utils.buildChapterTitle(FileNameParser.parse(next.filename), next.toFile()));
                    newReaderFragment.loadFileCover(next, imageView, true);
                    // A progress of exactly 0 means the pull went back to rest, so the panel is
                    // hidden again.
                    if (f == 0.0f) {
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                    }
                } else if (i == 2 && nextFileHeader != null) {
                    newReaderFragment.preloadView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(-f);
                    textView.setText(Utils.buildChapterTitle(FileNameParser.parse(nextFileHeader.filename), nextFileHeader.toFile()));
                    newReaderFragment.loadFileCover(nextFileHeader, imageView, true);
                    if (f == 0.0f) {
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                    }
                } else if (i == 3) {
                    // The progress bar always receives a positive value. A magnitude under 1 hides
                    // the panel.
                    if (f >= 1.0f) {
                        progressBar.setProgress(f);
                    } else if (f <= -1.0f) {
                        progressBar.setProgress(-f);
                    } else {
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                    }
                    // Example: left to right with listPosition 5 and f = 100, bookIndex becomes 4
                    // and the previous file opens. Right to left, bookIndex becomes 6 and
                    // nextFileHeader opens. Files open only while splashShown is false.
                    if (next != null && f >= 100.0f && !newReaderFragment.splashShown) {
                        KuroReaderApp.getInstance().bookIndex = newReaderFragment.listPosition + (isRightToLeft ? 1 : -1);
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                        newReaderFragment.openFile(next);
                    }
                    if (nextFileHeader != null && f <= -100.0f && !newReaderFragment.splashShown) {
                        KuroReaderApp.getInstance().bookIndex = newReaderFragment.listPosition + (isRightToLeft ? -1 : 1);
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                        newReaderFragment.openFile(nextFileHeader);
                    }
                }
            }
            // The library branch uses the same phases but writes selectedIndex instead of
            // bookIndex, and it opens a comic without checking splashShown.
            if (KuroReaderApp.getInstance().filteredList != null) {
                ComicBookData next2 = isRightToLeft ? newReaderFragment.nextComicData : newReaderFragment.prevComicData;
                ComicBookData cb = newReaderFragment.prevComicData;
                ComicBookData bookData = isRightToLeft ? cb : newReaderFragment.nextComicData;
                if (i == 1 && next2 != null) {
                    newReaderFragment.preloadView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(f);
                    ComicInfo comicInfo = next2.metadata;
                    // The metadata title is used only when it exists and useMetadataTitle is on;
                    // otherwise a title is built from the book data.
                    if (comicInfo == null || comicInfo.getTitle() == null || !newReaderFragment.useMetadataTitle) {
                        textView.setText(Utils.buildComicTitle(next2));
                    } else {
                        textView.setText(next2.metadata.getTitle());
                    }
                    newReaderFragment.loadCover(next2, imageView, true);
                    if (f == 0.0f) {
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                    }
                } else if (i == 2 && bookData != null) {
                    newReaderFragment.preloadView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(-f);
                    ComicInfo metadata = bookData.metadata;
                    if (metadata == null || metadata.getTitle() == null || !newReaderFragment.useMetadataTitle) {
                        textView.setText(Utils.buildComicTitle(bookData));
                    } else {
                        textView.setText(bookData.metadata.getTitle());
                    }
                    newReaderFragment.loadCover(bookData, imageView, true);
                    if (f == 0.0f) {
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                    }
                } else if (i == 3) {
                    if (f >= 1.0f) {
                        progressBar.setProgress(f);
                    } else if (f <= -1.0f) {
                        progressBar.setProgress(-f);
                    } else {
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                    }
                    // f cannot be both ≥ 100 and ≤ -100, so each call opens at most one comic.
                    if (next2 != null && f >= 100.0f) {
                        KuroReaderApp.getInstance().selectedIndex = newReaderFragment.listPosition + (isRightToLeft ? 1 : -1);
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                        newReaderFragment.openComic(next2);
                    }
                    if (bookData != null && f <= -100.0f) {
                        KuroReaderApp.getInstance().selectedIndex = newReaderFragment.listPosition + (isRightToLeft ? -1 : 1);
                        newReaderFragment.preloadView.setVisibility(View.GONE);
                        newReaderFragment.openComic(bookData);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        NewReaderFragment newReaderFragment = this.reader;
        // Here i is 1-based. It is shifted to 0-based for findSpreadIndex and back again. For
        // example, if findSpreadIndex(4) returned 2, page 5 would become 3. The same value is then
        // used to show the page and scroll to it.
        if (newReaderFragment.doublePageMode) {
            i = newReaderFragment.archive.findSpreadIndex(i - 1) + 1;
        }
        newReaderFragment.showPage(i, false, false);
        newReaderFragment.scrollToPage(i, false);
    }

    @Override
    public void onPageSelected2(int i) {
        NewReaderFragment newReaderFragment = this.reader;
        if (newReaderFragment.doublePageMode) {
            // Here i is 0-based. The spread index is looked up directly, and i + 1 is shown with
            // the second flag true and no scroll call.
            i = newReaderFragment.archive.findSpreadIndex(i);
        }
        newReaderFragment.showPage(i + 1, true, false);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // The left, top and right insets of the requested types become the top bar's padding, and
        // the bottom is forced to 0. Returning CONSUMED stops the insets from going further down
        // the view tree.
        Insets systemBars = windowInsets.getInsets(647);
        this.reader.topBar.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onResult() {
        switch (this.mode) {
            case 3 -> {
                NewReaderFragment newReaderFragment = this.reader;
                // viewerActivity must be set here, because the action is posted through it.
                newReaderFragment.viewerActivity.runOnUiThread(new ActionRunnable(newReaderFragment, 7));
            }
            default -> {
                NewReaderFragment newReaderFragment = this.reader;
                newReaderFragment.viewerActivity.runOnUiThread(new ActionRunnable(newReaderFragment, 6));
            }
        }
    }
}
