/*
 * Holds a cover image, container, title and volume text views, and the thumbnail request for one
 * item; the constructor leaves every field null, so the creating code must assign them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import app.tasks.BaseViewHolder;

public final class ThumbnailViewHolder extends BaseViewHolder {
  public   ImageView coverView;
  public   FrameLayout container;
  public   TextView titleView;
  public   TextView volumeView;
  public       PoolThumbnailRequest thumbnailRequest;

  public ThumbnailViewHolder(View view) {
    super(view);

  }
}
