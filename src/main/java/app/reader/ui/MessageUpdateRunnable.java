/*
 * Clears a message view, makes it visible and sets a status view to the downloading_file string;
 * both mode values lead to the same steps.
 */
package app.reader.ui;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class MessageUpdateRunnable
implements Runnable {
    public final int mode;
    public final TextView messageView;
    public final TextView statusView;

    public MessageUpdateRunnable(TextView textView, TextView textView2, int n) {
        this.mode = n;
        this.messageView = textView;
        this.statusView = textView2;
    }

    @Override
    public final void run() {
        TextView textView;
        int n = this.mode;
        TextView textView2 = this.messageView;
        if (n != 0) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText((CharSequence)"");
            textView = this.statusView;
            n = R.string.downloading_file;
        } else {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText((CharSequence)"");
            textView = this.statusView;
            n = R.string.downloading_file;
        }
        // This is the setText(int) overload, so n now holds a string resource id rather than the
        // mode.
        textView.setText(n);
    }
}
