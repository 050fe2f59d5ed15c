/*
 * Integer preference drawn as a seek bar whose progress is the stored value minus minValue. The
 * constructor reads the range, key step and flags from styled attributes, and onSetInitialValue
 * then loads the persisted int. onBindViewHolder pushes the range, step and value into the bound
 * SeekBar and optional value label. User moves come back through onUserProgressChanged, which asks
 * callChangeListener before storing. Non-persistent instances keep current, min and max across
 * recreation through SeekBarSavedState.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.ui.SeekBarListener;

import preference.StatusRunnable;
import androidx.preference.PreferenceViewHolder;

import listeners.SeekBarSavedState;

public class AdvancedSeekBarPreference extends Preference {
    public final boolean resettable;
    /**
     * Stored value, kept within minValue..maxValue when set through setCurrentValue; it is 0 until
     * onSetInitialValue runs.
     */
    public int currentValue;
    public int minValue;
    public int maxValue;
    public int keyProgressIncrement;
    public final boolean showValue;
    public final boolean persistable;
    /**
     * Stays null when showValue is false, so setCurrentValue skips label updates for hidden
     * labels.
     */
    public TextView valueText;
    public boolean tracking;
    public SeekBar seekBar;
    /**
     * Both listeners receive this preference and are attached to the bound row and SeekBar in
     * onBindViewHolder.
     */
    public final SeekBarListener seekChangeListener = new SeekBarListener(2, this);
    public final StatusRunnable keyListener = new StatusRunnable(this, 1);

    public AdvancedSeekBarPreference(Context context) {
        this(context, null);
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Attributes are read by index into R.styleable.SeekBarPreference: 3 min (default 0), 1 max
        // (default 100), 4 key increment, 2 persistable, 5 showValue, 6 resettable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);
        minValue = array.getInt(3, 0);
        int max = array.getInt(1, 100);
        // A max below min is raised to min; e.g. min 5 and max 3 give max 5 and a seek range of 0.
        max = Math.max(max, minValue);
        if(max != maxValue) {
            maxValue = max;
            notifyChanged();
        }
        int kpIncrement = array.getInt(4, 0);
        if(kpIncrement != keyProgressIncrement) {
            // The step is made positive and capped at the range; e.g. a range of 0..20 with
            // increment -30 gives 20. A zero increment leaves the field at 0, so the SeekBar's own
            // default is read back at bind time.
            keyProgressIncrement = Math.min(maxValue - minValue, Math.abs(kpIncrement));
            notifyChanged();
        }
        persistable = array.getBoolean(2, true);
        showValue = array.getBoolean(5, false);
        resettable = array.getBoolean(6, false);
        array.recycle();
    }

    /**
     * Clamps first, and only on an actual change updates the label and calls persistInt; the flag
     * decides only whether notifyChanged rebinds the view. User drags pass false because the
     * SeekBar already shows the new position.
     */
    public final void setCurrentValue(int current, boolean persist) {
        current = Math.max(current, minValue);
        current = Math.min(current, maxValue);
        if(current != currentValue) {
            currentValue = current;
            if(valueText != null) {
                valueText.setText(String.valueOf(current));
            }
            persistInt(current);
            if(persist) {
                notifyChanged();
            }
        }
    }

    public final void onUserProgressChanged(SeekBar seekBar) {
        // Converts bar position back to a value; e.g. min 10 and progress 15 give 25.
        int newValue = seekBar.getProgress() + minValue;
        if(newValue != currentValue) {
            if(callChangeListener(newValue)) {
                setCurrentValue(newValue, false);
            }
            else {
                // A value refused by the change listener snaps the bar back to the stored value's
                // position.
                seekBar.setProgress(currentValue - minValue);
            }
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setOnKeyListener(keyListener);
        seekBar = (SeekBar)holder.findViewById(R.id.seekbar);
        valueText = (TextView)holder.findViewById(R.id.seekbar_value);
        if(showValue) {
            valueText.setVisibility(View.VISIBLE);
        }
        else {
            valueText.setVisibility(View.GONE);
            valueText = null;
        }
        if(seekBar == null) {
            Log.e("SeekBarPreference", "SeekBar view is null in onBindViewHolder.");
            return;
        }
        seekBar.setOnSeekBarChangeListener(seekChangeListener);
        int comparison;
        // The SeekBar runs from 0 to max minus min; e.g. min 10, max 50 and current 25 give max 40
        // and progress 15.
        seekBar.setMax(maxValue - minValue);
        if(keyProgressIncrement != 0) {
            seekBar.setKeyProgressIncrement(keyProgressIncrement);
        }
        else {
            // With no configured step, the SeekBar's default is copied into the field, so later
            // binds set it explicitly.
            keyProgressIncrement = seekBar.getKeyProgressIncrement();
        }
        seekBar.setProgress(currentValue - minValue);
        comparison = currentValue;
        if(valueText != null) {
            valueText.setText(String.valueOf(comparison));
        }
        seekBar.setEnabled(isEnabled());
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, falling back to 0.
        return a.getInt(index, 0);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only an exact SeekBarSavedState class is unpacked here; any other state, including the
        // empty state returned when persistent, goes to the superclass.
        if (!state.getClass().equals(SeekBarSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SeekBarSavedState myState = (SeekBarSavedState)state;
        super.onRestoreInstanceState(myState.getSuperState());
        currentValue = myState.currentValue;
        minValue = myState.minValue;
        maxValue = myState.maxValue;
        // Restored fields are assigned without clamping, and notifyChanged rebinds the view with
        // them.
        notifyChanged();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // When the preference is persistent, none of the seek bar fields are saved.
        if(isPersistent()) {
            return AbsSavedState.EMPTY_STATE;
        }

        SeekBarSavedState myState = new SeekBarSavedState();
        myState.currentValue = currentValue;
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        return myState;
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        if(defaultValue == null) {
            defaultValue = 0;
        }
        // The persisted int wins over the default, and true asks for a rebind. Because
        // currentValue starts at 0, a loaded value that is still 0 after clamping changes nothing
        // and writes nothing.
        int current = getPersistedInt((Integer)defaultValue);
        setCurrentValue(current, true);
    }
}
