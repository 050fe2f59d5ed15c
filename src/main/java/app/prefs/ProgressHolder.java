package app.prefs;

import app.util.Checks;
import app.decode.BitmapDecodeListener;
import app.dialogs.ScrapingEditorFragment;
import app.files.FileManager;
import app.metadata.MetadataListener;
import app.offline.OfflineCache;
import app.tasks.TaskRunnable;
/* Left out: used only with ProgressHolder kind 4 onCancel2 below:
import app.reader.ui.PageLoader;
*/
import app.reader.ui.ViewerPageAdapter;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.AlertDialogFragment;
import app.reader.ui3.DialogCallback;
import app.reader.util.TaggedDispatcher;
import app.util.PathUtils;
import app.ui.holder.ReaderPageViewHolder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Choreographer;
import android.view.View;

import androidx.emoji2.text.EmojiSpan;
import androidx.work.impl.WorkDatabase_Impl;

import br.com.telbetix.leitor_manga.EditComicActivity;

import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * One class serves many roles: kind picks which of holder and value are set and what types they
 * hold, so each method casts them to the types its own kind stores.
 */
public final class ProgressHolder implements DialogCallback, BitmapDecodeListener, MetadataListener {
   public int kind;

   public Object holder;

   public Object value;

   /**
    * Kind 18 leaves both fields null. Kind 19 must run on a thread with a Looper, because
    * Choreographer.getInstance() throws otherwise. Every other kind gets two 16-slot int arrays.
    */
   public ProgressHolder(int kind) {
      this.kind = kind;
      switch (kind) {
         case 18:
            return;
         case 19:
            this.value = Choreographer.getInstance();
            this.holder = Looper.myLooper();
            return;
         default:
            this.value = new int[16];
            this.holder = new int[16];
      }
   }

   private void ignore() {
   }

   private void skip() {
   }

   @Override
   public void onCancel2() {
      switch (this.kind) {
         /* Left out: a kind 4 dialog role (cancel a page loader) that nothing builds; kind 4 instances are the
            scraper's MetadataListener (ActionClickListener2), which never receives onCancel2.
         case 4:
            ((PageLoader)this.holder).cancel();
            break;
         */
         default:
            ((AlertDialogFragment)this.value).dismiss();
      }

   }

   /* Left out: emoji2's EmojiProcessor span callback, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public boolean a(CharSequence text, int start, int end, y_2 rasterizer) {
      if ((rasterizer.c & 4) > 0) {
         return true;
      } else {
         if (((c0_2)this.value) == null) {
            Spannable spannable;
            if (text instanceof Spannable) {
               spannable = (Spannable)text;
            } else {
               spannable = new SpannableString(text);
            }

            this.value = new c0_2(spannable);
         }

         // fails fast when no span factory is set
         ((EmojiSpanFactory)this.holder).getClass();
         EmojiSpan span = new EmojiSpan(rasterizer);
         ((c0_2)this.value).setSpan(span, start, end, 33);
         return true;
      }
   }
   */

   /* Left out: play-services-auth's token service call, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public Object callService(IBinder binder) throws RemoteException, AuthCallException, IOException {
      // Works in-process when the binder answers with a local interface; otherwise calls go
      // through a proxy under the same descriptor.
      int serviceVersion = k0.e;
      s0_2 service;
      if (binder == null) {
         service = null;
      } else {
         IInterface local = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
         if (local instanceof s0_2) {
            service = (s0_2)local;
         } else {
            service = new u_2(binder, "com.google.android.auth.IAuthManagerService", 0);
         }
      }

      String accountName = (String)this.value;
      Bundle options = (Bundle)this.holder;
      com.google.android.gms.internal.auth.a_2 proxy = (u_2)service;
      Parcel request = Parcel.obtain();
      request.writeInterfaceToken(proxy.f);
      request.writeString(accountName);
      com.google.android.gms.internal.auth.g.b(request, options);
      Parcel reply = proxy.c(request, 2);
      BaseBundle result = (Bundle)com.google.android.gms.internal.auth.g.a(reply, Bundle.CREATOR);
      reply.recycle();
      // A missing reply bundle is reported as an IOException. A bundle whose booleanResult is
      // false becomes an AuthCallException carrying its "Error" text, which may be null.
      if (result == null) {
         AuthServiceLog.logger.log("Service call returned null.");
         throw new IOException("Service unavailable.");
      }

      String error = result.getString("Error");
      if (result.getBoolean("booleanResult")) {
         return null;
      } else {
         throw new AuthCallException(error);
      }
   }
   */

   @Override
   public void onComplete() {
      ViewerPageAdapter adapter = (ViewerPageAdapter)this.holder;
      Activity activity = ((NewReaderFragment)adapter.host).getActivity();
      if (activity != null) {
         activity.runOnUiThread(new TaskRunnable(17, this));
      }
   }

   /* Left out: a JCA Mac wrapper (digest), merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public byte[] digest() {
      return ((Mac)this.holder).doFinal();
   }
   */

   /**
    * Needs the list created by the kind-12 constructor. String.valueOf writes a null param as
    * "null".
    */
   public void addParam(String name, Object param) {
      String entry = PathUtils.concat(name, "=", String.valueOf(param));
      ((ArrayList)this.value).add(entry);
   }

   /* Left out: BouncyCastle's curve precomputation, WorkManager's token map and a Glide frame decoder id, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public PrecomputedData transform(PrecomputedData existing) {
      switch (this.kind) {
         // A table of 2^width entries is built: width 6 (64 entries) above 250 order bits, else
         // width 5 (32 entries).
         case 1: {
            Curve curve = (Curve)this.value;
            AutoScrollState state;
            if (existing instanceof AutoScrollState) {
               state = (AutoScrollState)existing;
            } else {
               state = null;
            }

            int bits = CurveValue.orderBits(curve);
            int width;
            if (bits > 250) {
               width = 6;
            } else {
               width = 5;
            }

            int tableSize = 1 << width;
            // An existing state is reused when its table already holds at least tableSize entries.
            if (state != null) {
               CurveValue table = state.table;
               if (table != null && table.size() >= tableSize) {
                  return state;
               }
            }

            // Ceiling division. For 256 bits and width 6 the step is 43; for 224 bits and width 5
            // it is 45.
            int step = (bits + width - 1) / width;
            int count = width + 1;
            ScrollDeltaCalculator[] points = new ScrollDeltaCalculator[count];
            points[0] = (ScrollDeltaCalculator)this.holder;

            for(int index = 1; index < width; ++index) {
               points[index] = points[index - 1].shift(step);
            }

            // The extra slot holds points[0] minus points[1] and is kept as the state's offset.
            points[width] = points[0].subtract(points[1]);
            curve.normalizeAll(points, 0, count, null);
            ScrollDeltaCalculator[] lookup = new ScrollDeltaCalculator[tableSize];
            lookup[0] = points[0];

            // fills the lookup table with every sum of the precomputed points
            for(int bit = width - 1; bit >= 0; --bit) {
               ScrollDeltaCalculator point = points[bit];
               int stride = 1 << bit;

               for(int slot = stride; slot < tableSize; slot += stride << 1) {
                  lookup[slot] = lookup[slot - stride].add(point);
               }
            }

            curve.normalizeAll(lookup, 0, tableSize, null);
            state = new AutoScrollState();
            state.offset = null;
            state.table = null;
            state.width = -1;
            state.table = curve.createTable(lookup, tableSize);
            state.offset = points[width];
            state.width = width;
            return state;
         }
         default: {
            ScalarHolder owner = (ScalarHolder)this.value;
            CachedPoint cached;
            if (existing instanceof CachedPoint) {
               cached = (CachedPoint)existing;
            } else {
               cached = null;
            }

            // The cached point is kept only for the same owner; a different owner, or no point
            // yet, forces a new multiply.
            if (cached == null || cached.owner != owner || cached.point == null) {
               CurveParams params = owner.params;
               ScrollDeltaCalculator point = ((ScrollDeltaCalculator)this.holder).multiply((CurveValue)params.factor);
               cached = new CachedPoint();
               cached.owner = owner;
               cached.point = point;
            }

            return cached;
         }
      }
   }

   public boolean hasEntry(PopupMenuDialog id) {
      boolean found;
      // Every dispatcher access uses the private lock object made by the kind-3 constructor.
      synchronized(this.holder) {
         found = ((LinkedHashMap)((TaggedDispatcher)this.value).target).containsKey(id);
      }

      return found;
   }

   @Override
   public String getId() {
      return "FileDescriptorBitmapDecoder.com.bumptech.glide.load.data.bitmap";
   }

   @Override
   public Object getResult() {
      return (c0_2)this.value;
   }
   */

   @Override
   public void onBitmapReady(Bitmap bitmap) {
      ViewerPageAdapter adapter = (ViewerPageAdapter)this.holder;
      Activity activity = ((NewReaderFragment)adapter.host).viewerActivity;
      ReaderPageViewHolder pageHolder = (ReaderPageViewHolder)this.value;
      activity.runOnUiThread(new app.runnables.ResultRunnable(this, bitmap, pageHolder, 12));
   }

   /* Left out: Glide's video frame decoder, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public DecodedResource extractFrame(int width, int height, Object source) throws IOException {
      ParcelFileDescriptor descriptor = (ParcelFileDescriptor)source;
      // fails fast when no retriever factory is set
      ((RetrieverFactory)this.value).getClass();
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(descriptor.getFileDescriptor());
      Bitmap frame = retriever.getFrameAtTime();
      retriever.release();
      descriptor.close();
      BitmapStore store = (BitmapStore)this.holder;
      if (frame == null) {
         source = null;
      } else {
         source = new FrameResource(frame, store);
      }

      return (DecodedResource)source;
   }
   */

   @Override
   public void onSuccess(FileManager result) {
      // Kind 4: the comic editor's scraping sheet (app.ui, ActionClickListener2 kind 4); the others
      // serve the older editor's sheet (app.dialogs).
      if (this.kind == 4) {
         app.ui.ScrapingEditorFragment sheet = (app.ui.ScrapingEditorFragment) this.holder;
         if (sheet.getActivity() != null) {
            sheet.getActivity().runOnUiThread(new app.runnables.ResultRunnable(this, sheet, result, 17));
         }
         return;
      }
      Activity activity = (EditComicActivity)((ScrapingEditorFragment)this.holder).getActivity();
      // Nothing is posted when getActivity() returns null.
      if (activity != null) {
         activity.runOnUiThread(new app.runnables.ResultRunnable(this, activity, result, 16));
      }

   }

   /* Left out: the JCA Mac wrapper (init) and emoji2's font request callback, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public void initKey(byte[] key) throws MacSetupException {
      try {
         ((Mac)this.holder).init(new SecretKeySpec(key, (String)this.value));
      } catch (InvalidKeyException e) {
         throw new MacSetupException(e);
      }
   }

   public void onAuthResult(FontResult result) {
      androidx.biometric.m_2 executor = (androidx.biometric.m_2)this.holder;
      ActionCallback callback = (ActionCallback)this.value;
      int status = result.status;
      // Status 0 hands the typeface to the callback. Any other status is passed on as is, and both
      // paths run on the executor.
      if (status == 0) {
         Typeface typeface = result.typeface;
         executor.execute(new SwitchRunnable(18, callback, typeface, false));
      } else {
         executor.execute(new androidx.emoji2.text.j_2(status, 4, callback));
      }

   }
   */

   /**
    * Removes the token for id from the dispatcher, under the lock, and returns it.
    */
   /* Left out: WorkManager's start/stop token map, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   public WorkToken findWorkSpec(PopupMenuDialog id) {
      Checks.notNull("id", id);
      WorkToken token;
      synchronized(this.holder) {
         token = ((TaggedDispatcher)this.value).removeWork(id);
      }

      return token;
   }
   */

   @Override
   public void onDismiss() {
      int currentKind = this.kind;
   }

   @Override
   public void onError(String message) {
      // View.post runs the update on the button's UI thread.
      View button = (MaterialButton)this.value;
      button.post(new app.runnables.ResultRunnable(this, button, message, 15));
   }

   /* Left out: WorkManager's start/stop token map, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   public List findWorkSpecs(String workSpecId) {
      Checks.notNull("workSpecId", workSpecId);
      List tokens;
      synchronized(this.holder) {
         tokens = ((TaggedDispatcher)this.value).removeWorkBySpecId(workSpecId);
      }

      return tokens;
   }

   public WorkToken findWorkSpecInfo(PopupMenuDialog id) {
      WorkToken token;
      synchronized(this.holder) {
         // Returns the existing token for id or creates one, under the lock.
         token = ((TaggedDispatcher)this.value).getOrCreate(id);
      }

      return token;
   }
   */

   @Override
   public void onConfirm() {
      switch (this.kind) {
         case 4:
            ((OfflineCache)this.value).retryDownload();
            break;
         default:
            ((EditComicActivity)this.holder).finish();
      }

   }

   @Override
   public String toString() {
      switch (this.kind) {
         /* Left out: kind 14 printed WindowInsetsAnimationCompat bounds (androidx.core); nothing builds it.
         case 14:
            StringBuilder bounds = new StringBuilder("Bounds{lower=");
            bounds.append((InsetsValues)this.value);
            bounds.append(" upper=");
            bounds.append((InsetsValues)this.holder);
            bounds.append("}");
            return bounds.toString();
         */
         case 12:
            // Kind 12 prints like "Holder{a=1, b=2}", with no separator after the last entry.
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.holder.getClass().getSimpleName());
            builder.append('{');
            ArrayList params = (ArrayList)this.value;
            int size = params.size();

            for(int index = 0; index < size; ++index) {
               builder.append((String)params.get(index));
               if (index < size - 1) {
                  builder.append(", ");
               }
            }

            builder.append('}');
            return builder.toString();
         default:
            return super.toString();
      }
   }

   /* Left out: the JCA Mac wrapper (update), merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   @Override
   public void update(byte input) {
      ((Mac)this.holder).update(input);
   }

   @Override
   public void update(byte[] input) {
      ((Mac)this.holder).update(input);
   }

   @Override
   public void update(byte[] input, int offset, int length) {
      ((Mac)this.holder).update(input, offset, length);
   }
   */

   /**
    * Argument order differs from the (value, kind, holder) constructor below, so keep holder and
    * value in their right places.
    */
   public ProgressHolder(int kind, Object holder, Object value, boolean unused) {
      this.kind = kind;
      this.holder = holder;
      this.value = value;
   }

   public ProgressHolder(Object value, int kind, Object holder) {
      this.kind = kind;
      this.value = value;
      this.holder = holder;
   }

   /**
    * Kind 12 collects parameters for toString.
    */
   public ProgressHolder(Object holder) {
      this.kind = 12;
      this.holder = holder;
      this.value = new ArrayList<>();
   }

   /* Left out: WorkManager's tag DAO, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   public ProgressHolder(WorkDatabase_Impl database) {
      this.kind = 0;
      this.value = database;
      this.holder = new TagInsertAdapter(database, false, 3);
   }
   */

   /**
    * NoSuchAlgorithmException from the provider lookup is rethrown as MacSetupException.
    */
   /* Left out: the JCA Mac wrapper, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   public ProgressHolder(String algorithm, BouncyCastleProvider provider) throws MacSetupException {
      this.kind = 9;
      this.value = algorithm;
      try {
         this.holder = Mac.getInstance(algorithm, provider);
      } catch (NoSuchAlgorithmException e) {
         throw new MacSetupException(e);
      }
   }
   */

   /* Left out: Glide's video frame decoder, WorkManager's tag bundle and start/stop token map, merged into this class by the shrinker; nothing of the app calls it and the library runs its own.
   public ProgressHolder(BitmapStore store, int unused) {
      this(new RetrieverFactory(), store, unused);
   }

   public ProgressHolder(RetrieverFactory factory, BitmapStore store, int unused) {
      this.kind = 10;
      this.value = factory;
      this.holder = store;
   }

   public ProgressHolder(TagBundle bundle) {
      this.kind = 16;
      this.value = (Registry)bundle.registry;
      // The tags are copied into a set, so duplicates collapse and later changes to bundle.tags
      // are not seen here.
      this.holder = new HashSet<>((Collection)bundle.tags);
   }

   public ProgressHolder(TaggedDispatcher dispatcher) {
      this.kind = 3;
      this.value = dispatcher;
      // The private object is the lock for all dispatcher calls.
      this.holder = new Object();
   }
   */
}
