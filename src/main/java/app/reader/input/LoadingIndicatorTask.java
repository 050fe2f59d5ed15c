/*
 * Runnable that shows or hides the R.id.loadingUndefProg view inside the owner's view; hiding uses
 * INVISIBLE, so the indicator keeps its layout space.
 */
package app.reader.input;

import android.view.View;
import android.view.ViewGroup;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class LoadingIndicatorTask implements Runnable
{
    public final DriveSyncFragmentHelper owner;
    public final boolean visible;

    public LoadingIndicatorTask( DriveSyncFragmentHelper owner, boolean visible )
    {
        this.owner = owner;
        this.visible = visible;
    }

    /**
     * owner.view must be a ViewGroup that contains this id, otherwise the cast or the visibility
     * call throws.
     */
    @Override public void run() { ( (ViewGroup) owner.view ).findViewById( R.id.loadingUndefProg ).setVisibility( visible ? View.VISIBLE : View.INVISIBLE ); }
}
