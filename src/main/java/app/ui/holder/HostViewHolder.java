/*
 * Holds a host row whose root must itself be a LinearLayout, since the constructor casts it and
 * would throw ClassCastException otherwise, plus the name and address text views.
 */
package app.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.tasks.BaseViewHolder;

public final class HostViewHolder extends BaseViewHolder {

    public final LinearLayout container;
    public final TextView hostNameView;
    public final TextView hostUrlView;

    public HostViewHolder(View view) {
        super(view);

        container = (LinearLayout) view;
        hostNameView = view.findViewById(R.id.item_host_name);
        hostUrlView = view.findViewById(R.id.item_host_url);
    }
}
