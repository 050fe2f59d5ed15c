/*
 * Picks one of four item layouts from the list settings, caches that layout's views once, and
 * fills them from a ComicBookData on each bind. inflateItemView chooses the layout by mode and
 * grid type, and the constructor then looks up views with findViewById. Any view absent from the
 * chosen layout stays null, which is why most binders check for null first. Each bind method reads
 * the shared BookListSettings to decide visibility and format, and applyBackground styles the root
 * for the classic grid and the expanded list. animateProgress hands the bar to a background
 * ViewRefreshThread instead of setting the value itself.
 */
package app.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.widget.CheckableFrameLayout;

import app.reader.ReaderSettings;
import app.reader.ReaderUtils;
import app.settings.BookListSettings;
import app.adapter.ViewRefreshThread;
import app.tasks.BaseViewHolder;
import app.util.ErrorMapper;

/**
 * ViewHolder que centraliza os findViewById do layout de livro/comic item.
 *
 * Layouts suportados:
 * - comic_item_grid_flex.xml (grid flexível)
 * - comic_item_grid.xml (grid clássico)
 * - comic_item_list_full.xml (lista expandida)
 * - comic_item_list_simple.xml (lista simples)
 */
public final class ComicItemViewHolder extends BaseViewHolder {

    /**
     * Cached once from the inflated layout; a field whose id is missing from the chosen layout
     * stays null for the holder's whole life.
     */
    public final  View              rootView;
    public final  ImageView         coverImage;
    public final  TextView          titleView;
    public final  TextView          authorView;
    public final  TextView          seriesView;
    public final  TextView          synopsisView;
    public final  ProgressBar       progressBar;
    public final  BadgeProgressView readingStatusBadge;
    public final  View              checkableRoot;
    public final  ImageView         checkableImage;
    public final  TextView          extensionView;    // comic_extension
    public final  TextView          currentPageView;  // comic_current_page (formato pontinhos)
    public final  TextView          totalPagesView;   // comic_total_pages (formato pontinhos)
    public final  TextView          hdBadge;

    /**
     * Mutable, unlike the view references, so other code can attach and replace the thumbnail
     * request tied to this holder.
     */
    public       PoolThumbnailRequest thumbnailRequest;

    /**
     * Read by every bind method and kept by reference, so later changes to this settings object
     * take effect on the next bind.
     */
    public final BookListSettings displayOptions;
    /**
     * Compared against 2 in bindTitle to choose between assembling the title here and delegating
     * to the ReaderSettings title builders.
     */
    public final int viewType;

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Infla o layout correto baseado nas configurações do usuário.
     * Modo 1: grade (tipo 0 flexível, 1 clássica); 2: lista expandida; 3: lista simples.
     *
     * @param parent      ViewGroup pai
     * @param settings    Configurações de aparência
     * @return View inflada
     */
    public static View inflateItemView(ViewGroup parent, BookListSettings settings) {
        // Mode 1 splits on gridType 0 or 1; any other gridType, and any mode besides 1, 2 or 3,
        // falls back to the flexible grid, so an unexpected setting still yields a layout. For
        // example, mode 1 with gridType 1 gives the classic grid.
        int layoutId;

        if (settings.mode == 1) {
            if (settings.gridType == 0) {
                layoutId = R.layout.comic_item_grid_flex;
            } else if (settings.gridType == 1) {
                layoutId = R.layout.comic_item_grid;
            } else {
                layoutId = R.layout.comic_item_grid_flex; // fallback
            }
        } else if (settings.mode == 2) {
            layoutId = R.layout.comic_item_list_full;
        } else if (settings.mode == 3) {
            layoutId = R.layout.comic_item_list_simple;
        } else {
            // Fallback seguro
            layoutId = R.layout.comic_item_grid_flex;
        }

        return ErrorMapper.inflate(parent, layoutId, parent, false);
    }

    // ─────────────────────────────────────────────────────────────────────────

    public ComicItemViewHolder(View view, BookListSettings settings, int viewType) {
        super(view);
        rootView = view;
        this.viewType = viewType;
        // Clips child views to the root's outline, so covers follow the rounded background
        // drawables that applyBackground sets.
        rootView.setClipToOutline(true);
        // Set in code so every layout variant reacts to focus and clicks, whatever its XML
        // declares.
        view.setFocusable(true);
        view.setClickable(true);

        this.displayOptions = settings;

        // principais
        coverImage  = view.findViewById(R.id.comic_cover);
        titleView   = view.findViewById(R.id.comic_title);
        authorView  = view.findViewById(R.id.comic_author);
        seriesView  = view.findViewById(R.id.comic_series);
        synopsisView = view.findViewById(R.id.comic_synopsis);
        TextView numberView = view.findViewById(R.id.comic_number);

        // progresso/badges
        progressBar        = view.findViewById(R.id.comic_progress_bar);
        readingStatusBadge = view.findViewById(R.id.reading_status_badge);
        checkableRoot      = view.findViewById(R.id.checkableRootView);
        checkableImage     = view.findViewById(R.id.checkable_img);

        // texto de progresso (formato pontinhos)
        extensionView      = view.findViewById(R.id.comic_extension);
        currentPageView    = view.findViewById(R.id.comic_current_page);
        totalPagesView     = view.findViewById(R.id.comic_total_pages);
        hdBadge            = view.findViewById(R.id.hd_badge);
    }

    public void bindTitle(ComicBookData book) {
        // Some layouts have no title view, and then nothing is bound.
        if (titleView == null) return;

        // em grade, o título só aparece se configurado para isso
        titleView.setVisibility(
                displayOptions.mode == 1 && !displayOptions.gridShowTitle
                        ? View.GONE
                        : View.VISIBLE
        );

        // se estiver configurado para não mostrar, desiste.
        if (!(displayOptions.mode == 1 && displayOptions.gridShowTitle
                || displayOptions.mode != 1)) {
            // Reached only when the title is hidden in grid mode; this condition is the negation
            // of the visibility rule above, so a hidden view keeps whatever text it already had.
            return;
        }

        // rolagem
        if (displayOptions.scrollLongTitle) {
            // A marquee needs a single line, and it scrolls only while the view is selected, hence
            // setSelected(true); a repeat limit of -1 scrolls without end.
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSelected(true);
        } else {

            // política de 'elipses' para títulos longos:
            // 3 linhas em grade, 2 na lista expandida e 1 nos demais modos.
            int maxLines = 1;
            if (displayOptions.mode == 1) {
                maxLines = 3;
            } else if (displayOptions.mode == 2) {
                maxLines = 2;
            }
            // setSingleLine(false) before setMaxLines undoes the single-line mode that an earlier
            // marquee bind may have left on this reused view.
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine(false);
            titleView.setMaxLines(maxLines);
            titleView.setSelected(false);
        }

        // título adaptável: montado a partir dos metadados ou de volume/capítulo.
        if (displayOptions.adaptiveFilename) {
            // The flexible grid gets plain text; every other mode falls through to the coloured
            // spannable version further down.
            if (displayOptions.mode == 1 && displayOptions.gridType == 0) {
                // grade flexível: texto simples
                if (viewType != 0 && viewType == 2) {
                    // Parts are appended in order: volume, "#" plus number, count, then " - " and
                    // the issue title, each separated only when something precedes it. For volume
                    // 2, number "5", count 10 and title "Origins", the result is formatVolume("2")
                    // + " #5 " + formatNumber(10) + " - Origins".
                    final ReaderSettings thumb = KuroReaderApp.getInstance().thumbnailCache;
                    StringBuilder title = new StringBuilder();
                    // Metadata is used only when present and the shared settings are active;
                    // otherwise the VOLUME and CHAPTER fields below are used.
                    if (book.metadata != null && thumb.active) {
                        int volume = book.metadata.getVolume();
                        String number = book.metadata.getNumber();
                        // A volume of -1 means none; volume 0 is still shown.
                        if (volume > -1) {
                            if (title.length() != 0) {
                                title.append(" ");
                            }
                            title.append(thumb.formatVolume(String.valueOf(volume)));
                        }
                        // Skips the number when it equals the volume text, so volume 3 with number
                        // "3" shows once rather than as volume 3 #3.
                        if (number != null && !number.isEmpty() && !Integer.toString(volume).equals(number)) {
                            if (title.length() != 0) {
                                title.append(" ");
                            }
                            title.append("#");
                            title.append(number);
                        }
                        int count = book.metadata.getCount();
                        // Both -1 and 0 mean there is no count to show.
                        if (count != -1 && count != 0) {
                            if (title.length() != 0) {
                                title.append(" ");
                            }
                            title.append(thumb.formatNumber(count));
                        }
                        String issueTitle = book.metadata.getTitle();
                        if (issueTitle != null && !issueTitle.isEmpty()) {
                            if (title.length() != 0) {
                                title.append(" - ");
                            }
                            title.append(issueTitle);
                        }
                        // An empty result, such as metadata with no volume, number, count or
                        // title, drops through to the VOLUME and CHAPTER fields instead of showing
                        // a blank title.
                        if (title.length() != 0) {
                            titleView.setText(title.toString());
                            return;
                        }
                    }
                    // Each part is prefixed with a space, so this text begins with one whenever
                    // VOLUME or CHAPTER is set.
                    String volume = book.VOLUME;
                    if (volume != null && !volume.isEmpty()) {
                        title.append(' ');
                        title.append(thumb.formatVolume(book.VOLUME));
                    }
                    String chapter = book.CHAPTER;
                    if (chapter != null && !chapter.isEmpty()) {
                        title.append(' ');
                        title.append(thumb.formatChapter(book.CHAPTER));
                    }
                    // The compiled name is the last resort, used only when neither volume nor
                    // chapter produced text; if it is null as well, the title is set to an empty
                    // string.
                    if (title.length() == 0) {
                        String compiledName = book.COMPILED_NAME;
                        if (compiledName != null) {
                            title.append(compiledName);
                        }
                    }
                    titleView.setText(title.toString());
                    return;
                }
                // View types other than 2 hand the whole title to the shared settings' buildTitle.
                final ReaderSettings thumb = KuroReaderApp.getInstance().thumbnailCache;
                titleView.setText(thumb.buildTitle(book));
                return;
            }

            // demais modos: texto com cores
            if (viewType != 0 && viewType == 2) {
                // Builds the same parts as the grid branch, but styled: volume, number and count
                // take colorControlNormal (span1), and the issue title takes that colour passed
                // through withAlpha with 180 (span2).
                final ReaderSettings thumb = KuroReaderApp.getInstance().thumbnailCache;
                Context context = rootView.getContext();
                SpannableStringBuilder snb = new SpannableStringBuilder();
                ForegroundColorSpan span1 = new ForegroundColorSpan(
                        ReaderUtils.resolveThemeAttribute(context, R.attr.colorControlNormal));
                ForegroundColorSpan span2 = new ForegroundColorSpan(
                        ReaderUtils.withAlpha(ReaderUtils.resolveThemeAttribute(context, R.attr.colorControlNormal), 180));
                if (book.metadata != null && thumb.active) {
                    StringBuilder part = new StringBuilder();
                    int volume = book.metadata.getVolume();
                    String number = book.metadata.getNumber();
                    if (volume > -1) {
                        if (part.length() != 0) {
                            part.append(" ");
                        }
                        part.append(thumb.formatVolume(String.valueOf(volume)));
                    }
                    if (number != null && !number.isEmpty() && !Integer.toString(volume).equals(number)) {
                        if (part.length() != 0) {
                            part.append(" ");
                        }
                        part.append("#");
                        part.append(number);
                    }
                    int count = book.metadata.getCount();
                    if (count != -1 && count != 0) {
                        if (part.length() != 0) {
                            part.append(" ");
                        }
                        part.append(thumb.formatNumber(count));
                    }
                    if (part.length() != 0) {
                        SpannableString string = new SpannableString(part.toString());
                        string.setSpan(span1, 0, string.length(), 0);
                        snb.append(string);
                    }
                    String issueTitle = book.metadata.getTitle();
                    if (issueTitle != null && !issueTitle.isEmpty()) {
                        // part is cleared and reused for the issue title; the " - " separator is
                        // added only when the numeric part had text, so a title on its own gets no
                        // leading dash.
                        if (part.length() != 0) {
                            part.setLength(0);
                            part.append(" - ");
                        } else {
                            part.setLength(0);
                        }
                        part.append(issueTitle);
                        SpannableString string = new SpannableString(part.toString());
                        string.setSpan(span2, 0, string.length(), 0);
                        snb.append(string);
                    }
                    // Returns only when the metadata produced text; otherwise the VOLUME and
                    // CHAPTER fields below are used.
                    if (snb.length() != 0) {
                        titleView.setText(snb);
                        return;
                    }
                }
                if (book.COMPILED_NAME == null) {
                    snb = null;
                } else {
                    // Volume and chapter text is coloured with span1; the uncoloured compiled name
                    // is used only when both are empty.
                    StringBuilder part = new StringBuilder();
                    String volume = book.VOLUME;
                    if (volume != null && !volume.isEmpty()) {
                        part.append(' ');
                        part.append(thumb.formatVolume(book.VOLUME));
                    }
                    String chapter = book.CHAPTER;
                    if (chapter != null && !chapter.isEmpty()) {
                        part.append(' ');
                        part.append(thumb.formatChapter(book.CHAPTER));
                    }
                    if (part.length() != 0) {
                        SpannableString string = new SpannableString(part.toString());
                        string.setSpan(span1, 0, string.length(), 0);
                        snb.append(string);
                    }
                    if (snb.length() == 0) {
                        snb.append(book.COMPILED_NAME);
                    }
                }
                titleView.setText(snb);
                return;
            }
            // View types other than 2 get a styled title built by the shared settings with this
            // item's context.
            final ReaderSettings thumb = KuroReaderApp.getInstance().thumbnailCache;
            titleView.setText(thumb.buildSpannableTitle(rootView.getContext(), book));
            return;
        }

        // não adaptável: nome do arquivo sem extensão.
        String path = book.FILENAME;
        int lastDot = path.lastIndexOf('.');
        if (lastDot != -1) {
            path = path.substring(0, lastDot);
        }
        titleView.setText(path);
    }

    public void bindAuthor(ComicBookData book) {
        if (authorView != null) {
            // Only the expanded list (2) and the simple list (3) have their own author switch;
            // grid modes always show a non-empty author.
            boolean shouldShow = true;
            if (displayOptions.mode == 2) {
                shouldShow = displayOptions.expandedShowAuthor;
            } else if (displayOptions.mode == 3) {
                shouldShow = displayOptions.simpleShowAuthor;
            }
            if (shouldShow) {
                String author = book.getCredits();
                // A null or empty credits string hides the view instead of leaving a blank line.
                if (author != null && !author.isEmpty()) {
                    authorView.setVisibility(View.VISIBLE);
                    authorView.setText(author);
                } else {
                    authorView.setVisibility(View.GONE);
                }
            } else {
                authorView.setVisibility(View.GONE);
            }
        }
    }

    public void bindSeries(ComicBookData book) {
        if (seriesView != null) {
            boolean shouldShow = true;
            if (displayOptions.mode == 2) {
                shouldShow = displayOptions.expandedShowSeries;
            } else if (displayOptions.mode == 3) {
                shouldShow = displayOptions.simpleShowSeries;
            }
            if (shouldShow) {
                String series = book.COMPILED_NAME;
                // A trimmed metadata series takes priority when it has non-blank text; a missing
                // or whitespace-only series falls back to the compiled name.
                if (book.metadata != null && book.metadata.getSeries() != null && !book.metadata.getSeries().trim().isEmpty()) {
                    series = book.metadata.getSeries().trim();
                }

                if (series != null && !series.isEmpty()) {
                    seriesView.setVisibility(View.VISIBLE);
                    seriesView.setText(series);
                } else {
                    seriesView.setVisibility(View.GONE);
                }
            } else {
                seriesView.setVisibility(View.GONE);
            }
        }
    }

    public void bindExtension(ComicBookData book) {
        if (extensionView != null) {
            // Same per-mode switch as author and series, using the expanded and simple format
            // flags.
            boolean shouldShow = true;
            if (displayOptions.mode == 2) {
                shouldShow = displayOptions.expandedShowFormat;
            } else if (displayOptions.mode == 3) {
                shouldShow = displayOptions.simpleShowFormat;
            }
            if (shouldShow) {
                // The item's type string is shown exactly as stored.
                String extension = book.type;
                if (extension != null && !extension.isEmpty()) {
                    extensionView.setVisibility(View.VISIBLE);
                    extensionView.setText(extension);
                } else {
                    extensionView.setVisibility(View.GONE);
                }
            } else {
                extensionView.setVisibility(View.GONE);
            }
        }
    }

    public void bindSynopsis(ComicBookData book) {
        if (synopsisView != null) {
            // Only the expanded list has a synopsis switch; any other layout that contains this
            // view shows it whenever the summary is non-empty.
            boolean shouldShow = true;
            if (displayOptions.mode == 2) {
                shouldShow = displayOptions.expandedShowSynopsis;
            }
            if (shouldShow) {
                String synopsis = null;
                if (book.metadata != null && book.metadata.getSummary() != null) {
                    synopsis = book.metadata.getSummary();
                }
                if (synopsis != null && !synopsis.isEmpty()) {
                    synopsisView.setVisibility(View.VISIBLE);
                    synopsisView.setText(synopsis);
                } else {
                    synopsisView.setVisibility(View.GONE);
                }
            } else {
                synopsisView.setVisibility(View.GONE);
            }
        }
    }

    public void bindReadingStatus(ComicBookData book) {
        if (readingStatusBadge != null) {
            // Visibility depends only on showBadge; the badge's contents are left to its
            // setStatus.
            if (displayOptions.showBadge()) {
                readingStatusBadge.setVisibility(View.VISIBLE);
                readingStatusBadge.setStatus(book);
            } else {
                readingStatusBadge.setVisibility(View.GONE);
            }
        }
    }

    public void bindProgress(ComicBookData book) {
        if (progressBar != null) {
            progressBar.setVisibility(displayOptions.showProgress() ? View.VISIBLE : View.GONE);
            // Percent by integer division: savedPage 15 of numPages 40 gives 1500 / 40 = 37. The
            // zero check avoids dividing by zero; the bar is then reset to 0.
            if (displayOptions.showProgress() && book.numPages != 0) {
                progressBar.setProgress(book.savedPage * 100 / book.numPages);
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    public void animateProgress(ComicBookData book) {
        if (progressBar != null) {
            // Same visibility and zero-page rules as bindProgress; a hidden bar or a zero-page
            // book is reset to 0 at once, and no thread is started.
            progressBar.setVisibility(displayOptions.showProgress() ? View.VISIBLE : View.GONE);
            if (!displayOptions.showProgress() || book.numPages == 0) {
                progressBar.setProgress(0);
                return;
            }

            // Every call starts a new ViewRefreshThread, passing this holder, the book and the
            // value 2; the progress value itself is left to that thread.
            ViewRefreshThread thread = new ViewRefreshThread(this, book, 2);
            thread.start();
        }
    }

    public void bindCheckable(boolean checkMode, boolean isSelected) {
        // The checkbox overlay appears only in check mode, and its icon is updated only then,
        // because it is hidden otherwise.
        checkableRoot.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        if (checkMode) {
            int imgRes = isSelected ? R.drawable.ic_checkbox_circle_checked : R.drawable.ic_checkbox_circle;
            checkableImage.setImageResource(imgRes);
        }
        // A root that supports a checked state is checked only for a selected item in check mode,
        // so leaving check mode also clears it.
        if (rootView instanceof CheckableFrameLayout) {
            ((CheckableFrameLayout) rootView).setChecked(checkMode && isSelected);
        }
    }

    /**
     * Bind do texto de progresso em formato pontinhos (current_page/total_pages).
     */
    public void bindPageCount(ComicBookData book) {
        // Both page views must exist, so a layout with only one of them shows neither. For
        // savedPage 15 of numPages 40, the views show "15" and "/40", with the slash carried by
        // the total.
        if (totalPagesView != null && currentPageView != null) {
            if (displayOptions.showProgressText()) {
                currentPageView.setVisibility(View.VISIBLE);
                totalPagesView.setVisibility(View.VISIBLE);
                currentPageView.setText(String.valueOf(book.savedPage));
                totalPagesView.setText("/" + book.numPages);
            } else {
                currentPageView.setVisibility(View.GONE);
                totalPagesView.setVisibility(View.GONE);
            }
        }
    }

    public void applyBackground() {
        // Classic grid only; the flexible grid and the simple list keep the background from their
        // own layout.
        if (displayOptions.mode == 1 && displayOptions.gridType == 1) {
            // solidBorder picks the outline drawable; otherwise the filled drawable is used.
            if (displayOptions.solidBorder()) {
                rootView.setBackgroundResource(R.drawable.rounded_outline_box);
            } else {
                rootView.setBackgroundResource(R.drawable.rounded_solid_box);
            }
            // A solid background tints the drawable with the theme's statusBarColor; otherwise the
            // tint is set to null, so no tint is applied.
            if (displayOptions.solidBg()) {
                rootView.setBackgroundTintList(ColorStateList.valueOf(
                        ReaderUtils.resolveThemeAttribute(rootView.getContext(), R.attr.statusBarColor)));
            } else {
                rootView.setBackgroundTintList(null);
            }
        }

        // The expanded list repeats the classic grid's background styling exactly.
        if (displayOptions.mode == 2) {
            if (displayOptions.solidBorder()) {
                rootView.setBackgroundResource(R.drawable.rounded_outline_box);
            } else {
                rootView.setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if (displayOptions.solidBg()) {
                rootView.setBackgroundTintList(ColorStateList.valueOf(
                        ReaderUtils.resolveThemeAttribute(rootView.getContext(), R.attr.statusBarColor)));
            } else {
                rootView.setBackgroundTintList(null);
            }
        }
    }
}
