/*
 * Holds a settings row and finds its title, summary and icon by the platform's android.R ids, so
 * the inflated layout must use those standard ids or the fields will be null.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.BaseViewHolder;

public final class PreferenceRowViewHolder extends BaseViewHolder {

    public final TextView titleView;
    public final TextView summaryView;
    public final ImageView iconView;

    public PreferenceRowViewHolder(View view) {
        super(view);

        titleView = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(android.R.id.summary);
        iconView = view.findViewById(android.R.id.icon);
    }
}
