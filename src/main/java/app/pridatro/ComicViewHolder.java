/*
 * Holds the views of one search result row so the adapter can fill them without repeated lookups.
 * It keeps the row root plus a cover image and four text views, each found by id once when the
 * holder is built.
 */
package app.pridatro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.tasks.BaseViewHolder;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class ComicViewHolder extends BaseViewHolder {
    public final ConstraintLayout container;
    public final ImageView coverImage;
    public final TextView title;
    public final TextView secondTitle;
    public final TextView subtitle;
    public final TextView thirdTitle;

    public ComicViewHolder(View view) {
        super(view);
        // The inflated root itself is cast, so the row layout's root must be a ConstraintLayout or
        // construction throws ClassCastException.
        this.container = (ConstraintLayout) view;
        this.coverImage = (ImageView) view.findViewById(R.id.cover_image);
        this.title = (TextView) view.findViewById(R.id.title);
        this.subtitle = (TextView) view.findViewById(R.id.subtitle);
        this.secondTitle = (TextView) view.findViewById(R.id.second_title);
        this.thirdTitle = (TextView) view.findViewById(R.id.third_title);
    }
}
