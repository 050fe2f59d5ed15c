/*
 * Touch listener that dismisses the owner's overlay on any touch and consumes the event.
 */
package app.reader.input;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener
{
    public final DriveSyncFragmentHelper owner;
    public final int id;

    public TouchListener( DriveSyncFragmentHelper owner, int id )
    {
        this.id = id;
        this.owner = owner;
    }

    @Override public boolean onTouch( View view, MotionEvent motionEvent )
    {
        switch( id )
        {
            // Case 0 falls through to default, so the ids 0 and 1 installed by show behave the
            // same.
            case 0:
            default: owner.dismissOverlay(); return true;
        }
    }
}
