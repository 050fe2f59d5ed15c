/*
 * Posted Runnable that sets the holder's frameLayout background to the stored color when run.
 * Every mode value reaches the same default branch, so mode never changes the result.
 */
package app.reader.ui;

import app.ui.holder.ReaderPageViewHolder;

public final class BackgroundColorSetter implements Runnable {
    public final ReaderPageViewHolder host;
    public final int color;
    public final int mode;

    public BackgroundColorSetter(ReaderPageViewHolder viewHolder, int color, int mode) {
    	this.mode = mode;
        this.host = viewHolder;
        this.color = color;
    }

	public final void run() {
    	switch (this.mode) {
    		default:
    			this.host.frameLayout.setBackgroundColor(this.color);
    			return;
    	}
    }
}
