/*
 * Caches the views of a selectable comic row. The root view is cast directly to
 * CheckableConstraintLayout, so the inflated layout's root must be that type or the constructor
 * throws ClassCastException; the other views are found by id.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

import app.tasks.BaseViewHolder;

public final class ComicSelectViewHolder extends BaseViewHolder {
    public final TextView descriptionView;
    public final TextView nameView;
    public final TextView tagsView;
    public final ImageView checkbox;
    public final CheckableConstraintLayout checkableLayout;

    public ComicSelectViewHolder(View view) {
        super(view);
        this.checkableLayout = (CheckableConstraintLayout) view;
        this.nameView = (TextView) view.findViewById(R.id.item_name);
        this.descriptionView = (TextView) view.findViewById(R.id.description);
        this.tagsView = (TextView) view.findViewById(R.id.tags_text);
        this.checkbox = (ImageView) view.findViewById(R.id.item_checkbox);
    }
}
