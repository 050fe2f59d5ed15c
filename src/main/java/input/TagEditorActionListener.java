package input;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

/**
 * The keyboard's done/next/enter action in chip mode turns the typed text into chips (kind 1).
 */
public final class TagEditorActionListener implements TextView.OnEditorActionListener {
    public final TagChipInputLayout layout;
    public final int kind;

    public TagEditorActionListener(TagChipInputLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!layout.advancedMode) {
            return false;
        }
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || enter) {
            TagChipInputLayout.commitInput(layout);
            return true;
        }
        return false;
    }
}
