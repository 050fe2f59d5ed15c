/*
 * Row holder for popup entries: a click reports the row's position to the owning preference when a
 * callback exists, then closes the popup if it is still showing.
 */
package app.ui3;

import android.view.View;
import android.widget.CheckedTextView;

import br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference;

import app.tasks.BaseViewHolder;

public final class PopupItemHolder extends BaseViewHolder implements View.OnClickListener {
    public PopupMenuDialog popup;
    public CheckedTextView label;

    public PopupItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        if (popup.callback != null) {
            // Read at click time; it can be RecyclerView.NO_POSITION while the row is being
            // removed.
            int position = getBindingAdapterPosition();
            SimpleMenuPreference.onPopupItemSelected(popup.callback.preference, position);
        }

        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
