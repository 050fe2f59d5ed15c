package app.accessibility;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import androidx.viewpager2.widget.ViewPager2;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.archive.ExtractionListener;
import app.comic.content.SmbClient;
import app.core.MessageHolder;
import app.dialogs.CoverSelectorFragment;
import app.folder.ServerLogin;
/* Left out: an import of a library-internal role below
import app.layout.LayoutParamsProvider;
*/
import app.util.ConnectionFactory;
/* Left out: imports used only by the library parts left out below.
import app.popup.DismissListener;
*/
import app.reader.action.TapZone;
import app.reader.scale.OnPinchListener;
import app.reader.ui.ExtractionMessageRunnable;
import app.reader.ui.ProgressUpdateTask;
import app.reader.ui.FragmentHolder;
import app.reader.ui.ViewerPageAdapter;
import app.reader.ui2.DeferredUiTask;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.TaskHandle;
import app.reader.ui3.DialogCallback;
/* Left out: types of the library-internal roles below
import app.status.Gauge;
import crypto.dh.DhDomain;
import crypto.dh.DhGenParams;
import crypto.dh.DhPrivateKey;
import crypto.dh.DhPublicKey;
import crypto.dh.util.DhUtils;
import crypto.params.KeyGenParams;
import image.target.ImageTarget;
import image.transition.ImageTransitionHandler;
import smb.contexts.CreateContextList;
import smb.handler.FileBinding;
import smb.handler.RequestHandler;
*/
import smb.login.StatusException;
/* Left out: imports used only by the library parts left out below.
import smb.messages.CreateContext;
import smb.messages.Smb2Bytes;
import smb.messages.Smb2Header;
import smb.messages.Smb2Request;
import smb.messages.SymlinkContext;
import smb.paths.FileRequest;
import smb.resolve.ResolveChain;
import smb.resolve.ResolveException;
import smb.resolve.SymlinkResolver;
import smb.session.FilterChain;
import text.charset.Encodings;
*/
import app.util.PathUtils;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shared delegate; each role works on the object held in {@link #target}.
 */
public final class HostDelegate implements DialogCallback, OnPinchListener, PageAdvanceListener, ExtractionListener {
   /**
    * Set once by getInstance and then shared. It is created under a lock on KuroReaderApp.class.
    */
   public static volatile HostDelegate instance;
   /**
    * Each role casts this to the type it needs. Calling a method of another role throws
    * ClassCastException.
    */
   public Object target;

   public HostDelegate(Object target) {
      this.target = target;
   }

   public HostDelegate() {
   }

   // Singleton that keeps the list of open SMB clients.
   public static HostDelegate getInstance() {
      // Checked again inside the lock, so two threads that pass the first check still create only
      // one delegate.
      if (instance == null) {
         synchronized(KuroReaderApp.class) {
            if (instance == null) {
               // In the singleton, target is the client list that findOrCreateEntry scans.
               Object clients = new ArrayList();
               HostDelegate delegate = new HostDelegate();
               delegate.target = clients;
               instance = delegate;
            }
         }
      }

      return instance;
   }

   /**
    * Hierarchical is always false; only the row count, column count and selection mode come from
    * the caller.
    */
   public static HostDelegate createCollectionInfo(int rowCount, int columnCount, int selectionMode) {
      return new HostDelegate(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
   }

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it): NestedScrollView fling target, image cross-fade, SMB2 request filter, FAB size
   @Override
   public float getScrollFactor() {
      // The sign is flipped compared with the view's own vertical scroll factor.
      return -((NestedScrollView)this.target).getVerticalScrollFactorCompat();
   }

   @Override
   public void stopFling() {
      ((NestedScrollView)this.target).d.abortAnimation();
   }

   @Override
   public void onImageLoadFailed() {
   }

   @Override
   public Object apply(FilterChain chain, FileRequest request, RequestHandler handler) {
      // Passes the request straight to the handler and does not use the chain.
      return handler.handle(request);
   }

   @Override
   public int getButtonHeight() {
      return ((ExtendedFloatingActionButton)this.target).getMeasuredHeight();
   }
   */

   @Override
   public boolean advancePage(View view) {
      // Only the current item of the given pager is read. The move happens on the pager held in
      // the MessageHolder's extra, for example from item 3 to 4 with smooth scroll. The method
      // returns true even when user input is disabled and nothing moves.
      ViewPager2 pager = (ViewPager2)view;
      Object holder = this.target;
      int currentItem = pager.getCurrentItem();
      ViewPager2 targetPager = (ViewPager2)((MessageHolder)holder).extra;
      if (targetPager.isUserInputEnabled()) {
         targetPager.setCurrentItem(currentItem + 1, true);
      }

      return true;
   }

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it)
   @Override
   public int getContentWidth() {
      ExtendedFloatingActionButton button = (ExtendedFloatingActionButton)this.target;
      // Example: width 200, padding 16 and 20, o2 16, p2 20 gives 200 - 16 - 20 + 16 + 20 = 200.
      return button.getMeasuredWidth() - button.getPaddingStart() - button.getPaddingEnd() + button.o2 + button.p2;
   }
   */

   @Override
   public void onFileDone(String message, boolean success, boolean finished) {
      CoverSelectorFragment fragment = (CoverSelectorFragment)this.target;
      // When getActivity() returns null the message is dropped rather than queued.
      if (fragment.getActivity() != null) {
         fragment.getActivity().runOnUiThread(new ExtractionMessageRunnable(this, success, finished, message, 2));
      }

   }

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it): image cross-fade
   @Override
   public boolean crossFadeImage(Object resource, ImageTarget imageTarget) {
      // Cross-fades from the shown drawable over 300 ms and returns true. With no current
      // drawable, the call goes to the handler held in target and false is returned.
      Drawable next = (Drawable)resource;
      View view = imageTarget.view;
      Drawable current = ((ImageView)view).getDrawable();
      if (current != null) {
         TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, next});
         // Without cross-fade the old layer stays drawn underneath while the new one fades in.
         transition.setCrossFadeEnabled(true);
         transition.startTransition(300);
         ((ImageView)view).setImageDrawable(transition);
         return true;
      } else {
         ((ImageTransitionHandler)this.target).crossFadeImage(next, imageTarget);
         return false;
      }
   }
   */

   /**
    * Other statuses pass the request on unchanged. For this status the unparsed tail of the path
    * is rejoined to the symlink target, normalised, and sent on as a new request.
    */
   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it): SMB2 symlink resolver
   @Override
   public Object resolveSymlink(FilterChain chain, Smb2Request response, FileRequest request, ResolveChain next) throws ResolveException {
      // STATUS_STOPPED_ON_SYMLINK
      if (((Smb2Header)response.getHeader()).status == 2147483693L) {
         CreateContextList contexts = response.createContexts;
         // The first SymlinkContext in the list wins. A null list is treated as missing data.
         SymlinkContext notFound = null;
         SymlinkContext symlink = notFound;
         if (contexts != null) {
            Iterator iterator = contexts.items.iterator();

            while(true) {
               symlink = notFound;
               if (!iterator.hasNext()) {
                  break;
               }

               CreateContext context = (CreateContext)iterator.next();
               if (context instanceof SymlinkContext) {
                  symlink = (SymlinkContext)context;
                  break;
               }
            }
         }

         if (symlink == null) {
            String message = "Create failed for " + request + ": missing symlink data";
            throw new ResolveException(((Smb2Header)response.getHeader()).status, message);
         } else {
            String path = request.path;
            // nameLength counts bytes, in Encodings.CHARSET, at the end of the request path.
            int unparsedLength = symlink.nameLength;
            byte[] pathBytes;
            // A null path counts as zero bytes, so only a nameLength of 0 passes the range check.
            if (path == null) {
               pathBytes = Smb2Bytes.EMPTY;
            } else {
               pathBytes = path.getBytes(Encodings.CHARSET);
            }

            // Must be within 0 and the path's byte length, or the slice offsets go out of range.
            // With a 10-byte path and nameLength 4, the parsed part is bytes 0-5 and the unparsed
            // part is bytes 6-9.
            if (unparsedLength < 0 || unparsedLength > pathBytes.length) {
               String message = "Create failed for " + request + ": invalid symlink data";
               throw new ResolveException(((Smb2Header)response.getHeader()).status, message);
            }

            // Trailing part of the path that the server did not parse
            String unparsed = new String(pathBytes, pathBytes.length - unparsedLength, unparsedLength, Encodings.CHARSET);
            String substitute = symlink.target;
            String resolved;
            // An absolute target replaces the whole parsed part. A relative one replaces only its
            // last component.
            if (symlink.absolute) {
               resolved = PathUtils.concat(substitute, unparsed);
            } else {
               byte[] parsedBytes;
               if (path == null) {
                  parsedBytes = Smb2Bytes.EMPTY;
               } else {
                  parsedBytes = path.getBytes(Encodings.CHARSET);
               }

               String parsed = new String(parsedBytes, 0, parsedBytes.length - unparsedLength, Encodings.CHARSET);
               StringBuilder builder = new StringBuilder();
               // Example: parsed "dir\link" keeps "dir\" before the target and the tail are
               // joined. With no backslash the prefix stays empty.
               int lastSeparator = parsed.lastIndexOf("\\");
               if (lastSeparator != -1) {
                  builder.append(parsed, 0, lastSeparator);
                  builder.append('\\');
               }

               resolved = ConnectionFactory.joinRelative(builder, substitute, unparsed);
            }

            ArrayList parts = new ArrayList();
            int start = 0;

            while(true) {
               // Consecutive backslashes produce empty entries, and these are kept.
               int separator = resolved.indexOf('\\', start);
               if (separator == -1) {
                  parts.add(resolved.substring(start));

                  // Drop "." entries and collapse ".." with the entry before it
                  int index = 0;
                  // Example: a\b\..\.\c becomes a\c. A ".." at index 0 is dropped on its own and
                  // can never climb above the first entry.
                  while (index < parts.size()) {
                     String part = (String)parts.get(index);
                     if (".".equals(part)) {
                        parts.remove(index);
                        continue;
                     }

                     if ("..".equals(part)) {
                        if (index > 0) {
                           parts.remove(index);
                           --index;
                        }

                        parts.remove(index);
                        continue;
                     }

                     ++index;
                  }

                  StringBuilder joined = new StringBuilder();

                  for(int i = 0; i < parts.size(); ++i) {
                     if (i > 0) {
                        joined.append('\\');
                     }

                     joined.append((String)parts.get(i));
                  }

                  String normalized = joined.toString();
                  // Kind and flags are kept; only the path is replaced before the chain continues.
                  request = new FileRequest(request.kind, request.flags, normalized);
                  return next.proceed(request);
               }

               parts.add(resolved.substring(start, separator));
               start = separator + 1;
            }
         }
      } else {
         return next.proceed(request);
      }
   }
   */

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it)
   @Override
   public int getPaddingEnd() {
      return ((ExtendedFloatingActionButton)this.target).p2;
   }

   @Override
   public int getPaddingStart() {
      return ((ExtendedFloatingActionButton)this.target).o2;
   }
   */

   @Override
   public void onProgress(int current, int total) {
      CoverSelectorFragment fragment = (CoverSelectorFragment)this.target;
      if (fragment.getActivity() != null) {
         fragment.getActivity().runOnUiThread(new ProgressUpdateTask(this, current, total, 3));
      }

   }

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it)
   @Override
   public FileBinding getBinding() {
      return (Gauge)this.target;
   }
   */

   @Override
   public void onComplete() {
      CoverSelectorFragment fragment = (CoverSelectorFragment)this.target;
      // With zero loaded images an error is shown instead of the deferred UI task.
      if (fragment.loadTask.getPageCount() == 0) {
         fragment.showError(
            R.string.error_opening_file, 
            R.string.error_opening_file_no_images, 
            null);
      } else if (fragment.getActivity() != null) {
         fragment.getActivity().runOnUiThread(new DeferredUiTask(4, this));
      }

   }

   // Reuses a connected client for the same login, otherwise connects a new one.
   public SmbClient findOrCreateEntry(ServerLogin login) throws IOException, StatusException {
      // A client is reused only when its login is equal and its socket is still open. Entries with
      // closed sockets are skipped but stay in the list.
      ArrayList clients = (ArrayList)this.target;
      Iterator iterator = clients.iterator();

      SmbClient client;
      do {
         if (!iterator.hasNext()) {
            client = new SmbClient();
            client.login = login;
            // If connect throws, the list is left unchanged.
            client.connect();
            clients.remove(client);
            clients.add(client);
            return client;
         }

         client = (SmbClient)iterator.next();
      } while(!client.login.equals(login) || !client.connection.isConnected());

      return client;
   }

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it): DH key pair generator, NestedScrollView fling
   @Override
   public void init(KeyGenParams params) {
      DhGenParams dhParams = (DhGenParams)params;
      // generateKeyPair reads the domain and random from target, so init must run first.
      this.target = dhParams;
      com.google.android.gms.internal.auth.p_2.k(dhParams.domain.prime);
      DhDomain domain = ((DhGenParams)this.target).domain;
      ((org.bouncycastle.crypto.l_2)org.bouncycastle.crypto.CryptoServicesRegistrar.e.get()).getClass();
   }

   @Override
   public AsymmetricCipherKeyPair generateKeyPair() {
      BigInteger defaultValue = DhUtils.DEFAULT_VALUE;
      Object holder = this.target;
      DhDomain domain = ((DhGenParams)holder).domain;
      SecureRandom random = (SecureRandom)((DhGenParams)holder).random;
      BigInteger privateValue = DhUtils.generatePrivateKey(domain, random);
      // Public value is g^x mod p. With p 23, g 5 and x 6, 5^6 = 15625 and 15625 mod 23 = 8.
      BigInteger publicValue = domain.generator.modPow(privateValue, domain.prime);
      return new AsymmetricCipherKeyPair(new DhPublicKey(publicValue, domain), new DhPrivateKey(privateValue, domain));
   }

   @Override
   public boolean flingBy(float velocity) {
      // A zero velocity leaves any running fling untouched. Otherwise the running fling is stopped
      // first and the velocity is truncated to int.
      if (velocity == 0.0F) {
         return false;
      } else {
         this.stopFling();
         ((NestedScrollView)this.target).j((int)velocity);
         return true;
      }
   }
   */

   @Override
   public void onDismiss() {
      ((NewReaderFragment)((FragmentHolder)this.target).fragment).viewerActivity.onBackPressed();
   }

   /* Left out: library-internal role merged in by the shrinker (its library keeps its own; no app code calls it)
   @Override
   public ViewGroup.LayoutParams createLayoutParams() {
      // -2 is WRAP_CONTENT for both width and height.
      return new ViewGroup.LayoutParams(-2, -2);
   }
   */

   @Override
   public void onCancel2() {
   }

   @Override
   public void onConfirm() {
   }

   public void dispatchAction(TapZone zone) {
      NewReaderFragment fragment = (NewReaderFragment)((ViewerPageAdapter)this.target).host;
      // When readingDirection is 4, taps are ignored entirely.
      if (fragment.readingDirection != 4) {
         // While controls are hidden and one_touch_fullscreen is on (default true), a tap only
         // shows the controls and runs no zone action.
         if (fragment.fullscreen && fragment.settings.getBooleanPreference("one_touch_fullscreen", true)) {
            fragment.setFullscreen(false);
         } else {
            fragment.performAction(fragment.readerSettings.findActionForZone(zone, fragment.readingDirection));
         }
      }

   }

   // Fades the mini status bar in on touch down and restarts its hide timer afterwards.
   public void onStatusBarTouch(MotionEvent event) {
      MiniStatusBarView statusBar = ((NewReaderFragment)((ViewerPageAdapter)this.target).host).miniStatusBar;
      if (statusBar != null) {
         int action = event.getActionMasked();
         // 0 is ACTION_DOWN; 1, 2 and 3 are UP, MOVE and CANCEL.
         if (action != 0) {
            if (action == 1 || action == 2 || action == 3) {
               TaskHandle handle = statusBar.settings;
               if (handle != null) {
                  handle.touch();
               } else {
                  // The first touch after the bar is created builds the handle from
                  // clockUpdateInterval. Later touches reuse it.
                  statusBar.settings = new TaskHandle(statusBar.clockUpdateInterval, 2, statusBar);
               }
            }
         } else if (!statusBar.defaultVisible) {
            statusBar.defaultVisible = true;
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(500L);
            animation.setStartOffset(0L);
            // Keeps alpha at 1 after the animation ends; without it the bar reverts to its earlier
            // alpha.
            animation.setFillAfter(true);
            statusBar.rootView.startAnimation(animation);
         }
      }

   }
}
