package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.library2.LibraryFilter;

import java.util.Arrays;

/**
 * The library's reading-filter spinner: one row per LibraryFilter, showing its label. The
 * position is the filter's ordinal, which is what "lib_reading_filter" stores.
 */
public final class FilterSpinnerAdapter extends ArrayAdapter<LibraryFilter> {

    public FilterSpinnerAdapter(Context context, LibraryFilter[] filters) {
        super(context, android.R.layout.simple_spinner_item, Arrays.asList(filters));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
        LibraryFilter filter = getItem(position);
        if (filter != null && row instanceof TextView) ((TextView) row).setText(filter.labelRes);
        return row;
    }
}
