/*
 * Holds a settle request for a sheet behavior or acts as a builder, with kind choosing the role.
 * Kinds 0 and 1 keep a side or bottom sheet behavior as owner and create a runnable bound to this
 * instance in their constructors. postSettle records the requested state and queues that runnable
 * on the sheet's view for the next animation frame. Kind 2 is filled field by field, and build()
 * turns it into a kind 3 instance.
 */
package app.drawer;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import l7.i_2;

import app.common.PostedRunnable;
import app.cover.ViewTaskRunnable;

public final class SettleRunnable {
    // 0: side sheet settling, 1: bottom sheet settling, 2: builder, 3: instance made by build().
    public final int kind;

    public Object owner;

    public Object callback;

    public boolean posted;

    public int pendingState;

    public SettleRunnable() {
        this.kind = 2;
    }

    public SettleRunnable build() {
        // build() refuses a null callback, so a builder needs callback set first; owner, posted
        // and pendingState are passed on as they stand.
        if ((i_2) callback == null) {
            throw new IllegalArgumentException("execute parameter required");
        } else {
            SettleRunnable type = new SettleRunnable(
                    this, (j7.d_2[]) owner, posted,
                    pendingState);
            return type;
        }
    }

    public void postSettle(int state) {
        switch (kind) {
            case 0: {
                SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) owner;
                // The sheet's view is reached through a reference; when it is absent or cleared,
                // nothing is recorded or posted.
                if (sideSheetModalBehavior.p == null || sideSheetModalBehavior.p.get() == null) {
                    return;
                }
                this.pendingState = state;
                // While posted stays true, further calls only overwrite pendingState, so the last
                // requested state wins and the runnable is queued once.
                if (!this.posted) {
                    ((View) sideSheetModalBehavior.p.get()).postOnAnimation((ViewTaskRunnable) callback);
                    this.posted = true;
                }
                break;
            }
            default: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                if (bottomSheetBehavior.W == null || bottomSheetBehavior.W.get() == null) {
                    return;
                }
                this.pendingState = state;
                if (!this.posted) {
                    View view = (View) bottomSheetBehavior.W.get();
                    PostedRunnable callback = (PostedRunnable) this.callback;
                    view.postOnAnimation(callback);
                    this.posted = true;
                }
                break;
            }
        }
    }

    public SettleRunnable(
            SettleRunnable execute, j7.d_2[] intConsumer,
            boolean object, int integer) {
        this.kind = 3;
        this.owner = execute;
        this.callback = intConsumer;
        boolean z = true;
        // posted is true only when both the array and the flag are given; for example, a null
        // array with a true flag gives false.
        if (intConsumer == null || !object) {
            z = false;
        }
        this.posted = z;
        this.pendingState = integer;
    }

    public SettleRunnable(SideSheetBehavior view) {
        this.kind = 0;
        this.owner = view;
        this.callback = new ViewTaskRunnable(3, this);
    }

    public SettleRunnable(BottomSheetBehavior view) {
        this.kind = 1;
        this.owner = view;
        this.callback = new PostedRunnable(19, this);
    }
}
