package actions;

import android.view.View;

import com.google.android.material.chip.Chip;

import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

/**
 * A tap on a tag chip (kind 7) takes the tag back into the input field for editing: the chip is
 * removed and its text (commas escaped again) is put in the field.
 */
public final class ChipClickListener implements View.OnClickListener {
    public final TagChipInputLayout layout;
    public final String label;
    public final Chip chip;
    public final int kind;

    public ChipClickListener(TagChipInputLayout layout, String label, Chip chip, int kind) {
        this.layout = layout;
        this.label = label;
        this.chip = chip;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (!layout.enabledState) {
            return;
        }
        layout.chipGroup.removeView(chip);
        String text = label.replace("&comma;", "\\,");
        layout.suppressTextChange = true;
        layout.inputEditText.setText(text);
        layout.suppressTextChange = false;
        layout.inputEditText.setSelection(text.length());
        layout.inputEditText.requestFocus();
        if (layout.tagChangeListener != null) {
            layout.tagChangeListener.onTagsChanged(layout.getText());
        }
    }
}
