/*
 * Holds the views of one file browser row. Every child view is looked up once in the constructor,
 * so binding code reads final fields instead of searching the tree. Views whose ids the layout
 * lacks end up null.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import app.cover2.CoverTarget;
import app.tasks.BaseViewHolder;

public final class FileItemViewHolder extends BaseViewHolder {

    public final View rootView;
    public final TextView nameView;
    public final TextView dateView;
    public final TextView sizeView;
    public final ImageView iconView;
    public final CoverImageView coverView;
    public final BadgeProgressView statusBadge;
    public final TextView extensionView;
    /**
     * Per-holder state that starts false; nothing here clears it when the holder is reused for
     * another row.
     */
    public boolean selected = false;
    /**
     * Left null by the constructor and assigned later by binding code.
     */
    public CoverTarget fileActionHandler;
    public PoolThumbnailRequest fileThumbRequest;

    public FileItemViewHolder(View view) {
        super(view);
        rootView = view;
        // Set in code so the row takes clicks and focus whatever the layout declares.
        rootView.setClickable(true);
        rootView.setFocusable(true);
        nameView = view.findViewById(R.id.file_row_text);
        iconView = view.findViewById(R.id.file_row_icon);
        sizeView = view.findViewById(R.id.file_row_size);
        dateView = view.findViewById(R.id.file_row_date);
        coverView = view.findViewById(R.id.file_row_cover);
        statusBadge = view.findViewById(R.id.reading_status_badge);
        extensionView = view.findViewById(R.id.file_extension);
    }
}
