/*
 * Saved view state that carries one checked flag on top of the superclass state. writeToParcel
 * writes the flag as a boxed Boolean after the parent state. ParcelFactory kind 0, used as
 * CREATOR, reads both back in that same order.
 */
package app.reader.ui3;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CheckableFrameLayoutState extends View.BaseSavedState {
    public boolean checked;

    public CheckableFrameLayoutState(final Parcel source) {
        super(source);
    }

    public CheckableFrameLayoutState(final Parcelable state) {
        super(state);
    }

    @Override
    public String toString() {
        return "br.com.telbetix.leitor_manga.views.widget.CheckableFrameLayout.SavedState{" + Integer.toHexString(System.identityHashCode((Object) this)) + " checked=" + this.checked + "}";
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.checked);
    }

    public static final Parcelable.Creator<CheckableFrameLayoutState> CREATOR = new ParcelFactory(0);
}
