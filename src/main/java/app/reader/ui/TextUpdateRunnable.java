/*
 * Sets a captured string on a TextView when run; both mode branches do exactly this, so mode has
 * no effect on the result.
 */
package app.reader.ui;

import android.widget.TextView;

public final class TextUpdateRunnable
implements Runnable {
    public final int mode;
    public final TextView view;
    public final String text;

    public TextUpdateRunnable(TextView textView, String string2, int n) {
        this.mode = n;
        this.view = textView;
        this.text = string2;
    }

    @Override
    public final void run() {
        int n = this.mode;
        TextView textView = this.view;
        if (n != 0) {
            textView.setText(this.text);
            return;
        }
        textView.setText(this.text);
    }
}
