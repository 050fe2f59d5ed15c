package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.BaseViewHolder;

/**
 * All fields, including root, start null and must be assigned before binding.
 */
public final class ListRowViewHolder extends BaseViewHolder {

    public View root;
    public TextView nameText;
    public TextView pathText;
    public ImageView removeButton;
    public ImageView visibilityIcon;

    public ListRowViewHolder(View view) {
        super(view);
    }
}
