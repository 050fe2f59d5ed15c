package listeners;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.preference.Preference;

/**
 * Saved state of AdvancedSeekBarPreference: its value and range.
 */
public final class SeekBarSavedState extends Preference.BaseSavedState {
    public int currentValue;
    public int minValue;
    public int maxValue;

    public SeekBarSavedState() {
        super(AbsSavedState.EMPTY_STATE);
    }

    public SeekBarSavedState(Parcel source) {
        super(source);
        currentValue = source.readInt();
        minValue = source.readInt();
        maxValue = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentValue);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
    }

    public static final Parcelable.Creator<SeekBarSavedState> CREATOR = new Parcelable.Creator<SeekBarSavedState>() {
        @Override
        public SeekBarSavedState createFromParcel(Parcel in) {
            return new SeekBarSavedState(in);
        }

        @Override
        public SeekBarSavedState[] newArray(int size) {
            return new SeekBarSavedState[size];
        }
    };
}
