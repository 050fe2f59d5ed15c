package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.library2.LibraryFilter;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The library's reading-filter spinner: a first row that is not a filter (the title "Reading
 * status"; ReadingFilterSelectionListener snaps back from it), then one row per LibraryFilter
 * showing its label. Filter rows sit at ordinal + 1, which is what "lib_reading_filter" stores
 * and ComicLibraryAdapter.filterComics reads (1 all, 2 new, 3 reading, 4 unread, 5 finished).
 */
public final class FilterSpinnerAdapter extends ArrayAdapter<Object> {

    public FilterSpinnerAdapter(Context context, LibraryFilter[] filters) {
        super(context, android.R.layout.simple_spinner_item, withTitleRow(context, filters));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private static ArrayList<Object> withTitleRow(Context context, LibraryFilter[] filters) {
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(context.getString(R.string.library_filter_status));
        rows.addAll(Arrays.asList(filters));
        return rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View row, int position) {
        Object item = getItem(position);
        if (item instanceof LibraryFilter && row instanceof TextView) ((TextView) row).setText(((LibraryFilter) item).labelRes);
        return row;
    }
}
