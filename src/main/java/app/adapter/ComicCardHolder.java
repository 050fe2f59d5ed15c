/*
 * Plain holder grouping a comic card's title, volume and cover views.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ComicCardHolder {

    public TextView title;
    public TextView volume;
    public ImageView cover;
}
