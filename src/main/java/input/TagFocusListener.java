package input;

import android.view.View;

import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

/**
 * Focus changes of the tag input (kind 1). In chip mode, leaving the field turns what was typed
 * into chips (the field then keeps its one-space placeholder while chips exist) and entering it
 * drops the placeholder. The chip group's margin follows the focus.
 */
public final class TagFocusListener implements View.OnFocusChangeListener {
    public final TagChipInputLayout layout;
    public final int kind;

    public TagFocusListener(TagChipInputLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (layout.advancedMode) {
            if (hasFocus) {
                if (" ".equals(layout.inputEditText.getText().toString())) {
                    layout.suppressTextChange = true;
                    layout.inputEditText.setText("");
                    layout.suppressTextChange = false;
                }
            } else {
                TagChipInputLayout.commitInput(layout);
                if (layout.chipGroup.getChildCount() != 0) {
                    layout.insertSpacerText();
                }
            }
        }
        layout.animateInputMargin();
    }
}
