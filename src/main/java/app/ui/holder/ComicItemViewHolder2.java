/*
 * Binds one cell of the main book list, either a book (type 0) or a collection (type 1), from a
 * ComicBookData and the shared MainBookListSettings. The constructor looks up only the child views
 * of its type and leaves the rest null. Every bind method starts by returning when its view is
 * null, so an adapter can call the same binds on both kinds of cell. Most binds read options.mode
 * (1, 2 or 3) to pick a per-mode show flag, set visibility and only then fill text. bindProgress
 * hands this holder and the item to a ReaderTask, while updateCheckState and onItemLongClick drive
 * selection feedback.
 */
package app.ui.holder;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.widget.CheckableFrameLayout;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import app.reader.ReaderUtils;
import app.reader.ui.ReaderTask;
import app.settings.MainBookListSettings;
import app.tasks.BaseViewHolder;

public final class ComicItemViewHolder2 extends BaseViewHolder {

    /**
     * Root of the cell, the same view handed to the superclass; updateBackground, onItemLongClick
     * and updateCheckState act on it directly.
     */
    public final View rootView;
    /**
     * Held by reference and read at every bind, so a bind after the settings object changes picks
     * up the new values without rebuilding the holder.
     */
    public final MainBookListSettings options;
    public TextView titleView;
    public TextView extensionView;
    public TextView totalPagesView;
    public TextView currentPageView;
    public TextView seriesView;
    public ImageView coverView;
    public PoolThumbnailRequest coverThumbRequest;
    public PoolThumbnailRequest thumbRequestTwo;
    public PoolThumbnailRequest thumbRequestThree;
    public PoolThumbnailRequest thumbRequestFour;
    public ProgressBar progressBar;
    public BadgeProgressView readingStatusBadge;
    public TextView synopsisView;
    public TextView authorView;
    public TextView bookCountView;
    public TextView hdBadgeView;
    public ImageView iconView;
    public ImageView checkableImage;
    public View checkableRootView;
    public CoverImageView coverViewOne;
    public CoverImageView coverViewTwo;
    public CoverImageView coverViewThree;

    /**
     * type 0 looks up the book cell views and type 1 the collection cell views. Any other value
     * looks up none, so every null-guarded bind does nothing and only the root-view methods still
     * act. findViewById returns null for ids the inflated layout lacks, which the binds also
     * tolerate.
     */
    public ComicItemViewHolder2(View view, int type, MainBookListSettings opt) {
        super(view);

        rootView = view;
        // Clipping to the outline keeps covers and badges inside the shape of whatever background
        // drawable updateBackground applies.
        rootView.setClipToOutline(true);
        rootView.setFocusable(true);
        options = opt;

        if (type == 0) {
            titleView = view.findViewById(R.id.comic_title);
            TextView numberView = view.findViewById(R.id.comic_number);
            coverView = view.findViewById(R.id.comic_cover);
            progressBar = view.findViewById(R.id.comic_progress_bar);
            readingStatusBadge = view.findViewById(R.id.reading_status_badge);
            checkableRootView = view.findViewById(R.id.checkableRootView);
            checkableImage = view.findViewById(R.id.checkable_img);
            synopsisView = view.findViewById(R.id.comic_synopsis);
            authorView = view.findViewById(R.id.comic_author);
            seriesView = view.findViewById(R.id.comic_series);
            extensionView = view.findViewById(R.id.comic_extension);
            totalPagesView = view.findViewById(R.id.comic_total_pages);
            currentPageView = view.findViewById(R.id.comic_current_page);
            hdBadgeView = view.findViewById(R.id.hd_badge);
        }
        // A collection cell puts its first cover into coverViewOne, using the same comic_cover id
        // that book cells use for coverView, so coverView stays null here.
        if (type == 1) {
            titleView = view.findViewById(R.id.category_title);
            bookCountView = view.findViewById(R.id.category_book_count);
            coverViewOne = view.findViewById(R.id.comic_cover);
            coverViewTwo = view.findViewById(R.id.comic_cover2);
            coverViewThree = view.findViewById(R.id.comic_cover3);
            LinearLayout messageLayout = view.findViewById(R.id.collection_no_books);
            iconView = view.findViewById(R.id.simple_icon);
        }
    }

    /**
     * Shows or hides the title by isGridShowTitle, then sets wrapping and text. With
     * adaptiveFilename on, the text comes from the app's thumbnailCache: a plain title only for
     * mode 1 with gridType 0, and a styled one built with the view's context otherwise. With it
     * off, FILENAME must be non-null and loses only its last extension.
     */
    public void bindTitle(ComicBookData item) {
        if (titleView == null) return;

        final MainBookListSettings set = options;

        titleView.setVisibility(set.isGridShowTitle() ? View.VISIBLE : View.GONE);
        if (set.isGridShowTitle()) {
            // A marquee needs a single line and a selected view; the else branch undoes each of
            // these so that a recycled holder does not keep scrolling.
            if (set.scrollLongTitle) {
                // Ativa o scroll
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setMaxLines(1);
                titleView.setSingleLine(true);
                titleView.setMarqueeRepeatLimit(-1); // Scroll infinito
                // TextView only animates a marquee while it is selected or focused, so without
                // this a long title would stay still.
                titleView.setSelected(true);
            } else {
                // Line count by mode: mode 1 allows 3 lines, mode 2 allows 2, and mode 3 or any
                // other value falls back to 1.
                int maxLines = 1;
                if (set.mode == 1) {
                    maxLines = 3;
                } else if (set.mode == 2) {
                    maxLines = 2;
                }
                // Volta ao normal
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setSingleLine(false);
                titleView.setMaxLines(maxLines);
                titleView.setSelected(false);
            }
            if (set.adaptiveFilename) {
                if (set.mode == 1 && set.gridType == 0) {
                    String new_filename = KuroReaderApp.getInstance().thumbnailCache.buildTitle(item);
                    titleView.setText(new_filename);
                } else {
                    CharSequence new_filename = KuroReaderApp.getInstance().thumbnailCache.buildSpannableTitle(rootView.getContext(), item);
                    titleView.setText(new_filename);
                }
            } else {
                String filename = item.FILENAME;
                // Only the last dot counts: "Vol.01.cbz" becomes "Vol.01", a name with no dot is
                // kept whole, and ".cbz" becomes empty.
                int lastDot = filename.lastIndexOf('.');
                if (lastDot != -1) {
                    filename = filename.substring(0, lastDot);
                }
                titleView.setText(filename);
            }
        }
    }

    /**
     * Sets the given text unchanged, with no extension stripping or styling, under the same
     * visibility rule as bindTitle; wrapping and marquee stay as the last bindTitle left them.
     */
    public void bindTitleText(final String filenameText) {
        if (titleView == null) {
            return;
        }
        final MainBookListSettings set = options;

        titleView.setVisibility(set.isGridShowTitle() ? View.VISIBLE : View.GONE);
        if (set.isGridShowTitle()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(filenameText);
        }
    }

    /**
     * Styles the root only for mode 1 with gridType 1 and for mode 2; otherwise the root keeps its
     * current drawable and tint. Mode 1 picks the outline drawable from gridSolidBorder and the
     * tint from gridSolidBg, while mode 2 uses expandedSolidBorder and expandedSolidBg.
     */
    public void updateBackground() {
        final MainBookListSettings set = options;

        if (set.mode == 1 &&
                set.gridType == 1) {
            boolean useOutline;
            if (set.mode == 1) {
                useOutline = set.gridSolidBorder;
            } else if (set.mode == 2) {
                useOutline = set.expandedSolidBorder;
            } else {
                useOutline = true;
            }
            if (useOutline) {
                rootView.setBackgroundResource(R.drawable.rounded_outline_box);
            } else {
                rootView.setBackgroundResource(R.drawable.rounded_solid_box);
            }
            boolean useSolidBg = true;
            if (set.mode == 1) {
                useSolidBg = set.gridSolidBg;
            } else if (set.mode == 2) {
                useSolidBg = set.expandedSolidBg;
            }
            if (useSolidBg) {
                // The colour is resolved from the view's context theme on each call rather than
                // cached.
                final int statusBarColor = ReaderUtils.resolveThemeAttribute(rootView.getContext(), R.attr.statusBarColor);
                rootView.setBackgroundTintList(ColorStateList.valueOf(statusBarColor));
            } else {
                // Clearing the tint matters for recycled cells, which may still carry a tint from
                // an earlier bind.
                rootView.setBackgroundTintList(null);
            }
        }
        if (set.mode == 2) {
            boolean useOutline;
            if (set.mode == 1) {
                useOutline = set.gridSolidBorder;
            } else if (set.mode == 2) {
                useOutline = set.expandedSolidBorder;
            } else {
                useOutline = true;
            }
            if (useOutline) {
                rootView.setBackgroundResource(R.drawable.rounded_outline_box);
            } else {
                rootView.setBackgroundResource(R.drawable.rounded_solid_box);
            }
            boolean useSolidBg = true;
            if (set.mode == 1) {
                useSolidBg = set.gridSolidBg;
            } else if (set.mode == 2) {
                useSolidBg = set.expandedSolidBg;
            }
            if (useSolidBg) {
                final int statusBarColor = ReaderUtils.resolveThemeAttribute(rootView.getContext(), R.attr.statusBarColor);
                rootView.setBackgroundTintList(ColorStateList.valueOf(statusBarColor));
            } else {
                rootView.setBackgroundTintList(null);
            }
        }
    }

    /**
     * Zero hides the counter. count is passed twice, once to choose the plural form and once as
     * the format argument, so 5 picks the form for 5 and fills it with 5.
     */
    public void bindBookCount(int count) {
        if (bookCountView == null) return;

        if (count == 0) {
            bookCountView.setVisibility(View.GONE);
            return;
        }

        bookCountView.setVisibility(View.VISIBLE);
        String text = bookCountView.getResources().getQuantityString(R.plurals.book_count, count, count);
        bookCountView.setText(text);
    }

    /**
     * Mode 2 uses expandedShowAuthor and mode 3 uses simpleShowAuthor; mode 1 or any other value
     * has no flag and shows the author. A null or empty getCredits result hides the view even when
     * the flag is on.
     */
    public void bindAuthor(ComicBookData item) {
        if (authorView == null) return;

        final MainBookListSettings set = options;

        boolean showAuthor = true;
        if (set.mode == 2) {
            showAuthor = set.expandedShowAuthor;
        } else if (set.mode == 3) {
            showAuthor = set.simpleShowAuthor;
        }

        if (!showAuthor) {
            authorView.setVisibility(View.GONE);
            return;
        }

        String authorText = item.getCredits();
        if (authorText == null || authorText.isEmpty()) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(authorText);
        }
    }

    /**
     * Same mode rule as bindAuthor, using expandedShowFormat and simpleShowFormat; the text is
     * item.type as stored, and the view is hidden when it is null or empty.
     */
    public void bindExtension(ComicBookData item) {
        if (extensionView == null) return;

        final MainBookListSettings set = options;

        boolean showFormat = true;
        if (set.mode == 2) {
            showFormat = set.expandedShowFormat;
        } else if (set.mode == 3) {
            showFormat = set.simpleShowFormat;
        }

        if (!showFormat) {
            extensionView.setVisibility(View.GONE);
            return;
        }

        String formatText = item.type;
        if (formatText == null || formatText.isEmpty()) {
            extensionView.setVisibility(View.GONE);
        } else {
            extensionView.setVisibility(View.VISIBLE);
            extensionView.setText(formatText);
        }
    }

    /**
     * Starts from COMPILED_NAME and replaces it with the metadata series when that series is
     * non-blank after trimming: "  Saga " shows "Saga", while "   " keeps COMPILED_NAME. The flags
     * follow the same mode rule as bindAuthor.
     */
    public void bindSeries(ComicBookData item) {
        if (seriesView == null) return;

        final MainBookListSettings set = options;

        boolean showSeries = true;
        if (set.mode == 2) {
            showSeries = set.expandedShowSeries;
        } else if (set.mode == 3) {
            showSeries = set.simpleShowSeries;
        }

        if (!showSeries) {
            seriesView.setVisibility(View.GONE);
            return;
        }

        String seriesText = item.COMPILED_NAME;
        if (item.metadata != null) {
            if (item.metadata.getSeries() != null) {
                if (!item.metadata.getSeries().trim().isEmpty()) {
                    seriesText = item.metadata.getSeries().trim();
                }
            }
        }
        if (seriesText == null || seriesText.isEmpty()) {
            seriesView.setVisibility(View.GONE);
        } else {
            seriesView.setVisibility(View.VISIBLE);
            seriesView.setText(seriesText);
        }
    }

    /**
     * Needs both page views and shows or hides them together; savedPage 12 with numPages 40 gives
     * "12" and "/40".
     */
    public void bindPages(ComicBookData item) {
        if (totalPagesView == null || currentPageView == null) return;

        final MainBookListSettings set = options;

        boolean showProgressText = true;
        if (set.mode == 2) {
            showProgressText = set.expandedShowProgressText;
        } else if (set.mode == 3) {
            showProgressText = set.simpleShowProgressText;
        }

        if (!showProgressText) {
            currentPageView.setVisibility(View.GONE);
            totalPagesView.setVisibility(View.GONE);
            return;
        }

        currentPageView.setVisibility(View.VISIBLE);
        totalPagesView.setVisibility(View.VISIBLE);

        String pages = String.valueOf(item.savedPage);
        currentPageView.setText(pages);

        pages = new String("/") + String.valueOf(item.numPages);
        totalPagesView.setText(pages);
    }

    /**
     * Only mode 2 has a flag, expandedShowSynopsis; in other modes the synopsis shows whenever a
     * summary is present. A missing metadata object, a null summary or an empty summary each hide
     * the view.
     */
    public void bindSynopsis(ComicBookData item) {
        if (synopsisView == null) return;

        final MainBookListSettings set = options;

        boolean showSynopsis = true;
        if (set.mode == 2) {
            showSynopsis = set.expandedShowSynopsis;
        }

        if (!showSynopsis) {
            synopsisView.setVisibility(View.GONE);
            return;
        }

        if (item.metadata == null || item.metadata.getSummary() == null) {
            synopsisView.setVisibility(View.GONE);
            return;
        }

        String synText = item.metadata.getSummary();
        if (synText == null || synText.isEmpty()) {
            synopsisView.setVisibility(View.GONE);
        } else {
            synopsisView.setVisibility(View.VISIBLE);
            synopsisView.setText(synText);
        }
    }

    /**
     * Modes 1, 2 and 3 read gridShowBadge, expandedShowBadge and simpleShowBadge, and any other
     * mode shows the badge. setStatus is called only when the badge is visible, so a hidden badge
     * keeps whatever status it last showed.
     */
    public void bindReadingStatus(ComicBookData item) {
        if (readingStatusBadge == null) return;

        final MainBookListSettings set = options;

        // Controla visibilidade baseada em MainBookListSettings
        boolean showBadge = true;
        if (set.mode == 1) {
            showBadge = set.gridShowBadge;
        } else if (set.mode == 2) {
            showBadge = set.expandedShowBadge;
        } else if (set.mode == 3) {
            showBadge = set.simpleShowBadge;
        }

        if (showBadge) {
            readingStatusBadge.setVisibility(View.VISIBLE);
            readingStatusBadge.setStatus(item);
        } else {
            readingStatusBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the bar's visibility by mode from gridShowProgress, expandedShowProgress or
     * simpleShowProgress, and shows it for any other mode. When the bar is shown and the book has
     * a non-zero page count, a ReaderTask is started with this holder, the value 8 and the item.
     * With zero pages no task starts and nothing here changes the bar's value.
     */
    public void bindProgress(ComicBookData item) {
        if (progressBar == null) return;

        final MainBookListSettings set = options;

        // Controla visibilidade baseada em MainBookListSettings
        boolean showProgress = true;
        if (set.mode == 1) {
            showProgress = set.gridShowProgress;
        } else if (set.mode == 2) {
            showProgress = set.expandedShowProgress;
        } else if (set.mode == 3) {
            showProgress = set.simpleShowProgress;
        }

        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        if (!showProgress) return;

        if (item.numPages != 0) {
            final ReaderTask readerTask = new ReaderTask(ComicItemViewHolder2.this, 8, item);
            readerTask.start();
        }
    }

    /**
     * Touch feedback when the row is long-pressed, opened for a menu or picked in selection mode.
     */
    public void onItemLongClick() {
        rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Needs both check views. The overlay is visible only in check mode, showing the checked or
     * empty circle. When the root is a CheckableFrameLayout it is checked only if check mode and
     * selected are both true, so leaving check mode clears it even while selected stays true.
     */
    public void updateCheckState(boolean isInCheckMode, boolean selected) {
        if (checkableRootView == null || checkableImage == null) return;

        checkableRootView.setVisibility(isInCheckMode ? View.VISIBLE : View.GONE);
        if (isInCheckMode) {
            int res = selected ?
                    R.drawable.ic_checkbox_circle_checked :
                    R.drawable.ic_checkbox_circle;
            checkableImage.setImageResource(res);
        }
        if (rootView instanceof CheckableFrameLayout) {
            ((CheckableFrameLayout) rootView).setChecked(isInCheckMode && selected);
        }
    }
}
