/*
 * Runnable that performs one step on a PoolThumbnailRequest, chosen by an action code. Code 3 sets
 * state 6 and posts a code-0 task to the UI. Code 0 then notifies the page source once. Code 2,
 * and any code above 3, hand the request's bitmap to the page source. Code 1 has no effect.
 */
package app.thumbnail;

import app.cover.OrientationHelper;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

public final class RequestTask implements Runnable {

   public final int action;
   public final PoolThumbnailRequest request;


   public RequestTask(PoolThumbnailRequest request, int action) {
      this.action = action;
      this.request = request;
   }

   public final void run() {
      switch(this.action) {
      case 0: {
         ThumbnailTask params = this.request.params;
         if(params != null) {
            OrientationHelper pageSource = params.pageSource;
            // The request is marked cancelled before onLayoutComplete runs, so a second code-0
            // task for the same request returns without notifying again.
            if(pageSource != null && !this.request.cancelled) {
               this.request.cancelled = true;
               pageSource.onLayoutComplete();
               return;
            }
         }
         break;
      }
      case 1: {
         ThumbnailTask params = this.request.params;
         break;
      }
      case 2: {
         ThumbnailTask params = this.request.params;
         if(params != null) {
            OrientationHelper pageSource = params.pageSource;
            if(pageSource != null) {
               pageSource.applyBitmap(this.request.bitmap);
            }
         }

         // The bitmap reference is dropped after it is handed over, and a request whose state is 4
         // or above is recycled.
         this.request.bitmap = null;
         if(this.request.state >= 4) {
            this.request.recycle();
            return;
         }
         break;
      }
      default: {
         ThumbnailTask params = this.request.params;
         if(params != null) {
            OrientationHelper pageSource = params.pageSource;
            if(pageSource != null) {
               pageSource.applyBitmap(this.request.bitmap);
            }
         }

         this.request.bitmap = null;
         if(this.request.state >= 4) {
            this.request.recycle();
            return;
         }
         break;
      }
      // This case is matched by value even though it comes after default. A request at state 4 or
      // above is recycled, yet it still has waiting cleared, is set to state 6 and gets a code-0
      // task posted.
      case 3:
         if(this.request.state >= 4) {
            this.request.recycle();
         }

         this.request.waiting = false;
         this.request.state = 6;
         this.request.postToUi(new RequestTask(this.request, 0));
      }

   }
}
