package app.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's base for its list item holders: a RecyclerView.ViewHolder over the item's root view.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
