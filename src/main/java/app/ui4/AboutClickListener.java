/*
 * Handles clicks on the about screen by switching on the action code fixed at construction. Code 0
 * shows a loading dialog with the app_updater_checking text, driven by an ActionCallback over an
 * ActivityHolder of kind 1. Any other code shows the changelog dialog in the design dialog theme.
 */
package app.ui4;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import app.comic.content.ActivityHolder;
import app.dialogs.ChangelogFragment;
import app.dialogs.LoadingDialogFragment;
import app.reader.DataHolder;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.AboutActivity;

public final class AboutClickListener implements View.OnClickListener {
   public final int action;
   public final AboutActivity activity;

   public AboutClickListener(AboutActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      AboutActivity activity = this.activity;
      switch(action) {
      case 0:
         action = AboutActivity.NO_FLAGS;
         ActivityHolder holder = new ActivityHolder(1, activity);
         LoadingDialogFragment dialog = LoadingDialogFragment.newInstance();
         DataHolder callback = new br.com.telbetix.leitor_manga.ActionCallback(holder);
         // The callback holds the dialog in payload before configure receives the callback.
         callback.payload = dialog;
         dialog.configure(R.string.app_updater_checking, callback);
         dialog.show(activity.getSupportFragmentManager(), "generate_cover_fragment");
         return;
      default:
         action = AboutActivity.NO_FLAGS;
         ChangelogFragment changelog = new ChangelogFragment();
         changelog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
         // A null tag means the changelog cannot later be found by tag.
         changelog.show(activity.getSupportFragmentManager(), (String)null);
      }
   }
}
