/*
 * Wraps an ActivityHolder as a DataHolder whose prepare step constructs an UpdateChecker for it;
 * the superclass gets fixed arguments 12 and false.
 */
package br.com.telbetix.leitor_manga;

import app.reader.DataHolder;
import app.reader.UpdateChecker;
import app.comic.content.ActivityHolder;

public final class ActionCallback extends DataHolder
{
    public final ActivityHolder target;
    
    public ActionCallback(final ActivityHolder target) {
        super(12, false);
        this.target = target;
    }
    
    @Override
    public final void prepare() {
        new UpdateChecker(this.target);
    }
}
