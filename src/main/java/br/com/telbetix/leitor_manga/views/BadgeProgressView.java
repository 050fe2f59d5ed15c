/*
 * View whose background is a ReadStatusBadge drawable showing a comic's read status and, for
 * status 2, a percentage read. setStatus gets the status from ConnectionFactory and computes the
 * percent from the saved and total pages. It passes both to updateBadge, which updates the
 * drawable and resizes the layout params to the drawable's own width and height.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.util.ConnectionFactory;

import app.ui2.ReadStatusBadge;
import app.ui2.ShapeOutlineProvider;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

public class BadgeProgressView extends View {
    public ComicBookData comicBook;
    public int progressPercent = 0;

    public BadgeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        setOutlineProvider(new ShapeOutlineProvider(0));
        // In the layout editor a sample badge (status 4, no percent) is applied so the preview has
        // a size.
        if (isInEditMode()) {
            getBadgeDrawable().setStatusAndPercent(4, -1);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = getBadgeDrawable().width;
                params.height = getBadgeDrawable().height;
                setLayoutParams(params);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // Measurement uses the badge's dimensions; if getting the drawable throws, the incoming
        // specs are kept.
        try {
            width = getBadgeDrawable().width;
            height = getBadgeDrawable().height;
        } catch (Exception ignored) {
        }
        super.onMeasure(width, height);
    }

    public void setStatus(ComicBookData comicBook) {
        this.comicBook = comicBook;
        if (comicBook == null) {
            return;
        }
        int status = ConnectionFactory.getStatus(comicBook);
        if (status == 2) {
            // Integer percent with a guard for zero pages; for example, savedPage 7 of 20 pages
            // gives 700 / 20 = 35.
            progressPercent = this.comicBook.numPages == 0 ? 0 : (this.comicBook.savedPage * 100) / this.comicBook.numPages;
        } else {
            progressPercent = -1;
        }
        updateBadge(status, progressPercent);
    }

    /**
     * Reuses the background when it is already a badge and otherwise installs a new one, so
     * repeated calls share one drawable.
     */
    private ReadStatusBadge getBadgeDrawable() {
        Drawable background = getBackground();
        ReadStatusBadge badge = background instanceof ReadStatusBadge ? (ReadStatusBadge) background : null;
        if (badge != null) {
            return badge;
        }
        ReadStatusBadge newBadge = new ReadStatusBadge(getContext());
        setBackground(newBadge);
        return newBadge;
    }

    public final void updateBadge(int status, int percent) {
        // Status 0 leaves both the badge and the size unchanged.
        if (status == 0) {
            return;
        }
        getBadgeDrawable().setStatusAndPercent(status, percent);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = getBadgeDrawable().width;
            params.height = getBadgeDrawable().height;
            setLayoutParams(params);
        }
    }
}
