package app.cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded pages of the webtoon strip (InfiniteScrollView.bitmapCache, a TaggedDispatcher of kind
 * 8 holding this as its target), by page index. It keeps the pages used last: once more than
 * MAX_PAGES are held, the least recently used one is dropped and its bitmap recycled.
 */
public final class Store extends LinkedHashMap<Integer, Bitmap> {
    public static final int MAX_PAGES = 6;

    public Store() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
        if (size() <= MAX_PAGES) return false;
        Bitmap bitmap = eldest.getValue();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;
    }
}
