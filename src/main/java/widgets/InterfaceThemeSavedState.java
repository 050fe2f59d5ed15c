package widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.preference.Preference;

/**
 * Saved state of a sideways selector preference: only the row's scroll position. The base
 * preference state is empty.
 */
public final class InterfaceThemeSavedState extends Preference.BaseSavedState {
    public final Parcelable superState;
    public final int scrollPosition;

    public InterfaceThemeSavedState(int scrollPosition) {
        super(AbsSavedState.EMPTY_STATE);
        this.superState = AbsSavedState.EMPTY_STATE;
        this.scrollPosition = scrollPosition;
    }

    public InterfaceThemeSavedState(Parcel source) {
        super(source);
        this.superState = AbsSavedState.EMPTY_STATE;
        this.scrollPosition = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(scrollPosition);
    }

    public static final Parcelable.Creator<InterfaceThemeSavedState> CREATOR = new Parcelable.Creator<InterfaceThemeSavedState>() {
        @Override
        public InterfaceThemeSavedState createFromParcel(Parcel in) {
            return new InterfaceThemeSavedState(in);
        }

        @Override
        public InterfaceThemeSavedState[] newArray(int size) {
            return new InterfaceThemeSavedState[size];
        }
    };
}
