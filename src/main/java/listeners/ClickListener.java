package listeners;

import android.view.View;
import android.widget.CompoundButton;

/**
 * A tap on a switch's label row flips the switch, which then runs its own change listener. kind
 * names the dialog (0 auto fullscreen, 1 mini status bar, 2 touch action selector).
 */
public final class ClickListener implements View.OnClickListener {
    public final CompoundButton button;
    public final int kind;

    public ClickListener(CompoundButton button, int kind) {
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        button.toggle();
    }
}
