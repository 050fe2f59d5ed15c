/*
 * Turns overscroll pulls into a preview of a neighbouring comic, opens it once the pull is far
 * enough, and maps thumbnail selections to reader pages. onPageProgress gets a phase n and a
 * signed pull. Phase 1 previews the item for positive pulls, phase 2 the item for negative pulls,
 * and phase 3 updates or hides the preview and opens an item at ±100. Two sources are checked
 * separately: library file headers when hasLibraryData is set, and the app's filteredList comics
 * when it is non-null. Both can act in one call.
 */
package app.reader.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.OnPageSelectedListener;
import app.comicinfo2.ComicInfo;
import app.folder.FileHeader;
import app.library3.FileNameParser;
import app.widget.OverscrollListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CircleProgressBar;

public final class ReaderPageListener
implements OverscrollListener, OnPageSelectedListener {
    public final ReaderFragment reader;

    public ReaderPageListener(ReaderFragment readerFragment) {
        this.reader = readerFragment;
    }

    @Override
    public void onPageProgress(int n, float pullProgress) {
        ReaderFragment readerFragment = this.reader;
        // Nothing happens unless the fragment is attached; the preload views are looked up on each
        // call.
        if (readerFragment.attached) {
            CircleProgressBar progressBar = (CircleProgressBar) readerFragment.preloadLayout.findViewById(R.id.preload_progress);
            ImageView imageView = (ImageView) readerFragment.preloadLayout.findViewById(R.id.preload_cover);
            TextView titleView = (TextView) readerFragment.preloadLayout.findViewById(R.id.preload_title);
            // Right-to-left reading swaps the neighbours. A positive pull targets fileHeader,
            // which is prevFile for right-to-left and nextFile otherwise; a negative pull targets
            // the other file.
            boolean rightToLeft = readerFragment.isRightToLeft();
            if (readerFragment.hasLibraryData) {
                FileHeader fileHeader;
                if (rightToLeft) {
                    fileHeader = readerFragment.prevFile;
                } else {
                    fileHeader = readerFragment.nextFile;
                }
                FileHeader fileHeader2;
                if (rightToLeft) {
                    fileHeader2 = readerFragment.nextFile;
                } else {
                    fileHeader2 = readerFragment.prevFile;
                }
                if (n == 1 && fileHeader != null) {
                    readerFragment.preloadLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(pullProgress);
                    // The title is built from the parsed file name and the file, and the cover is
                    // loaded into preload_cover. A pull of exactly 0 hides the preview again at
                    // once.
                    titleView.setText(Utils.buildChapterTitle(FileNameParser.parse(fileHeader.filename), fileHeader.toFile()));
                    readerFragment.loadCoverFromFile(fileHeader, imageView, true);
                    if (pullProgress == 0.0f) {
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                    }
                } else if (n == 2 && fileHeader2 != null) {
                    readerFragment.preloadLayout.setVisibility(View.VISIBLE);
                    // Negative pulls are negated so the circle gets a positive amount; a pull of
                    // -40 shows 40.
                    progressBar.setProgress(-pullProgress);
                    titleView.setText(Utils.buildChapterTitle(FileNameParser.parse(fileHeader2.filename), fileHeader2.toFile()));
                    readerFragment.loadCoverFromFile(fileHeader2, imageView, true);
                    if (pullProgress == 0.0f) {
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                    }
                } else if (n == 3) {
                    // A pull strictly between -1 and 1 counts as none and hides the preview.
                    if (pullProgress >= 1.0f) {
                        progressBar.setProgress(pullProgress);
                    } else if (pullProgress <= -1.0f) {
                        progressBar.setProgress(-pullProgress);
                    } else {
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                    }
                    // At a pull of 100 or more, while no transition is busy, the positive-side
                    // file opens and bookIndex moves one step from basePage: basePage + 1 for
                    // right-to-left, basePage - 1 otherwise. For example, left-to-right with
                    // basePage 7 sets bookIndex 6 and opens nextFile.
                    if (fileHeader != null && pullProgress >= 100.0f && !readerFragment.transitionBusy) {
                        int offset = rightToLeft ? 1 : -1;
                        KuroReaderApp.getInstance().bookIndex = readerFragment.basePage + offset;
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                        readerFragment.openFile(fileHeader);
                    }
                    // A pull of -100 or less opens the negative-side file with the opposite
                    // offset; for example, right-to-left with basePage 7 sets bookIndex 6 and
                    // opens nextFile.
                    if (fileHeader2 != null && pullProgress <= -100.0f && !readerFragment.transitionBusy) {
                        int offset = rightToLeft ? -1 : 1;
                        KuroReaderApp.getInstance().bookIndex = readerFragment.basePage + offset;
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                        readerFragment.openFile(fileHeader2);
                    }
                }
            }
            // This branch repeats the same pull handling with prevComic and nextComic, but it
            // writes selectedIndex instead of bookIndex and does not check transitionBusy.
            if (KuroReaderApp.getInstance().filteredList != null) {
                ComicBookData comicBookData;
                if (rightToLeft) {
                    comicBookData = readerFragment.prevComic;
                } else {
                    comicBookData = readerFragment.nextComic;
                }
                ComicBookData comicBookData2;
                if (rightToLeft) {
                    comicBookData2 = readerFragment.nextComic;
                } else {
                    comicBookData2 = readerFragment.prevComic;
                }
                if (n == 1 && comicBookData != null) {
                    readerFragment.preloadLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(pullProgress);
                    ComicInfo comicInfo = comicBookData.metadata;
                    // The metadata title is used only when metadata exists, its title is non-null
                    // and preferMetadataTitle is on; otherwise a title is built from the comic
                    // data.
                    if (comicInfo != null && comicInfo.getTitle() != null && readerFragment.preferMetadataTitle) {
                        titleView.setText(comicBookData.metadata.getTitle());
                    } else {
                        titleView.setText(Utils.buildComicTitle(comicBookData));
                    }
                    readerFragment.loadCoverFromComic(comicBookData, imageView, true);
                    if (pullProgress == 0.0f) {
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                        return;
                    }
                } else if (n == 2 && comicBookData2 != null) {
                    readerFragment.preloadLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(-pullProgress);
                    ComicInfo comicInfo = comicBookData2.metadata;
                    if (comicInfo != null && comicInfo.getTitle() != null && readerFragment.preferMetadataTitle) {
                        titleView.setText(comicBookData2.metadata.getTitle());
                    } else {
                        titleView.setText(Utils.buildComicTitle(comicBookData2));
                    }
                    readerFragment.loadCoverFromComic(comicBookData2, imageView, true);
                    if (pullProgress == 0.0f) {
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                        return;
                    }
                } else if (n == 3) {
                    if (pullProgress >= 1.0f) {
                        progressBar.setProgress(pullProgress);
                    } else if (pullProgress <= -1.0f) {
                        progressBar.setProgress(-pullProgress);
                    } else {
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                    }
                    // For example, right-to-left with basePage 3 and a pull of 100 sets
                    // selectedIndex 4 and opens prevComic.
                    if (comicBookData != null && pullProgress >= 100.0f) {
                        int offset = rightToLeft ? 1 : -1;
                        KuroReaderApp.getInstance().selectedIndex = readerFragment.basePage + offset;
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                        readerFragment.openComic(comicBookData);
                    }
                    if (comicBookData2 != null && pullProgress <= -100.0f) {
                        int offset = rightToLeft ? -1 : 1;
                        KuroReaderApp.getInstance().selectedIndex = readerFragment.basePage + offset;
                        readerFragment.preloadLayout.setVisibility(View.GONE);
                        readerFragment.openComic(comicBookData2);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected2(int n) {
        ReaderFragment readerFragment = this.reader;
        // In double-page mode the selected position is first mapped through findSpreadIndex. The
        // result plus one goes to setPage, so position 4 in single-page mode becomes setPage(5,
        // true, false).
        readerFragment.setPage((readerFragment.doublePage ? readerFragment.pageSource.findSpreadIndex(n) : n) + 1, true, false);
    }
}
