/*
 * Saved view state that carries one checked flag on top of the superclass state. writeToParcel
 * writes the flag as a boxed Boolean after the parent state. ParcelFactory kind 1, used as
 * CREATOR, reads both back in that same order.
 */
package app.reader.ui3;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CheckableLinearLayoutState extends View.BaseSavedState {
    public boolean checked;

    public CheckableLinearLayoutState(final Parcel source) {
        super(source);
    }

    public CheckableLinearLayoutState(final Parcelable state) {
        super(state);
    }

    @Override
    public String toString() {
        return "br.com.telbetix.leitor_manga.views.widget.CheckableLinearLayout.SavedState{" + Integer.toHexString(System.identityHashCode((Object) this)) + " checked=" + this.checked + "}";
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.checked);
    }

    public static final Parcelable.Creator<CheckableLinearLayoutState> CREATOR = new ParcelFactory(1);
}
