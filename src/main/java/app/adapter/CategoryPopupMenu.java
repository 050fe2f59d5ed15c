/*
 * Shows a popup menu of actions for one entry in a category list, in one of two modes set by the
 * constructor used: mode 0 holds a Chapter from an AuthorAdapter, and mode 1 holds a SerieData
 * from a SeriesAdapter2. Both constructors inflate the same layout, set the header from the item's
 * name, and set the pin entry's icon and label from the item's pin flag. They then measure the
 * content to size the window and make the popup the click listener of the four action entries.
 * onClick switches on mode. The pin entry flips the flag, re-sorts the adapter's list, notifies
 * the row and writes the flag to the database; the other entries open batch dialogs over
 * selectedItems. showAsDropDown places the window left of the given x offset.
 */
package app.adapter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.BatchCollectionDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.SetStatusDialog;
import app.database.LibraryDatabase;
import app.library3.Chapter;
import app.library3.SerieData;
import app.reader.NaturalOrderComparator;
import app.tasks.PageView;
import app.ui2.BasePopupWindow;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public final class CategoryPopupMenu extends BasePopupWindow implements View.OnClickListener {
    public final View contentView;
    public final androidx.recyclerview.widget.RecyclerView.Adapter adapter;
    /**
     * Stored as Comparable and cast back to Chapter or SerieData in onClick, according to mode.
     */
    public final Comparable item;
    public final FragmentActivity fragmentActivity;
    /**
     * Handed unchanged to every batch dialog opened from onClick; the popup never reads or changes
     * it.
     */
    public final ArrayList selectedItems;
    /**
     * Each constructor sets mode to either 0 or 1, and it never changes afterwards, so the casts
     * in onClick always match the item and adapter types.
     */
    public final int mode;

    /**
     * In this mode the Chapter's downloaded flag is the pin state, and a number of 0 marks the
     * entry that stands for all items.
     */
    public CategoryPopupMenu(AuthorAdapter adapter, Chapter item, ArrayList selectedItems) {
        super(adapter.activity);
        this.mode = 0;
        this.fragmentActivity = (FragmentActivity) adapter.activity;
        this.adapter = adapter;
        this.item = item;
        this.selectedItems = selectedItems;
        this.contentView = View.inflate(this.fragmentActivity, R.layout.popup_menu_categories, null);
        
        // Clips children to the content's outline. The window background is removed further down,
        // so only the content's own background and outline are drawn.
        this.contentView.setClipToOutline(true);
        
        // Lets the popup take input focus while it is shown, so key events go to it rather than to
        // the activity.
        setFocusable(true);
        
        TextView popupTitle = this.contentView.findViewById(R.id.popup_title);
        String title = item.title;
        int icon;
        if (title != null) {
            popupTitle.setText(title);
        } else {
            // When the title is null the header is hidden. If number is also 0, the text is still
            // set further down, but the view stays GONE.
            popupTitle.setVisibility(View.GONE);
        }
        
        TextView pinItem = this.contentView.findViewById(R.id.pin_item);
        // The icon and label both follow the same flag: a pinned item shows the filled pin and the
        // "unpin" text, and an unpinned one shows the outline pin and the "pin" text.
        icon = item.downloaded ? R.drawable.ic_pin_fill : R.drawable.ic_pin_outline;
        pinItem.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        pinItem.setText(item.downloaded ? R.string.library_category_unpin : R.string.library_category_pin);
        
        // The number-0 entry gets a fixed header and has no divider, comic title or pin entry. Its
        // other three actions are still wired up below.
        if (item.number == 0) {
            popupTitle.setText(R.string.set_lib_all_style_title);
            this.contentView.findViewById(R.id.divider).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.comic_title).setVisibility(View.GONE);
            pinItem.setVisibility(View.GONE);
        }
        
        setBackgroundDrawable(null);
        
        setContentView(this.contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 12dp to pixels for this activity's density, as extra height beyond the measured
        // content.
        int padding = Utils.dpToPixelsFor(this.fragmentActivity, 12);
        // Unconstrained, the measure gives the content's natural height, and 12dp is
        // added on top. For example, 200 px of content at density 2 gives 224 px.
        this.contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setHeight(this.contentView.getMeasuredHeight() + padding);
        
        setElevation(4.0f);
        // The window is drawn over its anchor rather than below it.
        setOverlapAnchor(true);
        
        // All four entries share this one listener, and onClick tells them apart by view id.
        int[] ids = {R.id.pin_item, R.id.set_status, R.id.popup_collection, R.id.delete_selected};
        for (int id : ids) {
            this.contentView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Mirrors the Chapter constructor: here SerieData.favorite is the pin state, and an id of 0
     * marks the entry that stands for all items.
     */
    public CategoryPopupMenu(SeriesAdapter2 adapter, SerieData item, ArrayList selectedItems) {
        super(adapter.activity);
        this.mode = 1;
        this.fragmentActivity = (FragmentActivity) adapter.activity;
        this.adapter = adapter;
        this.item = item;
        this.selectedItems = selectedItems;
        this.contentView = View.inflate(this.fragmentActivity, R.layout.popup_menu_categories, null);
        
        this.contentView.setClipToOutline(true);
        
        setFocusable(true);
        
        TextView popupTitle = this.contentView.findViewById(R.id.popup_title);
        String name = item.name;
        int icon;
        if (name != null) {
            popupTitle.setText(name);
        } else {
            popupTitle.setVisibility(View.GONE);
        }
        
        TextView pinItem = this.contentView.findViewById(R.id.pin_item);
        icon = item.favorite ? R.drawable.ic_pin_fill : R.drawable.ic_pin_outline;
        pinItem.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        pinItem.setText(item.favorite ? R.string.library_category_unpin : R.string.library_category_pin);
        
        if (item.id == 0) {
            popupTitle.setText(R.string.set_lib_all_style_title);
            this.contentView.findViewById(R.id.divider).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.comic_title).setVisibility(View.GONE);
            pinItem.setVisibility(View.GONE);
        }
        
        setBackgroundDrawable(null);
        
        setContentView(this.contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = Utils.dpToPixelsFor(this.fragmentActivity, 12);
        this.contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setHeight(this.contentView.getMeasuredHeight() + padding);
        
        setElevation(4.0f);
        setOverlapAnchor(true);
        
        int[] ids = {R.id.pin_item, R.id.set_status, R.id.popup_collection, R.id.delete_selected};
        for (int id : ids) {
            this.contentView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch closes the popup after handling the click, whichever entry was tapped.
        switch (mode) {
            case 0:
                Chapter chapter = (Chapter) item;
                int id = view.getId();
                if (id == R.id.pin_item) {
                    // The flag is flipped in memory before sorting, so the sort below and the
                    // database write both see the new value.
                    chapter.downloaded = !chapter.downloaded;
                    
                    AuthorAdapter authAdapter = (AuthorAdapter) adapter;
                    // The index is taken before and after the sort and reversal. For example, a
                    // row going from 5 to 0 yields notifyItemRemoved(5) then
                    // notifyItemInserted(0), and an unchanged index yields only notifyItemChanged,
                    // which redraws the pin icon.
                    int position = authAdapter.visibleItems.indexOf(chapter);
                    NaturalOrderComparator.sortList(authAdapter.visibleItems);
                    
                    boolean reversed = KuroReaderApp.getInstance().prefs.getBooleanPreference("categories_reverse_sorting", false);
                    // Reversal follows the same preference the category list is sorted by, so the
                    // index found after this step matches what the list shows.
                    if (reversed && !authAdapter.visibleItems.isEmpty()) {
                        Collections.reverse(authAdapter.visibleItems);
                    }
                    
                    int newPosition = authAdapter.visibleItems.indexOf(chapter);
                    if (position != newPosition) {
                        authAdapter.notifyItemRemoved(position);
                        authAdapter.notifyItemInserted(newPosition);
                    } else {
                        authAdapter.notifyItemChanged(position);
                    }
                    
                    LibraryDatabase database = KuroReaderApp.getInstance().database;
                    try {
                        ContentValues values = new ContentValues();
                        // The chapter's flag is written to the "favorite" column of the "author"
                        // row whose _id equals chapter.number. Any exception is printed and
                        // swallowed, so the in-memory toggle stands even if the write fails.
                        values.put("favorite", Boolean.valueOf(chapter.downloaded));
                        String where = "_id=" + chapter.number;
                        ((SQLiteDatabase) database.mainWriteDb).update("author", values, where, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == R.id.set_status) {
                    // Each dialog is shown through the activity's support fragment manager under
                    // its own tag.
                    SetStatusDialog.newInstance(selectedItems).show(fragmentActivity.getSupportFragmentManager(), "batch_set_status");
                } else if (id == R.id.popup_collection) {
                    BatchCollectionDialog.newInstance(selectedItems, false, null).show(fragmentActivity.getSupportFragmentManager(), "batch_collection");
                } else if (id == R.id.delete_selected) {
                    DeleteComicsDialog.newInstance(selectedItems).show(fragmentActivity.getSupportFragmentManager(), "delete_comics");
                }
                super.dismiss();
                return;
                
            case 1:
                SerieData serie = (SerieData) item;
                id = view.getId();
                if (id == R.id.pin_item) {
                    // Same sequence as mode 0: toggle, record the index, sort, optionally reverse,
                    // then notify by comparing the old and new index.
                    serie.favorite = !serie.favorite;
                    
                    SeriesAdapter2 seriesAdapter = (SeriesAdapter2) adapter;
                    int position = seriesAdapter.items.indexOf(serie);
                    NaturalOrderComparator.sortList(seriesAdapter.items);
                    
                    boolean reversed = KuroReaderApp.getInstance().prefs.getBooleanPreference("categories_reverse_sorting", false);
                    if (reversed && !seriesAdapter.items.isEmpty()) {
                        Collections.reverse(seriesAdapter.items);
                    }
                    
                    int newPosition = seriesAdapter.items.indexOf(serie);
                    if (position != newPosition) {
                        seriesAdapter.notifyItemRemoved(position);
                        seriesAdapter.notifyItemInserted(newPosition);
                    } else {
                        seriesAdapter.notifyItemChanged(position);
                    }
                    
                    LibraryDatabase database = KuroReaderApp.getInstance().database;
                    String where = "_id=" + serie.id;
                    ContentValues values = new ContentValues();
                    values.put("name", serie.name);
                    values.put("name_fixed", serie.nameFixed);
                    values.put("cover", serie.cover);
                    // Besides favorite, the update rewrites the name, fixed name, cover and
                    // reading direction from memory, and stamps last_read in whole seconds. For
                    // example, 5,250 ms becomes 5.
                    values.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000L));
                    values.put("readingDirection", Integer.valueOf(serie.readingDirection));
                    values.put("favorite", Boolean.valueOf(serie.favorite));
                    ((SQLiteDatabase) database.mainWriteDb).update("serie", values, where, null);
                } else if (id == R.id.set_status) {
                    SetStatusDialog.newInstance(selectedItems).show(fragmentActivity.getSupportFragmentManager(), "batch_set_status");
                } else if (id == R.id.popup_collection) {
                    BatchCollectionDialog.newInstance(selectedItems, false, null).show(fragmentActivity.getSupportFragmentManager(), "batch_collection");
                } else if (id == R.id.delete_selected) {
                    DeleteComicsDialog.newInstance(selectedItems).show(fragmentActivity.getSupportFragmentManager(), "delete_comics");
                }
                super.dismiss();
                return;
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Both modes place the window the same way. showAtLocation with gravity 0 puts it at x =
        // xoff − measured width − 50dp. For example, xoff 900, width 300 and density 2 give 900 −
        // 300 − 100 = 500. It relies on the measure made in the constructor.
        switch (mode) {
            case 0:
                float density = anchor.getResources().getDisplayMetrics().density;
                int pixels = (int) (50.0f * density);
                int width = contentView.getMeasuredWidth();
                super.showAtLocation(anchor, 0, xoff - width - pixels, yoff);
                break;
                
            case 1:
                density = anchor.getResources().getDisplayMetrics().density;
                pixels = (int) (50.0f * density);
                width = contentView.getMeasuredWidth();
                super.showAtLocation(anchor, 0, xoff - width - pixels, yoff);
                break;
        }
    }
}
