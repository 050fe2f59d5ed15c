/*
 * Runnable that calls the library fragment's runOnUiThread method when it runs. The action value
 * picks a branch, but every branch makes the same call.
 */
package app.reader.ui2;

public final class RefreshRunnable implements Runnable {
    public final LibraryFlexFragment owner;
    public final int action;
    public RefreshRunnable(LibraryFlexFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action){
            case 0:
                owner.runOnUiThread();
                break;
            default:
                owner.runOnUiThread();
                break;
        }
    }
}
