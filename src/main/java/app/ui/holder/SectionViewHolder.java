/*
 * Section header holder whose container and title stay null until the code that creates it assigns
 * them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.BaseViewHolder;

public final class SectionViewHolder extends BaseViewHolder {

    public LinearLayout container;
    public TextView titleView;

    public SectionViewHolder(View view) {
        super(view);
    }
}
