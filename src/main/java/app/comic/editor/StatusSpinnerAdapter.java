/*
 * Spinner adapter for string labels whose mode, fixed at construction, affects only the dropdown
 * rows. Mode 0 and any value other than 1 inflate the plain status row for every position. Mode 1
 * turns position 0 into a header whose arrow is animated to point the other way. The closed
 * spinner view is built the same way in every mode, reusing convertView when one is given, and
 * each item id equals its position.
 */
package app.comic.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.List;

public final class StatusSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * Can be 0, 1 or any other value, and only 1 changes behaviour, and only in getDropDownView.
     */
    public final int mode;
    public final Context context;
    public StatusSpinnerAdapter(Context context, List<String> objects, int i) {
        super(context, android.R.layout.simple_spinner_dropdown_item, objects);
        this.mode = i;
        this.context = context;
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so a selection listener receives the index as its id; for example,
        // the third label gives 2.
        return (long) i;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Dropdown rows are inflated fresh on every call, and convertView is never reused here.
        View view;
        String statusText;
        TextView textView;
        switch (this.mode) {
            case 0:
                View item = LayoutInflater.from(this.context).inflate(R.layout.status_setter_spinner_item, parent, false);
                // A null label leaves the row's text as it was inflated from the layout.
                if (getItem(position) != null) {

                    statusText = getItem(position);
                    textView = (TextView) item.findViewById(R.id.status_text);
                    textView.setText(statusText);
                }
                return item;
            case 1:
                // The first entry is a header with a rotated arrow
                if (position == 0) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.status_spinner_header, parent, false);
                    ((TextView) view.findViewById(R.id.status_text)).setText(getItem(position));
                    ((ImageView) view.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
                    // Rotating by 180 degrees over 200 ms turns the down arrow to point the
                    // opposite way each time the header row is built.
                    view.findViewById(R.id.arrow_flat).animate().rotation(180.0f).setDuration(200L).start();
                } else {
                    view = LayoutInflater.from(this.context).inflate( R.layout.status_setter_spinner_item, parent, false);
                    if (getItem(position) != null) {
                        statusText = getItem(position);
                        textView = (TextView) view.findViewById(R.id.status_text);
                        textView.setText(statusText);

                    }
                }
                return view;
            // Any mode other than 0 and 1 produces the same row as mode 0.
            default:
                View item2 = LayoutInflater.from(this.context).inflate(R.layout.status_setter_spinner_item, parent, false);
                if (getItem(position) != null) {
                    statusText = getItem(position);
                    textView = (TextView) item2.findViewById(R.id.status_text);
                    textView.setText(statusText);

                }

                return item2;
        }


    }

    @Override
    public final boolean isEnabled(int position) {
        // Every row is selectable, including the mode-1 header at position 0.
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int i = this.mode;
        // All three branches do the same work: inflate only when convertView is null, then set the
        // text and the down arrow. Modes 0 and 1 just take the split path.
        if (i != 0 && i != 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.status_setter_spinner_item, parent, false);
            }
            if (getItem(position) != null) {

                String statusText = getItem(position);

                ((TextView) convertView.findViewById(R.id.status_text)).setText(statusText);
                ((ImageView) convertView.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
            }
            return convertView;
        } else if (convertView == null) {

            View inflate = LayoutInflater.from(this.context).inflate(R.layout.status_setter_spinner_item, parent, false);
            if (getItem(position) != null) {
                String statusText = getItem(position);
                ((TextView) inflate.findViewById(R.id.status_text)).setText(statusText);
                ((ImageView) inflate.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
            }
            return inflate;
        } else {
            // When the label is null, a recycled view keeps the text and icon from its previous
            // position.
            if (getItem(position) != null) {

                String statusText = getItem(position);

                ((TextView) convertView.findViewById(R.id.status_text)).setText(statusText);
                ((ImageView) convertView.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
            }
            return convertView;
        }
    }
}
