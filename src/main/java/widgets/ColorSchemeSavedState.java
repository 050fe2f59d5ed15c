package widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.preference.Preference;

/**
 * Saved state of a sideways selector preference: only the row's scroll position. The base
 * preference state is empty.
 */
public final class ColorSchemeSavedState extends Preference.BaseSavedState {
    public final Parcelable superState;
    public final int scrollPosition;

    public ColorSchemeSavedState(int scrollPosition) {
        super(AbsSavedState.EMPTY_STATE);
        this.superState = AbsSavedState.EMPTY_STATE;
        this.scrollPosition = scrollPosition;
    }

    public ColorSchemeSavedState(Parcel source) {
        super(source);
        this.superState = AbsSavedState.EMPTY_STATE;
        this.scrollPosition = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(scrollPosition);
    }

    public static final Parcelable.Creator<ColorSchemeSavedState> CREATOR = new Parcelable.Creator<ColorSchemeSavedState>() {
        @Override
        public ColorSchemeSavedState createFromParcel(Parcel in) {
            return new ColorSchemeSavedState(in);
        }

        @Override
        public ColorSchemeSavedState[] newArray(int size) {
            return new ColorSchemeSavedState[size];
        }
    };
}
