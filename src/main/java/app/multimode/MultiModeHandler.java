package app.multimode;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.adapter.ComicGridAdapter;
import app.adapter.ComicLibraryAdapter;
import app.adapter.ComicPopupMenu;
import app.adapter.CoverTransitionListener;
import app.comicinfo.Collection2;
import androidx.core.app.ActivityOptionsCompat;
import app.cover.ImageTarget;
import app.dialogs.CollectionInfoFragment;
import app.reader.ui2.BatchActionCallback;
import app.reader.ui2.CollectionListAdapter;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.CoverTransitionTask;
import app.reader.ui2.LibraryActionListener;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.TapListener;
import app.reader.ui2.FragmentHolder;
import app.accessibility.HostDelegate;
import app.layout.LayoutChangeHandler;
import app.comicinfo2.ComicInfo;
import app.tasks.PageView;
import app.library2.LibraryMode;
import app.thumbnail.ThumbnailTask;
import app.ui2.TouchDismissListener;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import app.ui.holder.ComicItemViewHolder;
import app.metadata.toc.ReaderKeyFrameLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.DerivationParameters;
import org.bouncycastle.crypto.Digest;

// Shared implementation selected by mode: curve configuration (0), stream bitmap decoder (1),
// collection item taps (2), category grid taps (3), library list taps (4) and concatenation KDF (5).
public final class MultiModeHandler implements TapListener {
   /**
    * Each field's meaning depends on mode, so every method casts them to the types its mode's
    * constructor stored; calling a method from another mode fails with a ClassCastException.
    */
   public int mode;
   public Object sharedInfo;
   public final int size;
   public Object source;
   public Object publicInfo;

   /* Left out: BouncyCastle's EC curve configuration, merged into this class by the shrinker (modes 0, 1 and 5); nothing of the app builds those modes.
   public MultiModeHandler(Curve curve, int coordinateSystem, Point basePoint, Params curveParams) {
      this.mode = 0;
      this.sharedInfo = curve;
      this.size = coordinateSystem;
      this.source = basePoint;
      this.publicInfo = curveParams;
   }
   */

   public MultiModeHandler(PageView adapter, Parcelable item, int position, Object extra, int mode) {
      this.mode = mode;
      this.sharedInfo = adapter;
      this.source = item;
      this.size = position;
      this.publicInfo = extra;
   }

   /* Left out: BouncyCastle's KDF and Glide's stream bitmap decoder, merged into this class by the shrinker (modes 0, 1 and 5); nothing of the app builds those modes.
   public MultiModeHandler(Digest digest) {
      this.mode = 5;
      this.source = digest;
      this.size = digest.getDigestSize();
   }

   public MultiModeHandler(BitmapPool pool, int decodeFormat) {
      this(Downsampler.INSTANCE, pool, decodeFormat);
      this.mode = 1;
   }

   public MultiModeHandler(Downsampler downsampler, BitmapPool pool, int decodeFormat) {
      this.mode = 1;
      this.source = downsampler;
      this.publicInfo = pool;
      this.size = decodeFormat;
   }
   */

   public MultiModeHandler(ComicLibraryAdapter adapter, ComicItemViewHolder holder, ComicBookData comic, int position) {
      this.mode = 4;
      this.sharedInfo = adapter;
      this.source = holder;
      this.publicInfo = comic;
      this.size = position;
   }

   /**
    * Most significant byte first; 258 becomes 00 00 01 02. The array needs at least four bytes.
    */
   public static void writeIntBigEndian(int value, byte[] out) {
      out[0] = (byte)(value >>> 24);
      out[1] = (byte)(value >>> 16);
      out[2] = (byte)(value >>> 8);
      out[3] = (byte)value;
   }

   /**
    * The caller's curve must support the coordinate system and newCurve must return a separate
    * instance; the copy is filled while locked so no other thread sees it half set.
    */
   /* Left out: BouncyCastle's EC curve configuration, merged into this class by the shrinker (modes 0, 1 and 5); nothing of the app builds those modes.
   public final Curve copyWithCurve() {
      if (((Curve)this.sharedInfo).supportsCoordinateSystem(this.size)) {
         Curve curve = ((Curve)this.sharedInfo).newCurve();
         if (curve != (Curve)this.sharedInfo) {
            synchronized(curve) {
               curve.coordinateSystem = this.size;
               curve.basePoint = (Point)this.source;
               curve.curveParams = (Params)this.publicInfo;
               return curve;
            }
         } else {
            throw new IllegalStateException("implementation returned current curve");
         }
      } else {
         throw new IllegalStateException("unsupported coordinate system");
      }
   }
   */

   /**
    * Output is hash(counter || otherInfo || sharedSecret) blocks with a four-byte big-endian
    * counter starting at 1; changing this input order or the counter start changes every derived
    * key. init must run first, or the byte arrays read below are null.
    */
   /* Left out: BouncyCastle's concatenation KDF and Glide's stream bitmap decoder (StreamBitmapDecoder/Downsampler), merged into this class by the shrinker (modes 0, 1 and 5); nothing of the app builds those modes.
   @Override
   public int generateBytes(byte[] out, int outOff, int len) {
      Digest digest = (Digest)this.source;
      // Zero or negative lengths are rejected before the digest is touched.
      if (len <= 0) {
         throw new IllegalArgumentException("len must be > 0");
      }
      if (out.length - len < 0) {
         throw new c0_2("output buffer too small");
      }
      int digestSize = this.size;
      byte[] hash = new byte[digestSize];
      byte[] counterBytes = new byte[4];
      // Clears any input left in the digest so each call derives from the same state.
      digest.reset();
      int counter = 1;
      int written = 0;
      // Full blocks come first. With digestSize 32 and len 70, counters 1 and 2 fill 64 bytes, the
      // loop exits with counter 3, and the tail block copies only its first 6 bytes. With len 64
      // the loop also leaves written equal to len, so no tail block is made.
      if (len > digestSize) {
         do {
            writeIntBigEndian(counter, counterBytes);
            digest.update(counterBytes, 0, 4);
            byte[] publicBytes = (byte[])this.publicInfo;
            digest.update(publicBytes, 0, publicBytes.length);
            byte[] sharedBytes = (byte[])this.sharedInfo;
            digest.update(sharedBytes, 0, sharedBytes.length);
            digest.doFinal(hash, 0);
            System.arraycopy(hash, 0, out, written, digestSize);
            written += digestSize;
         } while (counter++ < len / digestSize);
      }
      // Also the only path when len is at most one digest, which then uses counter 1.
      if (written < len) {
         writeIntBigEndian(counter, counterBytes);
         digest.update(counterBytes, 0, 4);
         byte[] publicBytes = (byte[])this.publicInfo;
         digest.update(publicBytes, 0, publicBytes.length);
         byte[] sharedBytes = (byte[])this.sharedInfo;
         digest.update(sharedBytes, 0, sharedBytes.length);
         digest.doFinal(hash, 0);
         System.arraycopy(hash, 0, out, written, len - written);
      }
      return len;
   }

   @Override
   public final String getId() {
      // The id is built once and cached in sharedInfo; mode 1 constructors leave that field null
      // so the first call fills it.
      if ((String)this.sharedInfo == null) {
         StringBuilder builder = new StringBuilder("StreamBitmapDecoder.com.bumptech.glide.load.resource.bitmap");
         builder.append(((Downsampler)this.source).getId());
         int format = this.size;
         String formatName;
         // Only formats 1, 2 and 3 are named; any other value ends in throw null, a
         // NullPointerException.
         if (format != 1) {
            if (format != 2) {
               if (format != 3) {
                  throw null;
               }

               formatName = "PREFER_RGB_565";
            } else {
               formatName = "PREFER_ARGB_8888";
            }
         } else {
            formatName = "ALWAYS_ARGB_8888";
         }

         builder.append(formatName);
         this.sharedInfo = builder.toString();
      }

      return (String)this.sharedInfo;
   }

   @Override
   public Resource decode(int width, int height, Object data) {
      InputStream stream = (InputStream)data;
      Downsampler downsampler = (Downsampler)this.source;
      BitmapPool pool = (BitmapPool)this.publicInfo;
      int decodeFormat = this.size;
      ByteArrayPool bytePool = ByteArrayPool.INSTANCE;
      // Both buffers are borrowed from the shared pool and handed back in the finally block,
      // whether decoding succeeds or fails.
      byte[] tempStorage = bytePool.getBytes();
      byte[] streamBuffer = bytePool.getBytes();
      BitmapFactory.Options options;
      // Options objects are reused across decodes; a fresh one gets the same defaults that a
      // released one is expected to carry.
      synchronized(Downsampler.class) {
         ArrayDeque queue = Downsampler.OPTIONS_QUEUE;
         synchronized(queue) {
            options = (BitmapFactory.Options)queue.poll();
         }
         if (options == null) {
            options = new BitmapFactory.Options();
            options.inTempStorage = null;
            options.inDither = false;
            options.inScaled = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = null;
            options.inJustDecodeBounds = false;
            options.outWidth = 0;
            options.outHeight = 0;
            options.outMimeType = null;
            options.inBitmap = null;
            options.inMutable = true;
         }
      }
      RecyclableStream bufferedStream = new RecyclableStream(stream, streamBuffer);
      MarkableStream markableStream = MarkableStream.obtain(bufferedStream);
      ImageSource imageSource = new ImageSource(markableStream);
      Bitmap result;
      try {
         // Marks 5 MiB (5 × 1024 × 1024) so the header parser can read ahead and the stream can
         // rewind to the start for the real decode.
         markableStream.mark(5242880);
         int orientation = 0;
         // A header that cannot be parsed only loses rotation; orientation stays 0 and decoding
         // continues.
         try {
            orientation = new ImageHeaderParser(markableStream).getOrientation();
         } catch (IOException e) {
            if (Log.isLoggable("Downsampler", 5)) {
               Log.w("Downsampler", "Cannot determine the image orientation from header", e);
            }
         } finally {
            try {
               markableStream.reset();
            } catch (IOException e) {
               if (Log.isLoggable("Downsampler", 5)) {
                  Log.w("Downsampler", "Cannot reset the input stream", e);
               }
            }
         }

         options.inTempStorage = tempStorage;
         // The first pass reads only dimensions; the flag must be cleared again before
         // downsampleWithSize or no pixels would be decoded.
         options.inJustDecodeBounds = true;
         Downsampler.decodeBounds(imageSource, bufferedStream, options);
         options.inJustDecodeBounds = false;
         int[] dimensions = {options.outWidth, options.outHeight};
         int inWidth = dimensions[0];
         int inHeight = dimensions[1];
         int degrees;
         // EXIF orientations 3 and 4 need 180 degrees, 5 and 6 need 90, 7 and 8 need 270; mirrored
         // variants share the rotation of their pair.
         switch (orientation) {
            case 3:
            case 4:
               degrees = 180;
               break;
            case 5:
            case 6:
               degrees = 90;
               break;
            case 7:
            case 8:
               degrees = 270;
               break;
            default:
               degrees = 0;
               break;
         }

         // Integer.MIN_VALUE as a target side means keep the source size on that side.
         if (height == Integer.MIN_VALUE) {
            height = inHeight;
         }
         if (width == Integer.MIN_VALUE) {
            width = inWidth;
         }

         int exactSampleSize;
         // For a quarter turn the source sides are swapped, so the sample size is computed against
         // the dimensions as they will be displayed.
         if (degrees != 90 && degrees != 270) {
            exactSampleSize = downsampler.getSampleSize(inWidth, inHeight, width, height);
         } else {
            exactSampleSize = downsampler.getSampleSize(inHeight, inWidth, width, height);
         }
         // Rounds down to a power of two and never below 1; an exact size of 6 becomes 4, and 0
         // becomes 1.
         int sampleSize = Math.max(1, exactSampleSize == 0 ? 0 : Integer.highestOneBit(exactSampleSize));
         Bitmap downsampled = Downsampler.downsampleWithSize(imageSource, bufferedStream, options, pool, inWidth, inHeight, sampleSize, decodeFormat);

         // Read errors captured inside the markable stream surface here as a RuntimeException
         // instead of yielding a partly decoded bitmap.
         IOException streamException = markableStream.exception;
         if (streamException != null) {
            throw new RuntimeException(streamException);
         }
         if (downsampled != null) {
            result = ImageUtils.rotateByExif(downsampled, pool, orientation);
            // When rotation produced a new bitmap, the unrotated one goes back to the pool, or is
            // recycled if the pool refuses it.
            if (!downsampled.equals(result) && !pool.put(downsampled)) {
               downsampled.recycle();
            }
         } else {
            result = null;
         }
      } finally {
         bytePool.releaseBytes(tempStorage);
         bytePool.releaseBytes(streamBuffer);
         markableStream.release();
         Downsampler.releaseOptions(options);
      }

      // A failed decode gives null, not an empty resource.
      return result == null ? null : new BitmapResource(result, pool);
   }
   */

   @Override
   public final void onClick(View view, int xOffset, int yOffset) {
      LibraryMode readerMode = LibraryMode.MODE_LIBRARY;
      int position = this.size;
      switch(this.mode) {
      case 2: {
         CollectionListAdapter collectionAdapter = (CollectionListAdapter)this.sharedInfo;
         Context context = collectionAdapter.context;
         Collection2 collection = (Collection2)this.source;
         // Position 0 in the collection list does nothing on tap.
         if (position != 0) {
            String tags = collection.tagFilter;
            // Blank or missing tags and names fall back to the localized placeholder strings.
            String message = tags != null && !tags.trim().isEmpty() ? tags.trim() : context.getString(R.string.library_collection_empty_tags);
            LibraryFlexFragment host = collectionAdapter.host;
            ArrayList comics = (ArrayList)this.publicInfo;
            String name = collection.name;
            String title = name != null && !name.trim().isEmpty() ? collection.name : context.getString(R.string.library_collection_title);
            host.openCategoryExpanded(view, title, comics, 5, null, message);
         }
         return;
      }
      case 3: {
         ComicItemViewHolder holder = (ComicItemViewHolder)this.publicInfo;
         ComicBookData comic = (ComicBookData)this.source;
         ComicGridAdapter gridAdapter = (ComicGridAdapter)this.sharedInfo;
         ArrayList selected = gridAdapter.selectedItems;
         gridAdapter.selectedPosition = position;
         HostDelegate delegate = gridAdapter.settings;
         // In action mode a tap toggles selection: remove returns true when the comic was already
         // selected, so it is unchecked; otherwise it is added and checked.
         if (((ComicCategoryExpandedFragment)delegate.target).inActionMode) {
            if (selected.remove(comic)) {
               holder.bindCheckable(true, false);
            } else {
               selected.add(comic);
               holder.bindCheckable(true, true);
            }

            BatchActionCallback callback = gridAdapter.callback;
            if (callback != null) {
               callback.onRefreshRequested();
            }
         } else {
            ComicCategoryExpandedFragment fragment = (ComicCategoryExpandedFragment)delegate.target;
            Intent intent = new Intent(fragment.activity, ViewerActivity.class);
            intent.putExtra("reader_mode", readerMode);
            // The viewer reads the filtered list from the application object, so it is set before
            // launching.
            KuroReaderApp.getInstance().setFilteredList(fragment.comicList);
            intent.putExtra("comic_data", comic);
            intent.putExtra("cover", comic.cover);
            ComicInfo metadata = comic.metadata;
            if (metadata != null && metadata.getTitle() != null && fragment.useMetadataTitle) {
               intent.putExtra("title", comic.metadata.getTitle());
            } else {
               intent.putExtra("title", Utils.buildComicTitle(comic));
            }

            // The cover transition is best effort; a failure there must not stop the viewer from
            // opening.
            try {
               int index = fragment.comicList.indexOf(comic);
               // Only comics still present in the fragment's list get a transition task.
               if (index != -1) {
                  CoverTransitionTask task = new CoverTransitionTask(index, 0, fragment);
                  fragment.activity.setExitSharedElementCallback(task);
               }
            } catch (Exception ignored) {
            }

            FlexMainActivity activity = fragment.activity;
            View cover = view.findViewById(R.id.comic_cover);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, cover, "cover_transit");
            fragment.startActivityForResult(intent, 1000, options.toBundle());
         }
         return;
      }
      default: {
         ComicItemViewHolder holder = (ComicItemViewHolder)this.source;
         ComicBookData comic = (ComicBookData)this.publicInfo;
         ComicLibraryAdapter libraryAdapter = (ComicLibraryAdapter)this.sharedInfo;
         ArrayList selected = libraryAdapter.selectedComics;
         libraryAdapter.selectedPosition = position;
         FragmentHolder fragmentHolder = libraryAdapter.settings;
         if (fragmentHolder.owner.actionMode) {
            if (selected.remove(comic)) {
               holder.bindCheckable(true, false);
            } else {
               selected.add(comic);
               holder.bindCheckable(true, true);
            }

            LibraryActionListener listener = libraryAdapter.categoryFilter;
            if (listener != null) {
               listener.refreshComicList();
            }
         } else {
            LibraryFlexFragment fragment = fragmentHolder.owner;
            Intent intent = new Intent(fragment.activity, ViewerActivity.class);
            intent.putExtra("reader_mode", readerMode);
            intent.putExtra("comic_data", comic);
            intent.putExtra("cover", comic.cover);
            ComicInfo metadata = comic.metadata;
            if (metadata != null && metadata.getTitle() != null && fragment.useMetadataTitle) {
               intent.putExtra("title", comic.metadata.getTitle());
            } else {
               intent.putExtra("title", Utils.buildComicTitle(comic));
            }

            // Clears any previously selected index before the viewer opens from the library list.
            KuroReaderApp.getInstance().selectedIndex = -1;
            KuroReaderApp.getInstance().setFilteredList(((ComicLibraryAdapter)fragment.adapter).comics);
            View cover = view.findViewById(R.id.comic_cover);
            Pair pair = new Pair(cover, "cover_transit");
            // The comic is refreshed before launching so its latest state is shown when the viewer
            // returns with request code 1000.
            fragment.refreshComic(comic);
            fragment.startActivityForResult(intent, 1000, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.activity, pair).toBundle());
         }
         return;
      }
      }
   }

   @Override
   public final void onLongPress(View view, int xOffset, int yOffset) {
      int position = this.size;
      switch(this.mode) {
      case 2: {
         LibraryFlexFragment host = ((CollectionListAdapter)this.sharedInfo).host;
         Collection2 collection = (Collection2)this.source;
         CollectionInfoFragment dialog = new CollectionInfoFragment();
         dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
         Bundle bundle = new Bundle();
         bundle.putParcelable("comicCollection", collection);
         dialog.setArguments(bundle);
         dialog.show(host.activity.getSupportFragmentManager(), "create_Collection_dialog");
         return;
      }
      case 3: {
         ComicGridAdapter gridAdapter = (ComicGridAdapter)this.sharedInfo;
         ComicCategoryExpandedFragment fragment = (ComicCategoryExpandedFragment)gridAdapter.settings.target;
         if (!fragment.inActionMode) {
            ComicBookData comic = (ComicBookData)this.source;
            app.reader.ui2.ComicPopupMenu popup = fragment.popupMenu;
            // A second long press on the comic whose popup is already open leaves it alone; a
            // popup for a different comic is dismissed first.
            if (popup != null) {
               if (popup.comic.id == comic.id) {
                  return;
               }
               popup.dismiss();
            }
            fragment.popupMenu = new app.reader.ui2.ComicPopupMenu(fragment, fragment.activity, comic);
            fragment.popupMenu.showAsDropDown(view, xOffset, yOffset);
         } else {
            // No selection happens until an item has been tapped, since selectedPosition stays -1
            // until then.
            int end = gridAdapter.selectedPosition;
            ArrayList selected = gridAdapter.selectedItems;
            if (gridAdapter.recyclerView != null && end != -1) {
               // select the whole range between the last tapped item and this one
               if (end <= position) {
                  int swap = end;
                  end = position;
                  position = swap;
               }
               // Inclusive range: a last tap at 7 and a long press at 3, or the reverse, both
               // select positions 3 to 7. Comics already selected are not added twice.
               for (; position < end + 1; position++) {
                  ComicBookData data = gridAdapter.getComic(position);
                  if (!selected.contains(data)) {
                     selected.add(data);
                  }
                  // Holders exist only for visible rows; off-screen items are selected in the list
                  // and pick up the check mark when bound.
                  ComicItemViewHolder itemHolder = (ComicItemViewHolder)gridAdapter.recyclerView.findViewHolderForAdapterPosition(position);
                  if (itemHolder != null) {
                     itemHolder.bindCheckable(true, true);
                  }
               }
               gridAdapter.callback.onRefreshRequested();
            }
         }
         return;
      }
      default: {
         ComicLibraryAdapter libraryAdapter = (ComicLibraryAdapter)this.sharedInfo;
         if (!libraryAdapter.settings.owner.actionMode) {
            ComicBookData comic = (ComicBookData)this.publicInfo;
            ComicPopupMenu menu = new ComicPopupMenu(libraryAdapter, ((ComicItemViewHolder)this.source).rootView, comic);
            View content = menu.popupView;
            // A menu whose content is still attached is dismissed before its views are rebuilt.
            if (content != null && content.getParent() != null) {
               menu.dismiss(true);
            }
            // Dismiss flags are cleared so the rebuilt menu is not treated as already closing.
            menu.dismissing = false;
            Activity activity = libraryAdapter.activity;
            ReaderKeyFrameLayout root = new ReaderKeyFrameLayout(menu, activity, 1);
            int touchSlop = ViewConfiguration.get(root.getContext()).getScaledTouchSlop();
            root.setOnTouchListener(new TouchDismissListener(touchSlop, 1, menu));
            menu.popupView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.popup_menu_comic_home, root);
            menu.topButton = (CircleButton)menu.popupView.findViewById(R.id.btn_favorite);
            menu.topButton.setIcon(comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
            menu.topButton.setTooltip(comic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
            menu.middleButton = (CircleButton)menu.popupView.findViewById(R.id.btn_info);
            menu.bottomButton = (CircleButton)menu.popupView.findViewById(R.id.btn_remove);
            menu.bottomButton = (CircleButton)menu.popupView.findViewById(R.id.btn_remove);
            TextView collectionText = (TextView)menu.popupView.findViewById(R.id.popup_collection);
            TextView changeCoverText = (TextView)menu.popupView.findViewById(R.id.popup_change_cover);
            TextView editText = (TextView)menu.popupView.findViewById(R.id.popup_edit);
            TextView shareText = (TextView)menu.popupView.findViewById(R.id.popup_share);
            TextView multiSelectText = (TextView)menu.popupView.findViewById(R.id.popup_multi_select);
            // The loop bound must match the length of this array of eight click targets.
            View[] clickable = {menu.topButton, menu.middleButton, menu.bottomButton, collectionText, changeCoverText, editText, shareText, multiSelectText};
            for (int index = 0; index < 8; index++) {
               clickable[index].setOnClickListener(menu);
            }

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.setTitle(ComicPopupMenu.class.getSimpleName());
            params.packageName = activity.getPackageName();
            params.type = 1003;
            params.width = -1;
            params.height = -1;
            params.format = -3;
            params.windowAnimations = R.style.Tooltip_Animation;
            params.flags = 262176;
            menu.container = (ViewGroup)activity.getWindow().getDecorView();
            // The menu attaches and fades its background in from alpha 0 to 1 right away only when
            // the decor view is shown; otherwise attaching waits for the next pre-draw.
            if (menu.container.isShown()) {
               menu.showOverlay();
               View background = menu.blurOverlay;
               if (background != null) {
                  background.setAlpha(0.0F);
                  Utils.fadeViewTo(menu.blurOverlay, 1.0F, null);
               }
            } else {
               menu.container.getViewTreeObserver().addOnPreDrawListener(menu.clickListener);
            }

            root.addOnLayoutChangeListener(new LayoutChangeHandler(menu, root));
            ImageView popupCover = (ImageView)menu.popupView.findViewById(R.id.comic_cover);
            View popupPanel = menu.popupView.findViewById(R.id.menu_popup);
            popupPanel.setClipToOutline(true);
            ViewManager windowManager = (WindowManager)activity.getSystemService("window");
            // The root is added, and the thumbnail and title loaded, only when the window service
            // is available.
            if (windowManager != null) {
               windowManager.addView(root, params);
               View anchorCover = menu.anchorView.findViewById(R.id.comic_cover);
               popupCover.getViewTreeObserver().addOnGlobalLayoutListener(new CoverTransitionListener(menu, popupCover, anchorCover, popupPanel));
               ThumbnailTask task = PoolThumbnailRequest.createParams(libraryAdapter.thumbnailOptions);
               task.setComic(comic);
               // The thumbnail is requested at 150 × 225 dp in pixels, a 2:3 cover.
               int thumbWidth = Utils.dpToPixels(150);
               int thumbHeight = Utils.dpToPixels(225);
               task.width = thumbWidth;
               task.height = thumbHeight;
               task.pageSource = new ImageTarget((ImageView)menu.popupView.findViewById(R.id.comic_cover), 2);
               task.createRequest().enqueue();
               String title = KuroReaderApp.getInstance().thumbnailCache.buildTitle(comic);
               // The title view stays hidden when no title resolves or the layout has no title
               // view.
               if (title != null && menu.popupView.findViewById(R.id.comic_title) != null) {
                  menu.popupView.findViewById(R.id.comic_title).setVisibility(View.VISIBLE);
                  ((TextView)menu.popupView.findViewById(R.id.comic_title)).setText(title);
               }
            }
         } else {
            int end = libraryAdapter.selectedPosition;
            ArrayList selected = libraryAdapter.selectedComics;
            // Same inclusive range selection as the grid, here reading from the adapter's comic
            // list.
            if (libraryAdapter.recyclerView != null && end != -1) {
               // select the whole range between the last tapped item and this one
               if (end <= position) {
                  int swap = end;
                  end = position;
                  position = swap;
               }
               for (; position < end + 1; position++) {
                  ComicBookData data = libraryAdapter.comics.get(position);
                  if (!selected.contains(data)) {
                     selected.add(data);
                  }
                  ComicItemViewHolder itemHolder = (ComicItemViewHolder)libraryAdapter.recyclerView.findViewHolderForAdapterPosition(position);
                  if (itemHolder != null) {
                     itemHolder.bindCheckable(true, true);
                  }
               }
               libraryAdapter.categoryFilter.refreshComicList();
            }
         }
         return;
      }
      }
   }

   /**
    * Only KdfParameters are accepted; they supply the otherInfo and shared secret read by
    * generateBytes.
    */
   /* Left out: BouncyCastle's concatenation KDF, merged into this class by the shrinker (modes 0, 1 and 5); nothing of the app builds those modes.
   @Override
   public final void init(DerivationParameters parameters) {
      if (parameters instanceof KdfParameters) {
         KdfParameters kdfParameters = (KdfParameters)parameters;
         this.publicInfo = kdfParameters.otherInfo;
         this.sharedInfo = kdfParameters.sharedSecret;
      } else {
         throw new IllegalArgumentException("KDF parameters required for generator");
      }
   }
   */
}
