/*
 * Switches the edit screen's save views. Action 0, posted by ProgressCallback when it receives the
 * file id, hides the saved screen and shows the saving screen. Any other action, posted at
 * progress 100, sets the status text to the finishing message.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

public final class SaveScreenRunnable implements Runnable {
   public final int action;
   public final ProgressCallback owner;

   public SaveScreenRunnable(ProgressCallback owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void run() {
      int action = this.action;
      ProgressCallback owner = this.owner;
      switch(action) {
      case 0:
         // owner.activity must be an EditComicActivity, or the cast throws.
         EditComicActivity activity = (EditComicActivity)owner.activity;
         activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
         activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
         return;
      default:
         ((TextView)((EditComicActivity)owner.activity).findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_finishing);
      }
   }
}
