package app.tips;

import android.view.View;
import android.widget.TextView;

import app.reader.ReaderUtils;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.TipCardView;

/**
 * Like SaveErrorUpdater, but with the error as text: switches the saving panel to its error state
 * and shows the message in the tip card. The editor posts it with kind 1 (a save error).
 */
public final class TipUpdater implements Runnable {
    public final TextView errorText;
    public final View container;
    public final TipCardView tipCard;
    public final String message;
    public final int kind;

    public TipUpdater(TextView message, View container, TipCardView tip, String text, int kind) {
        this.errorText = message;
        this.container = container;
        this.tipCard = tip;
        this.message = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        errorText.setText(R.string.edit_comic_save_error);
        ReaderUtils.expandHeight(container.findViewById(R.id.saving_layout));
        ReaderUtils.expandHeight(container.findViewById(R.id.saving_progress_view));
        ReaderUtils.expandView(tipCard);
        tipCard.setMessage(message);
    }
}
