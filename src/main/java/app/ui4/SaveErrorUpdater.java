/*
 * Runnable that switches the comic editor's saving panel into its error state. It sets the
 * save-error headline and expands the saving layout and progress view found inside the container.
 * It then expands the tip card and shows the given message resource in it.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import app.reader.ReaderUtils;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.TipCardView;

public final class SaveErrorUpdater implements Runnable {
    public final TextView errorText;
    public final View container;
    public final TipCardView tipCard;
    /**
     * String resource id shown in the tip card, separate from the fixed headline text.
     */
    public final int messageRes;

    public SaveErrorUpdater(TextView message, View container, TipCardView tip, int errorRes) {
        this.errorText = message;
        this.container = container;
        this.tipCard = tip;
        this.messageRes = errorRes;
    }

    @Override
    public final void run() {
        errorText.setText(R.string.edit_comic_save_error);
        ReaderUtils.expandHeight(container.findViewById(R.id.saving_layout));
        ReaderUtils.expandHeight(container.findViewById(R.id.saving_progress_view));
        ReaderUtils.expandView(tipCard);
        tipCard.setMessage(messageRes);
    }
}
