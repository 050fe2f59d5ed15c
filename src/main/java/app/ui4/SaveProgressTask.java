/*
 * Updates the save screen of EditComicActivity from a ComicSaveCallback, either showing write
 * progress or reporting a failure depending on the type code.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.work.ComicSaveCallback;

public final class SaveProgressTask implements Runnable {

  public final int type;
  public final ComicSaveCallback state;
  public final int percent;

  public SaveProgressTask(ComicSaveCallback state, int percent, int type) {
    this.type = type;
    this.state = state;
    this.percent = percent;
  }

  @Override
  public void run() {

    switch (type) {
      case 0:
        final EditComicActivity mActivity1 = (EditComicActivity) state.activity;
        ((TextView) mActivity1.findViewById(R.id.saving_status_text))
            .setText(R.string.edit_comic_save_writing_cbz);
        ((TextView) mActivity1.findViewById(R.id.saving_status_size))
            .setText(Utils.formatFileSize(state.delayMillis * percent / 100L) + " / ~" + Utils.formatFileSize(state.delayMillis));
        break;

      // Here percent is used as a string resource id for the error detail, and the finish_saving
      // view is hidden afterwards.
      default:
        final EditComicActivity mActivity = (EditComicActivity) state.activity;
        app.dialogs.MessageDialog.show(
            mActivity, R.drawable.ic_save_warning, mActivity.getString(R.string.edit_comic_save_error), mActivity.getString(percent));
        mActivity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
        break;
    }
  }
}
