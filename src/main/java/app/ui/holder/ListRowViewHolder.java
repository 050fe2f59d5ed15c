package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.BaseViewHolder;

/**
 * All fields, including rootView, start null and must be assigned before binding.
 */
public final class ListRowViewHolder extends BaseViewHolder {

    public View rootView;
    public TextView firstTextView;
    public TextView secondTextView;
    public ImageView firstIconView;
    public ImageView secondIconView;

    public ListRowViewHolder(View view) {
        super(view);
    }
}
