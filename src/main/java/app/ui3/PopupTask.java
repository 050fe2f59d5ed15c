/*
 * Runnable popup action: kind 0 shows the popup at the stored coordinates, and any other kind
 * moves it there.
 */
package app.ui3;

public final class PopupTask implements Runnable {
    public final int kind;
    public final PopupMenuDialog popup;
    public final int x;
    public final int y;

    public PopupTask(PopupMenuDialog menuDialog, int x, int y, int kind) {
        this.kind = kind;
        this.popup = menuDialog;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                PopupMenuDialog.showAt(popup, x, y);
                break;
            default:
                PopupMenuDialog.moveTo(popup, x, y);
                break;
        }
    }
}
