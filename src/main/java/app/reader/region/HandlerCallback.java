package app.reader.region;

import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

/**
 * Handler callbacks of the region drawables. Kind 1 (TiledDrawable): message 0 arrives 50 ms after
 * the page was last drawn. It works out which part of the image the page view shows and at what
 * scale (stored in lastWidth/lastHeight = x/y and lastLeft/lastTop = width/height, in image
 * pixels, which the cover crop reads too), then requests the tiles of the level that scale needs
 * where they are visible, and releases the tiles of the other levels and those off screen. The
 * whole-image tile of the coarsest level always stays.
 */
public final class HandlerCallback implements Handler.Callback {
    public final int kind;
    public final Object owner;

    public HandlerCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (this.kind != 1 || msg.what != 0) return false;
        TiledDrawable drawable = (TiledDrawable) this.owner;
        TileEntry[][] tiles = drawable.tiles;
        Drawable.Callback host = drawable.getCallback();
        if (drawable.destroyed || tiles == null || drawable.source == null || !(host instanceof PinchImageView)) return true;
        PinchImageView view = (PinchImageView) host;
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        RectF shown = view.getDisplayRect(null);
        if (shown.isEmpty() || imageWidth <= 0 || imageHeight <= 0) return true;
        float scale = shown.width() / imageWidth;
        // The visible part of the image, in image pixels.
        int left = Math.max(0, (int) (-shown.left / scale));
        int top = Math.max(0, (int) (-shown.top / scale));
        int right = Math.min(imageWidth, (int) Math.ceil((view.getWidth() - shown.left) / scale));
        int bottom = Math.min(imageHeight, (int) Math.ceil((view.getHeight() - shown.top) / scale));
        drawable.lastWidth = left;
        drawable.lastHeight = top;
        drawable.lastLeft = right - left;
        drawable.lastTop = bottom - top;
        Rect visible = new Rect(left, top, right, bottom);
        // Level i is decoded at sample size 2^i: the level needed is the largest sample size that
        // still gives at least one decoded pixel per screen pixel.
        int sample = 1;
        while (sample * 2 <= 1f / scale) sample *= 2;
        int level = Math.min(TiledDrawable.log2(sample), tiles.length - 1);
        for (int index = 0; index < tiles.length - 1; index++) {
            TileEntry[] row = tiles[index];
            for (int i = 0; i < row.length; i++) {
                TileEntry entry = row[i];
                boolean wanted = index == level && Rect.intersects(entry.region, visible);
                if (wanted && entry.state == 0) {
                    entry.state = 1;
                    drawable.source.requestTile(i, entry.sampleSize, entry.region);
                } else if (!wanted && entry.state != 0) {
                    entry.state = 0;
                    entry.bitmap = null;
                    drawable.source.releaseTile(i, entry.sampleSize);
                }
            }
        }
        return true;
    }
}
