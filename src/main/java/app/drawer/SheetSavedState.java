/*
 * Saves a side sheet's state value across state restore, writing it after the superclass fields
 * and reading it back in the same order.
 */
package app.drawer;

import app.common.SavedStateCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetSavedState extends v0.b_2 {
    public static final Parcelable.Creator<SheetSavedState> CREATOR = new SavedStateCreator(1);
    public final int sheetState;

    public SheetSavedState(Parcel source, ClassLoader loader) {
        // The int must be read after the superclass, in the order writeToParcel writes it, or it
        // comes from the wrong place in the parcel.
        super(source, loader);
        this.sheetState = source.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sheetState);
    }

    public SheetSavedState(SideSheetBehavior behavior) {
        super(AbsSavedState.EMPTY_STATE);
        this.sheetState = behavior.h;
    }
}
