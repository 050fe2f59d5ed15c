/*
 * Opens the reader when run. Both branches call viewer.openReader(), so the action code does not
 * change the outcome. DownloadUiRunnable posts this with action 1 on the UI thread.
 */
package app.ui4;

import br.com.telbetix.leitor_manga.ViewerActivity;

public final class ViewerRunnable implements Runnable {
   public final int action;
   public final ViewerActivity viewer;

   public ViewerRunnable(ViewerActivity viewer, int action) {
      this.action = action;
      this.viewer = viewer;
   }

   @Override
   public final void run() {
      int action = this.action;
      ViewerActivity viewer = this.viewer;
      switch(action) {
      case 0:
         action = ViewerActivity.UNUSED_FLAG;
         viewer.openReader();
         return;
      default:
         action = ViewerActivity.UNUSED_FLAG;
         viewer.openReader();
      }
   }
}
