/*
 * One listener class serves both overlay buttons, and id picks the action. Id 0 (the settings
 * button in show) animates the MotionLayout that is the first child of the owner's view to its end
 * state. Any other id (the force-sync button uses 1) broadcasts a full-sync request through the
 * LocalBroadcaster tied to the owner's host activity.
 */
package app.reader.input;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.broadcast.LocalBroadcaster;

import sync.SyncRequest;

public final class ClickListener implements View.OnClickListener
{
    public final DriveSyncFragmentHelper owner;
    public final int id;

    public ClickListener( DriveSyncFragmentHelper owner, int id )
    {
        this.id = id;
        this.owner = owner;
    }

    @Override public void onClick( View v )
    {
        switch( id )
        {
            case 0:
                // owner.view must be a ViewGroup; if its first child is not a MotionLayout, the
                // click does nothing.
                if( ( (ViewGroup) owner.view ).getChildAt( 0 ) instanceof MotionLayout )
                    ( (MotionLayout) ( (ViewGroup) owner.view ).getChildAt( 0 ) ).transitionToState( R.id.end );
                break;
            default:
                // The intent carries SyncRequest.REQUEST_FULL_SYNC under the "CloudSyncService"
                // extra key.
                Intent backupIntent = new Intent( "br.com.example.leitor_manga.CLOUD_SYNC_SERVICE" );
                backupIntent.putExtra( "CloudSyncService", SyncRequest.REQUEST_FULL_SYNC );
                // owner.host must be a FragmentActivity, or the cast throws ClassCastException.
                LocalBroadcaster.getInstance( (FragmentActivity) owner.host ).sendBroadcast( backupIntent );
        }
    }
}
