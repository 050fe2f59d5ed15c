/*
 * Binds one category tile in a library list. It chooses a layout from the category's display mode,
 * finds the tile's views, and each update method shows or hides its view according to the category
 * settings. Modes 1, 2 and 3 pick the grid, expanded and list layouts, and any other mode falls
 * back to grid. Empty and non-empty categories inflate through separate methods. A view missing
 * from the chosen layout comes back null, so every update method returns early when its view is
 * null. The covers and their thumbnail request fields are not set by this class.
 */
package app.ui.holder;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.CircularProgressView;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import java.util.ArrayList;
import java.util.Iterator;

import app.tasks.BaseViewHolder;
import app.settings.CategoryListSettings;
import app.reader.ReaderUtils;
import app.util.ErrorMapper;
import app.util.ConnectionFactory;

public final class CategoryViewHolder extends BaseViewHolder {
    public final TextView bookCountView;
    public final TextView titleView;
    public final ImageView iconView;
    public final CoverImageView firstCover;
    public final LinearLayout emptyView;
    public final CoverImageView secondCover;
    public final CoverImageView thirdCover;
    public final CircularProgressView progressBar;
    public PoolThumbnailRequest firstCoverRequest;
    public PoolThumbnailRequest secondCoverRequest;
    public PoolThumbnailRequest thirdCoverRequest;
    public final CategoryListSettings category;
    public final View itemView;

    /**
     * Outline clipping makes the child views follow the rounded background shape; the whole tile
     * is made focusable as one unit.
     */
    public CategoryViewHolder(View view, CategoryListSettings categoryListSettings) {
        super(view);
        this.itemView = view;
        view.setClipToOutline(true);
        view.setFocusable(true);
        this.category = categoryListSettings;
        this.iconView = (ImageView) view.findViewById(R.id.simple_icon);
        this.titleView = (TextView) view.findViewById(R.id.category_title);
        this.bookCountView = (TextView) view.findViewById(R.id.category_book_count);
        this.firstCover = (CoverImageView) view.findViewById(R.id.comic_cover);
        this.secondCover = (CoverImageView) view.findViewById(R.id.comic_cover2);
        this.thirdCover = (CoverImageView) view.findViewById(R.id.comic_cover3);
        this.emptyView = (LinearLayout) view.findViewById(R.id.collection_no_books);
        this.progressBar = (CircularProgressView) view.findViewById(R.id.overall_progress_bar);
    }

    /**
     * Same mode mapping as inflateCategory except for the grid and expanded layouts; mode 3 uses
     * the same list layout in both methods.
     */
    public static View inflateCategoryNonEmpty(ViewGroup viewGroup, CategoryListSettings categoryListSettings) {
        int i = categoryListSettings.mode;
        if (i == 1) {
            return ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_grid_nonempty, viewGroup, false);
        }
        if (i == 2) {
            return ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_expanded_noempty, viewGroup, false);
        }
        return i == 3 ? ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_list, viewGroup, false) : ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_grid_nonempty, viewGroup, false);
    }

    public static View inflateCategory(ViewGroup viewGroup, CategoryListSettings categoryListSettings) {
        int i = categoryListSettings.mode;
        if (i == 1) {
            return ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_grid, viewGroup, false);
        }
        if (i == 2) {
            return ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_expanded, viewGroup, false);
        }
        return i == 3 ? ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_list, viewGroup, false) : ErrorMapper.inflate(viewGroup, R.layout.comic_item_categories_grid, viewGroup, false);
    }

    public final void applyBackground() {
        CategoryListSettings categoryListSettings = this.category;
        int i = categoryListSettings.mode;
        View view = this.itemView;
        // Only modes 1 and 2 get a background here, and both use identical logic; any other mode
        // keeps the background from its layout.
        if (i == 1) {
            // solidBorder selects the outline drawable and otherwise the solid box is used, as the
            // code stands.
            if (categoryListSettings.solidBorder()) {
                view.setBackgroundResource(R.drawable.rounded_outline_box);
            } else {
                view.setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if (categoryListSettings.solidBg()) {
                // A solid background is tinted with the theme's statusBarColor; otherwise the tint
                // is cleared so the drawable's own color shows, which also resets a recycled view.
                view.setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(view.getContext(), R.attr.statusBarColor)));
            } else {
                view.setBackgroundTintList(null);
            }
        }
        if (categoryListSettings.mode == 2) {
            if (categoryListSettings.solidBorder()) {
                view.setBackgroundResource(R.drawable.rounded_outline_box);
            } else {
                view.setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if (categoryListSettings.solidBg()) {
                view.setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(view.getContext(), R.attr.statusBarColor)));
            } else {
                view.setBackgroundTintList(null);
            }
        }
    }

    /**
     * The values 0 and 8 are View.VISIBLE and View.GONE. Modes other than 1, 2 and 3 only set
     * visibility and leave the text untouched.
     */
    public final void updateBookCount(int i) {
        TextView textView = this.bookCountView;
        if (textView == null) {
            return;
        }
        CategoryListSettings categoryListSettings = this.category;
        textView.setVisibility(categoryListSettings.showCount() ? 0 : 8);
        if (categoryListSettings.showCount()) {
            int displayMode = categoryListSettings.mode;
            if (displayMode == 1) {
                // In grid mode a zero count is hidden rather than shown as zero books.
                if (i == 0) {
                    textView.setVisibility(View.GONE);
                    return;
                } else {
                    textView.setText(textView.getResources().getQuantityString(R.plurals.book_count, i, Integer.valueOf(i)));
                    return;
                }
            }
            if (displayMode == 3) {
                textView.setText(textView.getResources().getQuantityString(R.plurals.book_count, i, Integer.valueOf(i)));
                return;
            }
            if (displayMode == 2) {
                // In expanded mode only the books beyond the three covers are counted, e.g. 5
                // books gives quantity 2 labelled with 2 and "+"; three or fewer hides the text.
                if (i > 3) {
                    textView.setText(textView.getResources().getQuantityString(R.plurals.book_count, i - 3, ConnectionFactory.concat(i - 3, "+")));
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The icon's visibility follows showName, not a setting of its own.
     */
    public final void updateIcon(int i) {
        ImageView imageView = this.iconView;
        if (imageView == null) {
            return;
        }
        CategoryListSettings categoryListSettings = this.category;
        imageView.setVisibility(categoryListSettings.showName() ? 0 : 8);
        if (categoryListSettings.showName()) {
            imageView.setImageResource(i);
        }
    }

    public final void updateProgress(ArrayList arrayList) {
        CircularProgressView circularProgressView = this.progressBar;
        if (circularProgressView == null) {
            return;
        }
        CategoryListSettings categoryListSettings = this.category;
        // Hidden when progress is turned off or the category has no books, so the loop below
        // always has at least one book.
        circularProgressView.setVisibility(categoryListSettings.showProgress() && !arrayList.isEmpty() ? 0 : 8);
        if (categoryListSettings.showProgress() && !arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            float f = 0.0f;
            float savedPages = 0.0f;
            // Progress is total saved pages over total pages, e.g. books of 10 and 20 pages saved
            // at 5 and 10 give 15 / 30 = 0.5.
            while (it.hasNext()) {
                ComicBookData comicBookData = (ComicBookData) it.next();
                f += comicBookData.numPages;
                savedPages += comicBookData.savedPage;
            }
            // A zero page total would divide by zero, so progress is set to 0 instead.
            if (f != 0.0f) {
                circularProgressView.setProgressFraction(savedPages / f);
            } else {
                circularProgressView.setProgress(0);
            }
        }
    }

    public final void updateTitle(String title) {
        TextView textView = this.titleView;
        if (textView == null) {
            return;
        }
        CategoryListSettings categoryListSettings = this.category;
        textView.setVisibility(categoryListSettings.showName() ? 0 : 8);
        if (categoryListSettings.showName()) {
            // A marquee only scrolls while the view is selected; a repeat limit of -1 makes it
            // scroll forever.
            if (categoryListSettings.scrollLongTitle) {
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setMaxLines(1);
                textView.setSingleLine(true);
                textView.setMarqueeRepeatLimit(-1);
                textView.setSelected(true);
            } else {
                // Clearing selection stops any marquee left running on a recycled view, and the
                // title is cut with an ellipsis at the end.
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine(true);
                textView.setMaxLines(1);
                textView.setSelected(false);
            }
            textView.setText(title);
        }
    }
}
