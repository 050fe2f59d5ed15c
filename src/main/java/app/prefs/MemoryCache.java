package app.prefs;

import android.view.View;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.YearAdapter;
import app.bitmap.ArrayKey;
import app.pool.ObjectPool;
import app.reader.TapListener;
import app.ui.holder.CategoryViewHolder;
import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * Two roles under one name, picked by the constructor:
 * the thumbnail loader's array pool (ThumbnailLoader builds it with its byte-array budget; the
 * caller takes a key from keyPool and calls getForKey while holding this object's lock), and the
 * tap listener of a year row of YearAdapter.
 */
public final class MemoryCache implements TapListener {
    // Array pool: budget in bytes, pooled sizes per array class and the reusable lookup keys.
    public int maxSize;
    public final HashMap sortedSizes = new HashMap();
    public final ObjectPool keyPool = new ObjectPool(20);

    // Year row.
    public YearAdapter adapter;
    public String year;
    public ArrayList comics;
    public CategoryViewHolder holder;

    public MemoryCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public MemoryCache(YearAdapter adapter, String year, ArrayList comics, CategoryViewHolder holder) {
        this.adapter = adapter;
        this.year = year;
        this.comics = comics;
        this.holder = holder;
    }

    /**
     * Returns an array of the key's class and size; the key goes back to its pool. No array is
     * ever given back to this pool, so each request gets a new array.
     */
    public Object getForKey(ArrayKey key) {
        Object array = Array.newInstance(key.arrayClass.getComponentType(), key.size);
        key.pool.offer(key);
        return array;
    }

    /**
     * A tap opens the year's comics in the expanded category page (category type 3, year).
     */
    @Override
    public void onClick(View view, int x, int y) {
        String title = adapter.activity.getString(R.string.comic_title_year);
        adapter.categoryFilter.owner.openCategoryExpanded(view, year, comics, 3, title, null);
    }

    /**
     * Years have no popup menu (CategoryPopupMenu serves authors and series only).
     */
    @Override
    public void onLongPress(View view, int x, int y) {
    }
}
