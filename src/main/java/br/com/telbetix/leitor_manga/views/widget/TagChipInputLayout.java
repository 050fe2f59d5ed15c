/*
 * Edits a comma-separated tag list either as chips, in advanced mode (the default), or as plain
 * text in one EditText. Text comes in through setText, which keeps rawText and rebuilds the view
 * via setTextImpl, and goes out through getText, which joins chip labels or normalises typed text
 * into a ", "-separated string. A literal comma inside a tag travels as "&comma;" in that string
 * and is turned back into a comma only in chip labels. commitInput turns typed text into chips and
 * reports the result to tagChangeListener, and suppressTextChange is set to true around
 * programmatic setText calls on the field.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.comic.editor.MultiTextWatcher;

import app.dialogs.ActionClickListener;

import actions.ChipClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import input.TagFocusListener;
import input.TagEditorActionListener;

import app.ui4.StyleableIds;

import app.util.TagChangeListener;

import animators.TagMarginAnimator;

public class TagChipInputLayout extends ConstraintLayout {

    public final ChipGroup chipGroup;
    public final EditText inputEditText;
    public TagChangeListener tagChangeListener;
    /**
     * The last text given through setText or the layout attribute; setAdvancedTagEdit applies it
     * again when switching modes.
     */
    public String rawText;
    /**
     * Controls whether chip close icons show, both for new chips in addChip and for existing ones
     * in setEnabled.
     */
    public boolean enabledState;
    public boolean advancedMode = true;
    public boolean suppressTextChange = false;
    /**
     * Kept so a running margin animation can be cancelled before a new one starts.
     */
    public ValueAnimator marginAnimator;

    /**
     * Escaped "\," becomes "&comma;" before splitting, so it stays inside one tag. Example: "a,
     * b\,c" gives chips "a" and "b,c". The input is then cleared and the callback receives the
     * joined text.
     */
    public static void commitInput(TagChipInputLayout view) {
        if (view.inputEditText != null) {
            String raw = view.inputEditText.getText().toString().trim();
            raw = raw != null ? raw.replace("\\,", "&comma;") : "";
            ArrayList<String> list = Utils.splitToList(raw, ',');
            for (String part : list) {
                String value = part.trim();
                if (!value.isEmpty()) {
                    view.addChip(value);
                }
            }
            view.inputEditText.getText().clear();
            if (view.tagChangeListener != null) {
                // getText reads back every chip, not only the ones just added.
                view.tagChangeListener.onTagsChanged(view.getText());
            }
        }
    }

    /**
     * In advanced mode the chip group is rebuilt from scratch: all chips are removed, the value is
     * split on commas, and each non-blank trimmed part becomes a chip. Example: "a, b&comma;c"
     * gives chips "a" and "b,c". When at least one chip exists, the field gets a single space, and
     * the margin animation runs in both outcomes. In plain mode the value goes straight into the
     * EditText.
     */
    private void setTextImpl(String value) {
        if (inputEditText == null || chipGroup == null) {
            return;
        }

        if (advancedMode) {
            chipGroup.removeAllViews();
            if (value == null || value.isEmpty()) {
                inputEditText.setText(null);
                animateInputMargin();
                return;
            }
            ArrayList<String> list = Utils.splitToList(value, ',');
            for (String part : list) {
                String normalized = part.trim();
                if (!normalized.isEmpty()) {
                    addChip(normalized);
                }
            }
            if (chipGroup.getChildCount() != 0) {
                insertSpacerText();
            }
            animateInputMargin();
        } else {
            suppressTextChange = true;
            inputEditText.setText(value);
            suppressTextChange = false;
        }
    }

    /**
     * In chip mode an empty group returns "", and children that are not Chip or have blank labels
     * are skipped.
     */
    public String getText() {
        if (advancedMode) {
            StringBuilder sb = new StringBuilder();
            int count = chipGroup.getChildCount();
            if (count == 0) {
                return sb.toString();
            }
            for (int i = 0; i < count; i++) {
                View child = chipGroup.getChildAt(i);
                if (child instanceof Chip) {
                    // Commas inside a chip label are re-encoded so that the joined string splits
                    // back correctly. Example: chips "a" and "b,c" give "a, b&comma;c".
                    String chipText = ((Chip) child).getText().toString().trim().replace(",", "&comma;");
                    if (!chipText.isEmpty()) {
                        if (sb.length() != 0) {
                            sb.append(", ");
                        }
                        sb.append(chipText);
                    }
                }
            }
            return sb.toString();
        }

        // Plain mode encodes escaped commas, splits on the remaining commas, trims items, drops
        // empty ones and joins with ", ". Example: " a,,b\,c ," gives "a, b&comma;c".
        String raw = "";
        if (inputEditText != null) {
            String normalized = inputEditText.getText().toString().trim();
            raw = normalized != null ? normalized.replace("\\,", "&comma;") : "";
        }

        if (raw == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean appended = false;
        int length = raw.length();
        int start = 0;
        for (int i = 0; i < length; i++) {
            if (raw.charAt(i) == ',') {
                // i > start skips the empty segment between two adjacent commas before any
                // trimming is done.
                if (i > start) {
                    String item = raw.substring(start, i).trim();
                    if (!item.isEmpty()) {
                        if (appended) {
                            sb.append(',');
                            sb.append(' ');
                        }
                        sb.append(item);
                        appended = true;
                    }
                }
                start = i + 1;
            }
        }
        // The loop emits an item only when it meets a comma, so the segment after the last comma
        // is handled here.
        if (start < length) {
            String item = raw.substring(start).trim();
            if (!item.isEmpty()) {
                if (appended) {
                    sb.append(',');
                    sb.append(' ');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * label may still hold "&comma;": the chip shows a real comma while the click listener
     * receives the encoded label. Each chip gets a newly generated view id, and its close icon
     * follows enabledState at creation time.
     */
    public final void addChip(final String label) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final Chip chip = (Chip) inflater.inflate(R.layout.tag_chip_input_layout_chip_item, chipGroup, false);
        chip.setId(View.generateViewId());
        chip.setText(label.replace("&comma;", ","));
        chip.setOnCloseIconClickListener(new ActionClickListener(this, 16, chip));
        chip.setCloseIconVisible(enabledState);
        chip.setOnClickListener(new ChipClickListener(this, label, chip, 7));
        chipGroup.addView(chip);
    }

    /**
     * suppressTextChange is true only for the duration of this one setText call.
     */
    public final void insertSpacerText() {
        suppressTextChange = true;
        inputEditText.setText(" ");
        suppressTextChange = false;
    }

    /**
     * Animates the chip group's bottom margin from its current value to 32 dp while the input has
     * focus and 6 dp otherwise, over 200 ms; at density 2 the target is 64 or 12 px. A running
     * animation is cancelled first so two animators do not update the same LayoutParams.
     */
    public final void animateInputMargin() {
        if (inputEditText == null || chipGroup == null) {
            return;
        }
        boolean hasFocus = inputEditText.isFocused();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) chipGroup.getLayoutParams();
        int dpValue = hasFocus ? 32 : 6;
        int pixels = Utils.dpToPixelsFor(getContext(), dpValue);

        if (marginAnimator != null && marginAnimator.isRunning()) {
            marginAnimator.cancel();
        }

        marginAnimator = ValueAnimator.ofInt(params.bottomMargin, pixels);
        marginAnimator.addUpdateListener(new TagMarginAnimator(this, 1, params));
        marginAnimator.setDuration(200L);
        marginAnimator.start();
    }

    /**
     * Without attrs the values come from the CurrentTheme style. Index 2 becomes the hint, 1 the
     * initial text and 0 the enabled state (default true). The layout is inflated before the views
     * are looked up, and setTextImpl runs before the focus, editor and text listeners are
     * attached.
     */
    public TagChipInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = attrs != null
                ? context.obtainStyledAttributes(attrs, StyleableIds.toolbarAttrs)
                : context.obtainStyledAttributes(R.style.CurrentTheme, StyleableIds.toolbarAttrs);

        String headerValue = array.getString(2);
        rawText = array.getString(1);
        enabledState = array.getBoolean(0, true);
        Utils.dpToPixelsFor(context, 22);
        array.recycle();

        LayoutInflater.from(context).inflate(R.layout.tag_chip_input_layout, this, true);

        TextInputLayout textInput = (TextInputLayout) findViewById(R.id.i_input_v);
        if (headerValue != null) {
            textInput.setHint(headerValue);
        }
        inputEditText = textInput.getEditText();
        chipGroup = (ChipGroup) findViewById(R.id.i_flex_box);

        setTextImpl(rawText);

        View endIcon = textInput.findViewById(R.id.text_input_end_icon);
        if (endIcon != null) {
            ViewGroup.LayoutParams iconParams = endIcon.getLayoutParams();
            if (iconParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) iconParams;
                // 80 is Gravity.BOTTOM, so the end icon sits at the bottom of its frame.
                frameParams.gravity = 80;
                endIcon.setLayoutParams(frameParams);
            }
        }

        if (chipGroup != null) {
            // advancedMode still holds its default of true here, so the chip group starts visible.
            chipGroup.setVisibility(advancedMode ? View.VISIBLE : View.GONE);
        }

        if (inputEditText != null) {
            inputEditText.setOnFocusChangeListener(new TagFocusListener(this, 1));
            inputEditText.setOnEditorActionListener(new TagEditorActionListener(this, 1));
            inputEditText.addTextChangedListener(new MultiTextWatcher(4, this));
        }
    }

    /**
     * Passes the state to the EditText and toggles close icons on existing chips; chips added
     * later pick up enabledState in addChip.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enabledState = enabled;
        if (inputEditText != null) {
            inputEditText.setEnabled(enabled);
        }
        if (chipGroup != null) {
            int count = chipGroup.getChildCount();
            if (count == 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                View child = chipGroup.getChildAt(i);
                if (child instanceof Chip) {
                    ((Chip) child).setCloseIconVisible(enabledState);
                }
            }
        }
    }

    /**
     * Stores the value in rawText before applying it, so a later mode switch applies this text
     * again.
     */
    public void setText(String text) {
        rawText = text;
        setTextImpl(text);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it toggles chip-group visibility and
     * applies rawText again through setText, so the new mode rebuilds its view from the last value
     * set rather than from what is currently shown.
     */
    public void setAdvancedTagEdit(boolean advanced) {
        if (advanced != advancedMode) {
            advancedMode = advanced;
            if (chipGroup != null) {
                chipGroup.setVisibility(advanced ? View.VISIBLE : View.GONE);
            }
            if (inputEditText != null) {
                setText(rawText);
            }
        }
    }
}
