/*
 * Updates the viewer screen for a download step when run. A non-zero action shows the progress bar
 * and sub-line, clears the sub-line and sets the downloading text. Action 0 posts a ViewerRunnable
 * with action 1, which opens the reader.
 */
package app.ui4;

import android.view.View;
import app.comic.content.ActivityHolder;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

public final class DownloadUiRunnable implements Runnable {
   public final int action;
   public final ActivityHolder holder;

   public DownloadUiRunnable(ActivityHolder holder, int action) {
      this.action = action;
      this.holder = holder;
   }

   @Override
   public final void run() {
      int action = this.action;
      ViewerActivity viewer;
      if(action != 0) {
         // holder.target must be a ViewerActivity, or the cast throws.
         viewer = (ViewerActivity)this.holder.target;
         viewer.progressBar.setVisibility(View.VISIBLE);
         viewer.taskTextSub.setVisibility(View.VISIBLE);
         viewer.taskTextSub.setText("");
         viewer.taskText.setText(R.string.downloading_file);
      } else {
         viewer = (ViewerActivity)this.holder.target;
         Runnable refresh = new ViewerRunnable(viewer, 1);
         viewer.runOnUiThread(refresh);
      }

   }
}
