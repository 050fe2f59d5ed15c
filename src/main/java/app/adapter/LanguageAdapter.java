package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.ArrayList;

/**
 * Rows of the first-run language list: flag, the language's own name and its English name.
 */
public final class LanguageAdapter extends ArrayAdapter<LanguageItem> {
    public int layoutRes;
    public Context context;
    public ArrayList items;

    public LanguageAdapter(Context context, int layoutRes, ArrayList items) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        LanguageItem item = (LanguageItem) items.get(position);
        ((ImageView) row.findViewById(R.id.language_flag)).setImageResource(item.flagRes);
        ((TextView) row.findViewById(R.id.language_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.language_name_english)).setText(item.englishName);
        return row;
    }
}
