/*
 * Background work for three jobs chosen by mode, with the shared fields holding different things
 * for each. Mode 0 copies an archive's pages, plus ComicInfo.xml from the app's files directory if
 * present, into a new zip file in a target folder. It reports bytes, progress, errors, success and
 * cancel through a TaskCallback in listener, and deletes the partial file on failure or cancel.
 * Mode 1 decodes a full bitmap and its EXIF orientation for a TileImageView. Any other mode builds
 * a tile decoder and reads the image size. In modes 1 and above, onPostExecute installs the result
 * in the view under the view's lock.
 */
package app.ui4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.subscaleview.decoder.SkiaImageDecoder;

import app.archive.BaseArchive;
import app.decoder.ClassDecoderFactory;
import app.decoder.DecoderFactory;
import app.decoder.TileDecoder;
import app.viewer.TileImageView;
import app.files.ComicFiles;
import app.reader.ReaderUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public final class ComicTask extends AsyncTask
{
    /**
     * Mode 0: context is the application Context, source the BaseArchive, extra the output file
     * name. Other modes: weak references to the view, the Context and the DecoderFactory.
     */
    public final Object context, source, extra;
    /**
     * result is the target folder, decoded Bitmap or TileDecoder by mode; listener is a
     * TaskCallback in mode 0 and the caught Exception in the other modes.
     */
    public Object result, listener;
    /**
     * Mode 0 sets this to the output file's absolute path once all checks pass, so it stays null
     * on early failure; other modes store the image Uri.
     */
    public Comparable location;
    public final int mode;

    /**
     * Targets a "Comics" folder under the primary volume's path; the application context is kept
     * rather than the caller's.
     */
    public ComicTask(Context paramContext, BaseArchive archive, String stringParam)
    {
        mode = 0;
        context = paramContext.getApplicationContext();
        this.source = archive;
        this.extra = stringParam;
        result = new File(ReaderUtils.getPrimaryVolume((Context) context).path + "/Comics");
    }

    /**
     * Same as above, but the target folder is the given path.
     */
    public ComicTask(Context paramContext, BaseArchive archive, String stringParam, String location)
    {
        mode = 0;
        context = paramContext.getApplicationContext();
        this.source = archive;
        this.extra = stringParam;
        result = new File(location);
    }

    /**
     * Weak references let the view, context and decoder factory be collected while decoding runs;
     * a cleared reference makes doInBackground return null. Both switch branches store the same
     * values.
     */
    public ComicTask(TileImageView view, Context context, DecoderFactory decoder, Uri uri, int mode)
    {
        this.mode = mode;
        switch (mode)
        {
            case 2:
            {
                this.context = new WeakReference(view);
                this.source = new WeakReference(context);
                this.extra = new WeakReference(decoder);
                location = uri;
                break;
            }
            default:
            {
                this.context = new WeakReference(view);
                this.source = new WeakReference(context);
                this.extra = new WeakReference(decoder);
                this.location = uri;
                break;
            }
        }
    }

    public void onCancelled()
    {
        switch (mode)
        {
            case 0:
            {
                super.onCancelled();
                if (listener != null)
                {
                    ((TaskCallback) listener).onCancel();
                }
                // The null check covers a cancel that arrives before the output path is chosen.
                if (location != null && new File((String) location).exists())
                {
                    new File((String) location).delete();
                }
                break;
            }
            default:
            {
                super.onCancelled();
                break;
            }
        }
    }

    /**
     * Value is the Integer orientation returned by doInBackground in mode 1, or null when decoding
     * failed or a reference was cleared.
     */
    private void showBitmap(Object Value)
    {
        Integer value = (Integer) Value;
        final TileImageView imageView = (TileImageView) ((WeakReference) this.context).get();
        final Bitmap bitmap = (Bitmap) this.result;

        if (imageView != null)
        {
            if (bitmap != null && value != null)
            {
                final int orientation = value;
                synchronized (imageView)
                {
                    imageView.debug("onImageLoaded");

                    // The view is reset only when it already holds a size that differs from the
                    // new bitmap's, e.g. 800x1200 replaced by 1000x1500.
                    if (imageView.sWidth > 0 && imageView.sHeight > 0 && (imageView.sWidth != bitmap.getWidth() || imageView.sHeight != bitmap.getHeight()))
                    {
                        imageView.reset(false);
                    }
                    // Recycle any bitmap the view still holds.
                    if (imageView.bitmap != null)
                    {
                        imageView.bitmap.recycle();
                    }

                    imageView.bitmapIsCached = false;
                    imageView.bitmap = bitmap;
                    imageView.sWidth = bitmap.getWidth();
                    imageView.sHeight = bitmap.getHeight();
                    imageView.sOrientation = orientation;
                    // Both checks run before the test so neither is skipped by short-circuiting;
                    // the view is invalidated and relaid out if either returns true.
                    boolean hasNewSize = imageView.checkReady();
                    boolean sizeChanged = imageView.checkImageLoaded();
                    if (hasNewSize || sizeChanged)
                    {
                        imageView.invalidate();
                        imageView.requestLayout();
                    }
                }
            }
            else if (((Exception) listener) != null)
            {
                List list = TileImageView.VALID_ORIENTATIONS;
            }
        }
    }

    public final void onPostExecute(Object Value)
    {
        switch (mode)
        {
            case 0:
            {
                // Value is the Boolean from doInBackground; true means every page up to the loop's
                // end was written and the zip closed.
                super.onPostExecute((Boolean) Value);
                if (isCancelled())
                {
                    if (listener != null)
                    {
                        ((TaskCallback) listener).onCancel();
                    }
                    if (new File((String) location).exists())
                    {
                        new File((String) location).delete();
                    }
                }
                else if (Boolean.TRUE.equals(Value))
                {
                    if (listener != null)
                    {
                        ((TaskCallback) listener).onSuccess((String) location);
                    }
                }
                else if (location != null && new File((String) location).exists())
                {
                    new File((String) location).delete();
                }
                break;
            }
            case 1:
            {
                showBitmap(Value);
                break;
            }
            default:
            {
                // Holds width, height and EXIF orientation in that order, as filled by
                // doInBackground; any other shape or null is ignored.
                int[] Tiles = (int[]) Value;
                final TileImageView imageView = (TileImageView) ((WeakReference) this.context).get();
                final TileDecoder decoder = (TileDecoder) this.result;
                if (imageView != null && decoder != null && Tiles != null && Tiles.length == 3)
                {
                    final int sWidth = Tiles[0];
                    final int sHeight = Tiles[1];
                    final int sOrientation = Tiles[2];
                    synchronized (imageView)
                    {
                        imageView.debug("onTilesInited sWidth=%d, sHeight=%d, sOrientation=%d", sWidth,
                                sHeight, imageView.orientation);
                        // When the new size differs from a size already set, the view is reset and
                        // any full bitmap from an earlier load is recycled, so the tiles don't mix
                        // with it.
                        if (imageView.sWidth > 0 && imageView.sHeight > 0 && (imageView.sWidth != sWidth || imageView.sHeight != sHeight)) {
                            imageView.reset(false);
                            if (imageView.bitmap != null) {
                                imageView.bitmap.recycle();
                                imageView.bitmap = null;
                                imageView.bitmapIsCached = false;
                            }
                        }
                        // The decoder built in the background becomes the view's decoder before
                        // the size fields are set and readiness is checked.
                        imageView.decoder = decoder;
                        imageView.sWidth = sWidth;
                        imageView.sHeight = sHeight;
                        imageView.sOrientation = sOrientation;
                        imageView.checkReady();
                        // Build the base layer once the maximum tile size is known and the view has been laid out.
                        if (!imageView.checkImageLoaded()
                                && imageView.maxTileWidth > 0 && imageView.maxTileWidth != Integer.MAX_VALUE
                                && imageView.maxTileHeight > 0 && imageView.maxTileHeight != Integer.MAX_VALUE
                                && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                            imageView.initialiseBaseLayer(new Point(imageView.maxTileWidth, imageView.maxTileHeight));
                        }
                        imageView.invalidate();
                        imageView.requestLayout();
                    }
                }
                else if (((Exception)listener) != null)
                {
                    List list = TileImageView.VALID_ORIENTATIONS;
                }
                break;
            }
        }
    }

    public final Object doInBackground(Object[] Params)
    {
        switch (mode)
        {
            case 0:
            {
                // In mode 0, result holds the target folder set by the constructor.
                File comicTarget = (File) this.result;
                BaseArchive baseArchive = (BaseArchive) this.source;

                TaskCallback callback = (TaskCallback) listener;
                if (callback != null)
                {
                    // Reports the source archive's size on disk before any check, so the callback
                    // learns the total even when the copy fails early.
                    callback.onBytes(new File(baseArchive.archivePath).length());
                }
                InputStream inStream = null;
                OutputStream outputStream = null;
                ZipOutputStream zos = null;
                InputStream comicInfoInputStream = null;
                InputStream inputStream = null;
                try
                {
                    // A missing or unreadable archive throws here and ends in the generic
                    // storage-write error below.
                    inStream = new FileInputStream(baseArchive.archivePath);
                    // Checks run in order: folder read-only, folder cannot be created, output file
                    // already exists, not enough free space; each reports its own error and
                    // returns false before any file is created.
                    if (comicTarget.exists() && !comicTarget.canWrite())
                    {
                        if (callback != null)
                        {
                            callback.onError(R.string.error_storage_read_only);
                        }
                        return false;
                    }
                    // mkdir creates only the last folder level, so a missing parent folder also
                    // gives the mkdir error.
                    if (!comicTarget.exists() && !comicTarget.mkdir())
                    {
                        if (callback != null)
                        {
                            callback.onError(R.string.error_mkdir);
                        }
                        return false;
                    }

                    File cbzFile = new File(comicTarget, (String) extra);
                    if (cbzFile.exists())
                    {
                        if (callback != null)
                        {
                            callback.onError(R.string.error_storage_file_exists);
                        }
                        return false;
                    }
                    else if (comicTarget.getFreeSpace() < inStream.available())
                    {
                        if (callback != null)
                        {
                            callback.onError(R.string.error_storage_not_enough_space);
                        }
                        return false;
                    }

                    location = cbzFile.getAbsolutePath();
                    outputStream = new FileOutputStream(cbzFile);
                    zos = new ZipOutputStream(new BufferedOutputStream(outputStream));
                    zos.setComment("Generated with KuroReader Pro for android");
                    byte data[] = new byte[1024];

                    int count;
                    int totalFiles = baseArchive.getPageCount();
                    // An optional ComicInfo.xml in the app's files directory is written as the
                    // first zip entry, copied in 1024-byte chunks.
                    File comicInfoFile = new File((new File(((Context) context).getFilesDir().getAbsolutePath())), "ComicInfo.xml");
                    if (comicInfoFile.exists())
                    {
                        comicInfoInputStream = new BufferedInputStream(new FileInputStream(comicInfoFile), 1024);
                        zos.putNextEntry(new ZipEntry("ComicInfo.xml"));
                        while ((count = comicInfoInputStream.read(data, 0, 1024)) != -1)
                        {
                            zos.write(data, 0, count);
                        }
                        comicInfoInputStream.close();
                    }

                    String imageName;
                    int progress, prevProgress = 0;
                    // With the preference off, folder parts are dropped, so "ch1/001.jpg" becomes
                    // "001.jpg"; two pages with the same base name then raise the duplicate-entry
                    // ZipException handled below.
                    boolean keepFolderStructure = KuroReaderApp.getInstance().prefs.getBooleanPreference("edit_keep_folder_structure", false);

                    // The loop stops between pages on cancel; the zip is then closed with the
                    // pages so far and true is returned, and the cancel paths delete the file.
                    // With zero pages the loop never runs, so the division below never divides by
                    // zero.
                    for (int i = 0; i < baseArchive.getPageCount() && !isCancelled(); i++)
                    {
                        imageName = baseArchive.getPageName(i);
                        if (!keepFolderStructure && imageName.contains("/"))
                        {
                            imageName = imageName.substring(imageName.lastIndexOf("/") + 1);
                        }

                        inputStream = new BufferedInputStream(baseArchive.openPageStream(i), 1024);
                        zos.putNextEntry(new ZipEntry(imageName));
                        while ((count = inputStream.read(data, 0, 1024)) != -1)
                        {
                            zos.write(data, 0, count);
                        }
                        inputStream.close();
                        // Progress uses the page index before the page counts as done: with 8
                        // pages it goes 0, 12, 25, 37, 50, 62, 75, 87, and the final 100 is sent
                        // after the loop.
                        progress = (i * 100) / totalFiles;
                        if (prevProgress != progress)
                        {
                            if (callback != null)
                            {
                                // The new percentage is reported, and only when the value
                                // changes. This limits how often the callback is called.
                                callback.onProgress(Math.min(100, progress));
                            }
                        }
                        // Updated every page so only changes trigger a callback.
                        prevProgress = progress;
                    }
                    // Closing the zip writes its central directory; without it the file is not a
                    // readable archive.
                    zos.close();
                    inStream.close();
                    if (callback != null)
                    {
                        callback.onProgress(100);
                    }
                    return true;
                }
                catch (ZipException e)
                {
                    e.printStackTrace();
                    // A duplicate entry name gets its own message; other zip errors pass their raw
                    // message to the callback.
                    if (e.getMessage() != null && e.getMessage().startsWith("duplicate entry:"))
                    {
                        if (callback != null)
                        {
                            callback.onError(R.string.edit_comic_save_error_duplicate_entry);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onError(e.getMessage());
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (callback != null)
                    {
                        callback.onError(R.string.error_storage_write);
                    }
                }
                finally
                {
                    // Each stream is closed again here so every failure path releases them;
                    // streams closed earlier are closed a second time.
                    ComicFiles.closeQuietly(inputStream);
                    ComicFiles.closeQuietly(comicInfoInputStream);
                    ComicFiles.closeQuietly(zos);
                    ComicFiles.closeQuietly(outputStream);
                    ComicFiles.closeQuietly(inStream);
                }
                // Reached only after an exception was caught, so the caller deletes any partial
                // file.
                return false;
            }
            case 1:
            {
                // Mode 1: the decoder class from the factory is instantiated and used as a
                // SkiaImageDecoder; the Bitmap goes to result and the returned orientation is
                // passed to showBitmap.
                Uri vu = (Uri) this.location;
                try
                {
                    String sourceUri = vu.toString();
                    Context bitmapContext = (Context) ((WeakReference) source).get();
                    DecoderFactory decoderFactory = (DecoderFactory) ((WeakReference) extra).get();
                    TileImageView created = (TileImageView) ((WeakReference) this.context).get();
                    if (bitmapContext != null && decoderFactory != null && created != null)
                    {
                        created.debug("BitmapLoadTask.doInBackground");
                        this.result = ((SkiaImageDecoder) ((ClassDecoderFactory) decoderFactory).decoderClass.newInstance()).decode(bitmapContext, vu);
                        return TileImageView.getExifOrientation(created, bitmapContext, sourceUri);
                    }
                    return null;
                }
                catch (Exception tte)
                {
                    List list = TileImageView.VALID_ORIENTATIONS;
                    Log.e("j", "Failed to load bitmap", tte);
                    // The exception is kept in listener, where onPostExecute reads it as an
                    // Exception.
                    listener = tte;
                    return null;
                }
                catch (OutOfMemoryError tte)
                {
                    List list = TileImageView.VALID_ORIENTATIONS;
                    Log.e("j", "Failed to load bitmap - OutOfMemoryError", tte);
                    // OutOfMemoryError is wrapped so listener always holds an Exception, which the
                    // casts in onPostExecute rely on.
                    listener = new RuntimeException(tte);
                    return null;
                }
            }
            default:
            {
                // Other modes: the decoder is stored in result before init, and init returns the
                // full image size used for the tiles.
                Uri vu = (Uri) this.location;
                try
                {
                    String sourceUri = vu.toString();
                    final Context context = (Context) ((WeakReference) source).get();
                    final DecoderFactory decoderFactory = (DecoderFactory) ((WeakReference) extra).get();
                    final TileImageView imageView = (TileImageView) ((WeakReference) this.context).get();
                    if (context != null && decoderFactory != null && imageView != null) {
                        imageView.debug("TilesInitTask.doInBackground");
                        TileDecoder decoder = (TileDecoder) ((ClassDecoderFactory) decoderFactory).decoderClass.newInstance();
                        this.result = decoder;
                        Point Dimensions = decoder.init(context, vu);
                        int[] Tiles = new int[3];
                        Tiles[0] = Dimensions.x;
                        Tiles[1] = Dimensions.y;
                        Tiles[2] = TileImageView.getExifOrientation(imageView, context, sourceUri);
                        return Tiles;
                    }
                }
                catch (Exception e)
                {
                    List list = TileImageView.VALID_ORIENTATIONS;
                    Log.e("j", "Failed to initialise bitmap decoder", e);
                    // Failures return null, so onPostExecute skips installing the decoder.
                    listener = e;
                }
                return null;
            }
        }
    }
}
