package app.ui4;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.reader.VisibilityAnimListener;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

/**
 * Progress listener for the comic save. Each method casts the Object fields to the type it needs,
 * so a field holding another type fails there with ClassCastException.
 */
public final class ProgressCallback implements TaskCallback {
   public Object activity;
   public long fileId;
   public Object progressBar;

   /* Left out: smbj's own cancel-request sender (Connection internals), merged in by the shrinker; the app
      never calls it and smbj keeps its own.
   // Sends a cancel request for the pending message; a failure is only logged.
   public void sendCancel() {
      com.hierynomus.smbj.connection.Connection connection = (com.hierynomus.smbj.connection.Connection)this.activity;
      com.hierynomus.mssmb2.SMB2Dialect session = (com.hierynomus.mssmb2.SMB2Dialect)connection.d.b.e;
      long id = this.fileId;
      rb.h_2 pending = (rb.h_2)this.progressBar;
      long headerId = pending.c;
      long extraId = pending.f;
      ua.m_2 command = ua.m_2.SMB2_CANCEL;
      va.a_2 request = new va.a_2(4, session, command, id, 0L);
      ua.s_2 header = (ua.s_2)request.a;
      header.f = headerId;
      // Flag bit 2 and the extra id are set together, and only when the pending entry's extra id
      // is non-zero.
      if(extraId != 0L) {
         header.k |= 2L;
         header.g = extraId;
      }

      label6: {
         // Only gb.b_2 reaches the log line below; any other exception from the send propagates to
         // the caller.
         try {
            connection.h.q(this.fileId).n(request);
         } catch (gb.b_2 e) {
            break label6;
         }

         return;
      }

      com.hierynomus.smbj.connection.Connection.S.b("Failed to send {}", request);
   }
   */

   @Override
   public void onBytes(long fileId) {
      // Kept for sendCancel, which builds its request with this id. The bar maximum of 100 matches
      // onProgress treating 100 as the end.
      this.fileId = fileId;
      ((ProgressBar)this.progressBar).setMax(100);
      ((EditComicActivity)this.activity).runOnUiThread(new SaveScreenRunnable(this, 0));
   }

   @Override
   public void onCancel() {
      View view = ((EditComicActivity)this.activity).findViewById(R.id.finish_saving);
      int width = view.getWidth();
      int height = view.getHeight();
      // Radius is the view's diagonal, so 300 by 400 gives 500; the reveal animates from that
      // radius down to 0.
      float radius = (float)Math.sqrt(width * width + height * height);
      int left = view.getLeft();
      int viewWidth = view.getWidth();
      int top = view.getTop();
      int centerX = viewWidth / 2 + left;
      Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, view.getHeight() / 2 + top, radius, 0.0F);
      animator.addListener(new VisibilityAnimListener(view, 10));
      animator.start();
   }

   @Override
   public void onError(int code) {
      ((EditComicActivity)this.activity).runOnUiThread(new SaveComicTask(this, code, 0));
   }

   @Override
   public void onError(String message) {
      ((EditComicActivity)this.activity).runOnUiThread(new SaveResultRunnable(this, message, 1));
   }

   @Override
   public void onProgress(int progress) {
      Activity owner = (EditComicActivity)this.activity;
      ((ProgressBar)this.progressBar).setProgress(progress);
      // Values 2 to 100 post a status update, while 0 and 1 only move the bar; at 100 the status
      // update is posted before the finishing text.
      if(progress <= 100 && progress > 1) {
         owner.runOnUiThread(new SaveComicTask(this, progress, 1));
      }

      if(progress == 100) {
         owner.runOnUiThread(new SaveScreenRunnable(this, 1));
      }

   }

   @Override
   public void onSuccess(String result) {
      ((EditComicActivity)this.activity).runOnUiThread(new SaveResultRunnable(this, result, 0));
   }
}
