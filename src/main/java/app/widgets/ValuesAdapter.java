package app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.library2.ComicStatus;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * Spinner adapter for a comic's reading status. Position 0 is a header row ("Reading status")
 * that is never applied; positions 1 to 3 are the statuses in order (new, reading, finished).
 */
public final class ValuesAdapter extends BaseAdapter {
    public final Context context;
    public final ComicStatus[] values;

    public ValuesAdapter(Context context, ComicStatus[] values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : values[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    public View bind(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(position == 0 ? R.string.library_comic_status : values[position - 1].labelRes);
        return view;
    }
}
