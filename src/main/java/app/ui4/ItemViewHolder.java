/*
 * View holder that adds a container ViewGroup field, which stays null until a caller assigns it.
 */
package app.ui4;

import android.view.View;
import android.view.ViewGroup;

import app.tasks.BaseViewHolder;

public final class ItemViewHolder extends BaseViewHolder {
    public ViewGroup container;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
