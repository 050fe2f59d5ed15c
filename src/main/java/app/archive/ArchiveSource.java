/*
 * Presents a folder of loose image files as a paged comic, read from the local file system, a
 * content-uri document tree or an SMB share, chosen by the provider code of the root header (0, 5
 * or 3). openArchive records that root, and startLoading then walks it through listEntries, sorts
 * the resulting pages and moves currentPage to the target header when one is given. Each page
 * accessor fetches the entry by index from pageEntries and branches on root.provider again: it
 * opens a File by the entry name, the entry uri through the content resolver, or the uri through
 * the shared SMB client. Bytes are decoded through BitmapJniWrapper or BitmapFactory, and any
 * other provider code yields null.
 */
package app.archive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.image.BitmapJniWrapper;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.archive2.ComicArchiveEntry;
import smb.login.StatusException;
import app.folder.FileFilter;
import app.folder.FileHeader;
import app.folder.ServerLogin;
import smb.LocalStorageBackend;
import smb.SmbProvider;

public final class ArchiveSource extends BaseArchive {
    /**
     * SMB connection shared by listing and page reads; listEntries stores it only after
     * isConnected succeeds, so while it is null every SMB page read returns null.
     */
    public SmbProvider client;
    /**
     * Folder header passed to openArchive; its provider code picks the branch in listing and in
     * every page accessor.
     */
    public FileHeader root;
    /**
     * When non-null, listEntries skips subfolders and startLoading opens at the page whose name
     * equals this header's path.
     */
    public FileHeader target;

    @Override // app.archive.BaseArchive
    public final boolean isDirectlyReadable() {
        return true;
    }

    @Override // app.archive.BaseArchive
    public final boolean usesByteCache() {
        return false;
    }

    @Override // app.archive.BaseArchive
    public final void close() {
        // Only the inherited cache directory is removed; the SMB client and the entry lists are
        // left as they are.
        File file = this.cacheDir;
        if (file != null) {
            Utils.deleteRecursively(file, false);
        }
    }

    @Override // app.archive.BaseArchive
    public final ArchiveHandler getArchive() {
        return null;
    }

    @Override // app.archive.BaseArchive
    public final InputStream readComicInfoStream() {
        return null;
    }

    @Override // app.archive.BaseArchive
    public final Bitmap decodePageScaled(int i, int reqWidth, int reqHeight, int flags) {
        // Reads the whole page into memory and lets the native decoder resize it; any exception,
        // IOException or StatusException included, turns into null.
        try {
            byte[] data = readPageData(i);
            if (data != null) {
                return BitmapJniWrapper.decodeResizeImageBytes(data, reqWidth, reqHeight, true, flags);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    @Override // app.archive.BaseArchive
    public final void openFile(File file, Context c) {
        // Unlike openArchive this does not set root, which startLoading and all page accessors
        // dereference, so root has to be assigned some other way before those are called.
        this.context = c;
        this.entries = new ArrayList<>();
        this.pageEntries = new ArrayList<>();
        this.archivePath = file.getAbsolutePath();
        this.extension = "folder";
    }

    @Override // app.archive.BaseArchive
    public final void openArchive(Context c, FileHeader instance) {
        this.context = c;
        this.entries = new ArrayList<>();
        this.pageEntries = new ArrayList<>();
        this.archivePath = instance.path;
        this.root = instance;
        this.extension = "folder";
    }

    @Override // app.archive.BaseArchive
    public final void startLoading(final ExtractionListener extractionListener) {
        // Listing runs synchronously on the calling thread, and onComplete fires afterwards even
        // when the list is empty because listing failed.
        ArrayList<ArchiveEntry> entries = listEntries(this.root);
        this.pageEntries = entries;
        // Sorting comes before the target search so that currentPage indexes the sorted order that
        // the page accessors use.
        Collections.sort(entries, new EntryNameComparator(2, this));
        if (this.target != null) {
            // The first entry whose name matches wins; if none matches, currentPage keeps its
            // previous value.
            for (int i = 0; i < this.pageEntries.size(); i++) {
                if (((ArchiveEntry) this.pageEntries.get(i)).name.equals(this.target.path)) {
                    this.currentPage = i;
                    break;
                }
            }
        }
        if (extractionListener != null) {
            extractionListener.onComplete();
        }
    }

    /**
     * Builds the page list depth first, turning each file into a ComicArchiveEntry of type 1 named
     * by its path. When target is set, folders are not descended into, so only the direct files of
     * root are listed. A StatusException ends the walk and returns whatever was collected, and a
     * provider code other than 3, 0 or 5 gives an empty list.
     */
    public final ArrayList<ArchiveEntry> listEntries(final FileHeader root) {
        final FileHeader fileHeader = this.target;
        final ArrayList<ArchiveEntry> arrayList = new ArrayList<>();
        try {
            // provider 3: SMB share
            if (root.provider == 3) {
                boolean connected = false;
                if (this.client != null) {
                    // An existing client is trusted as connected without checking it again.
                    connected = true;
                } else {
                    SmbProvider smbProvider = new SmbProvider();
                    // The saved login is looked up by the host and user info of the root uri; with
                    // no match nothing is listed.
                    ServerLogin loginServerData = smbProvider.findConnectionByHostAndType(root.uri.getHost(), root.uri.getUserInfo());
                    if (loginServerData != null) {
                        smbProvider.login = loginServerData;
                        // Only a connected provider is kept, so a failed login leaves client null
                        // and the next call tries to log in again.
                        connected = smbProvider.isConnected();
                        if (connected) {
                            this.client = smbProvider;
                        }
                    }
                }
                if (connected) {
                    FileFilter filter = new FileFilter();
                    filter.showFolders = true;
                    filter.showImages = true;
                    Iterator<FileHeader> it = this.client.listFiles2(root, filter).iterator();
                    while (it.hasNext()) {
                        FileHeader next = it.next();
                        if (next.folder) {
                            if (fileHeader == null) {
                                // The recursive call reuses the same client and the same target
                                // check, so nested folders are flattened into one list.
                                arrayList.addAll(listEntries(next));
                            }
                        } else {
                            ComicArchiveEntry comicArchiveEntry = new ComicArchiveEntry();
                            comicArchiveEntry.name = next.path;
                            comicArchiveEntry.date = next.dateInt;
                            comicArchiveEntry.size = next.size;
                            comicArchiveEntry.type = 1;
                            // SMB and content entries keep the uri because page reads open them by
                            // uri, not by name.
                            comicArchiveEntry.uri = next.uri;
                            arrayList.add(comicArchiveEntry);
                        }
                    }
                }
            } else if (root.provider == 0) {
                // provider 0: local file system, files of 100 bytes or less are skipped
                FileFilter filter = new FileFilter();
                filter.showFolders = true;
                filter.showImages = true;
                Iterator<FileHeader> it2 = new LocalStorageBackend(0).listFiles2(root, filter).iterator();
                while (it2.hasNext()) {
                    FileHeader next2 = it2.next();
                    if (next2.folder) {
                        if (fileHeader == null) {
                            arrayList.addAll(listEntries(next2));
                        }
                    } else if (next2.size > 100) {
                        ComicArchiveEntry comicArchiveEntry2 = new ComicArchiveEntry();
                        // Local entries get no uri; the accessors rebuild a File from this name.
                        comicArchiveEntry2.name = next2.path;
                        comicArchiveEntry2.date = next2.dateInt;
                        comicArchiveEntry2.size = next2.size;
                        comicArchiveEntry2.type = 1;
                        arrayList.add(comicArchiveEntry2);
                    }
                }
            } else if (root.provider == 5) {
                // provider 5: content uri documents
                FileFilter filter = new FileFilter();
                filter.showFolders = true;
                filter.showImages = true;
                Iterator<FileHeader> it3 = new LocalStorageBackend(1).listFiles2(root, filter).iterator();
                while (it3.hasNext()) {
                    FileHeader next3 = it3.next();
                    if (next3.folder) {
                        if (fileHeader == null) {
                            arrayList.addAll(listEntries(next3));
                        }
                    } else {
                        ComicArchiveEntry comicArchiveEntry3 = new ComicArchiveEntry();
                        comicArchiveEntry3.name = next3.path;
                        comicArchiveEntry3.date = next3.dateInt;
                        comicArchiveEntry3.size = next3.size;
                        comicArchiveEntry3.type = 1;
                        comicArchiveEntry3.uri = next3.uri;
                        arrayList.add(comicArchiveEntry3);
                    }
                }
            }
        } catch (StatusException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override // app.archive.BaseArchive
    public final InputStream openPageStream(int pageIndex) throws IOException, StatusException {
        // An index outside pageEntries throws from get; a valid index with an unsupported provider
        // code returns null.
        final ArchiveEntry comicArchiveEntry = (ArchiveEntry) this.pageEntries.get(pageIndex);
        if (this.root.provider == 0) {
            final File file = new File(comicArchiveEntry.getName());
            // A local file that has disappeared since listing yields null instead of an exception.
            if (file.exists()) {
                return new FileInputStream(file);
            }
            return null;
        } else if (this.root.provider == 5) {
            return this.context.getContentResolver().openInputStream(comicArchiveEntry.uri);
        } else {
            if (this.root.provider == 3) {
                if (this.client != null) {
                    return this.client.openStream(comicArchiveEntry.uri, false);
                }
                return null;
            }
            return null;
        }
    }

    @Override // app.archive.BaseArchive
    public final Bitmap decodePage(int pageIndex, boolean useArgb8888) throws IOException, StatusException {
        Bitmap decodeBitmap;
        Bitmap bitmap = null;
        final ArchiveEntry comicArchiveEntry = (ArchiveEntry) this.pageEntries.get(pageIndex);
        if (this.root.provider == 0) {
            // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so the flag halves bitmap
            // memory at the cost of alpha and colour depth.
            if (useArgb8888) {
                decodeBitmap = BitmapJniWrapper.decodeBitmapFile(comicArchiveEntry.getName(), Bitmap.Config.ARGB_8888);
            } else {
                decodeBitmap = BitmapJniWrapper.decodeBitmapFile(comicArchiveEntry.getName(), Bitmap.Config.RGB_565);
            }
            return decodeBitmap;
        } else if (this.root.provider == 5) {
            final InputStream openInputStream = this.context.getContentResolver().openInputStream(comicArchiveEntry.uri);
            if (useArgb8888) {
                bitmap = BitmapJniWrapper.decodeBitmap(Utils.readAllBytes(openInputStream), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = BitmapJniWrapper.decodeBitmap(Utils.readAllBytes(openInputStream), Bitmap.Config.RGB_565);
            }
            return bitmap;
        } else if (this.root.provider == 3) {
            // Without an SMB client, bitmap stays null and is returned as such.
            if (this.client != null) {
                final InputStream openInputStream2 = this.client.openStream(comicArchiveEntry.uri, false);
                if (useArgb8888) {
                    bitmap = BitmapJniWrapper.decodeBitmap(Utils.readAllBytes(openInputStream2), Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = BitmapJniWrapper.decodeBitmap(Utils.readAllBytes(openInputStream2), Bitmap.Config.RGB_565);
                }
            }
            return bitmap;
        } else {
            return null;
        }
    }

    @Override // app.archive.BaseArchive
    public final BitmapRegionDecoder decodeRegion(int pageIndex) throws IOException, StatusException {
        InputStream inputStream;
        SmbProvider smbProvider;
        int i;
        final ArchiveEntry comicArchiveEntry = (ArchiveEntry) this.pageEntries.get(pageIndex);
        if (comicArchiveEntry == null) {
            return null;
        }
        // The flag bits come from preferences: 2 when auto-crop is on and 4 when process_png is
        // off, so both together give 6.
        if (KuroReaderApp.getInstance().prefs.isAutoCropEnabled()) {
            i = 2;
        } else {
            i = 0;
        }
        if (!KuroReaderApp.getInstance().prefs.getBooleanPreference("process_png", true)) {
            i |= 4;
        }
        byte[] bArr = null;
        if (this.root.provider == 0) {
            final File file = new File(comicArchiveEntry.getName());
            if (file.exists()) {
                bArr = Utils.readAllBytes(new FileInputStream(file));
            }
        } else if (this.root.provider == 5) {
            Context context = this.context;
            if (context != null && context.getContentResolver() != null && (inputStream = this.context.getContentResolver().openInputStream(comicArchiveEntry.uri)) != null) {
                bArr = Utils.readAllBytes(inputStream);
            }
        } else if (this.root.provider == 3 && (smbProvider = this.client) != null) {
            bArr = Utils.readAllBytes(smbProvider.openStream(comicArchiveEntry.uri, false));
        }
        // The page bytes are passed through encodeJpegCrop with those flags and the region decoder
        // is built over its output; a failed read or a null from the re-encode gives null.
        if (bArr != null && (bArr = BitmapJniWrapper.encodeJpegCrop(i, bArr)) != null) {
            // With isShareable false the decoder keeps its own copy of the array, so bArr may be
            // dropped after this call.
            return BitmapRegionDecoder.newInstance(bArr, 0, bArr.length, false);
        }
        return null;
    }

    @Override // app.archive.BaseArchive
    public final void readPageBounds(int i, BitmapFactory.Options options) throws IOException, StatusException {
        Bitmap bitmap2 = null;
        // With inJustDecodeBounds set, decoding fills options.outWidth and outHeight for the
        // caller without allocating pixels, so the returned bitmap is normally null and the
        // recycle below is only a guard.
        options.inJustDecodeBounds = true;
        final ArchiveEntry comicArchiveEntry = (ArchiveEntry) this.pageEntries.get(i);
        if (this.root.provider == 0) {
            if (new File(comicArchiveEntry.getName()).exists()) {
                bitmap2 = BitmapFactory.decodeFile(comicArchiveEntry.getName(), options);
            }
        } else if (this.root.provider == 5) {
            // try-with-resources closes the content or SMB stream once the header has been read.
            try (InputStream in = this.context.getContentResolver().openInputStream(comicArchiveEntry.uri)) {
                bitmap2 = BitmapFactory.decodeStream(in, null, options);
            }
        } else if (this.root.provider == 3 && this.client != null) {
            try (InputStream in = this.client.openStream(comicArchiveEntry.uri, false)) {
                bitmap2 = BitmapFactory.decodeStream(in, null, options);
            }
        }
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
    }

    @Override // app.archive.BaseArchive
    public final byte[] readPageData(int pageIndex) throws IOException, StatusException {
        final ArchiveEntry comicArchiveEntry = (ArchiveEntry) this.pageEntries.get(pageIndex);
        if (this.root.provider == 0) {
            final File file = new File(comicArchiveEntry.getName());
            if (file.exists()) {
                return Utils.readAllBytes(new FileInputStream(file));
            }
            return null;
        } else if (this.root.provider == 5) {
            return Utils.readAllBytes(this.context.getContentResolver().openInputStream(comicArchiveEntry.uri));
        } else {
            if (this.root.provider == 3) {
                if (this.client != null) {
                    return Utils.readAllBytes(this.client.openStream(comicArchiveEntry.uri, false));
                }
                return null;
            }
            return null;
        }
    }

    @Override // app.archive.BaseArchive
    public final synchronized Bitmap decodeScaledPage(int pageIndex, int reqHeight, boolean useArgb8888) throws IOException, StatusException {
        if (reqHeight == 0) {
            return decodePage(pageIndex, useArgb8888);
        }
        final ArchiveEntry comicArchiveEntry = (ArchiveEntry) this.pageEntries.get(pageIndex);
        byte[] bitmapData = null;
        if (this.root.provider == 0) {
            // There is no exists check here, so a missing local file throws FileNotFoundException.
            bitmapData = Utils.readAllBytes(new FileInputStream(comicArchiveEntry.getName()));
        } else if (this.root.provider == 5) {
            bitmapData = Utils.readAllBytes(this.context.getContentResolver().openInputStream(comicArchiveEntry.uri));
        } else if (this.root.provider == 3) {
            if (this.client != null) {
                bitmapData = Utils.readAllBytes(this.client.openStream(comicArchiveEntry.uri, false));
            }
        }
        if (bitmapData != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // First pass reads only the dimensions into options; decodeByteArray itself is
            // normally null.
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
            final int i = options.outWidth;
            final int srcHeight = options.outHeight;
            // Width that keeps the aspect ratio at the requested height: a 1200x1800 page with
            // reqHeight 600 gives 600 * (1200 / 1800) = 400.
            final int targetWidth = (int) (reqHeight * ((float) i / srcHeight));
            int max = 1;
            // For a source no taller than reqHeight both conditions are false, because targetWidth
            // is then at least the source width, so max stays 1.
            if (srcHeight > reqHeight || i > targetWidth) {
                final int halfWidth = i / 2;
                final int halfHeight = srcHeight / 2;
                // Doubles the sample size while both halved dimensions still exceed the target. In
                // the example halfHeight 900 and halfWidth 600: at 1, 900 > 600 and 600 > 400 give
                // 2; at 2, 450 > 600 fails, so decoding happens at 600x900.
                while (halfHeight / max > reqHeight && halfWidth / max > targetWidth) {
                    max *= 2;
                }
            }
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inScaled = true;
            options2.inSampleSize = max;
            options2.inPreferredConfig = useArgb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap decodeByteArray2 = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options2);
            // Sources shorter than the request are returned at their sampled size and never
            // upscaled.
            if (srcHeight < reqHeight) {
                return decodeByteArray2;
            }
            // The exact resize to targetWidth by reqHeight, 600x900 down to 400x600 in the
            // example.
            final Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeByteArray2, targetWidth, reqHeight, true);
            if (decodeByteArray != null) {
                decodeByteArray.recycle();
            }
            // createScaledBitmap can hand back the same bitmap when the size already matches, so
            // the intermediate is recycled only when it is a distinct object.
            if (createScaledBitmap != decodeByteArray2) {
                decodeByteArray2.recycle();
            }
            return createScaledBitmap;
        }
        return null;
    }
}
