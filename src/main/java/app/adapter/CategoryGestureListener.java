package app.adapter;

import android.view.View;

import app.library3.Chapter;
import app.reader.TapListener;
import app.ui.holder.CategoryViewHolder;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.ArrayList;

/**
 * Taps on an author row of AuthorAdapter (kind 4): a tap opens the author's comics as an expanded
 * category (category type 1, author), a long press shows the author's popup menu.
 */
public final class CategoryGestureListener implements TapListener {
    public final AuthorAdapter adapter;
    public final Chapter author;
    public final ArrayList comics;
    public final CategoryViewHolder holder;
    public final String title;
    public final int kind;

    public CategoryGestureListener(AuthorAdapter adapter, Chapter author, ArrayList comics, CategoryViewHolder holder, String title, int kind) {
        this.adapter = adapter;
        this.author = author;
        this.comics = comics;
        this.holder = holder;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public void onClick(View view, int x, int y) {
        String subtitle = adapter.activity.getString(R.string.comic_title_author);
        adapter.pageCallback.owner.openCategoryExpanded(view, title, comics, 1, subtitle, null);
    }

    @Override
    public void onLongPress(View view, int x, int y) {
        new CategoryPopupMenu(adapter, author, comics).showAsDropDown(view, x, y);
    }
}
