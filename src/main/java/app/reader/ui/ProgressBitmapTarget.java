/*
 * Wraps a bitmap in a DataHolder and turns setState calls into background color changes: the state
 * value is posted as a color to the holder's frameLayout through BackgroundColorSetter.
 */
package app.reader.ui;

import android.graphics.Bitmap;

import app.reader.DataHolder;
import app.ui.holder.ReaderPageViewHolder;

public final class ProgressBitmapTarget extends DataHolder {
    public final int mode;
    public final ReaderPageViewHolder host;

    public ProgressBitmapTarget(Bitmap bitmap, ReaderPageViewHolder viewHolder, int mode) {
        super(bitmap);
        this.mode = mode;
        this.host = viewHolder;
    }

	@Override
	public final void setState(int state) {
    	switch (this.mode) {
            case 0:
            	// Posting queues the change on the frameLayout's message queue instead of applying
            	// it on the calling thread. Both setter modes behave the same.
            	this.host.frameLayout.post(new BackgroundColorSetter(this.host,state,0));
            	return;
            default:
                this.host.frameLayout.post(new BackgroundColorSetter(this.host,state,1));
                return;
    	}
	}
}
