/*
 * Exposes a PDF as a page archive: pages are drawn on demand through Android's PdfRenderer, and
 * the table of contents is read separately through PDFBox. Either open method takes the static
 * renderLock and opens a read-only descriptor. startLoading then builds one placeholder entry per
 * page. The render methods draw pages into white-filled bitmaps, and the byte, stream and region
 * methods JPEG-encode those renders. activeRenders counts renders in flight, so close() can wait
 * for them before it closes the renderer, releases the lock and closes the descriptor.
 */
package app.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

import app.reader.ReaderUtils;
import app.folder.FileHeader;
import app.library3.ChapterKey;
import app.library3.ChapterList;
import app.archive2.ComicArchiveEntry;
import app.util.ErrorMapper;

import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public final class PdfDocument extends BaseArchive {

    // Only one PDF may be open at a time; released again on close
    public static final Semaphore renderLock = new Semaphore(1, true);
    // Number of renders in progress; close() waits until it drops to zero
    public static final AtomicInteger activeRenders = new AtomicInteger(0);
    /**
     * Set by a successful open and nulled by close(); every render path checks it for null before
     * use.
     */
    public PdfRenderer renderer;
    public ParcelFileDescriptor descriptor;
    /**
     * Only set by openArchive; getToc falls back to its path or content URI when archivePath does
     * not name an existing file.
     */
    public FileHeader source;
    /**
     * Cached table of contents built lazily by getToc.
     */
    public ChapterList outline = null;
    /**
     * Volatile so a render on another thread sees close() starting and stops before opening a
     * page.
     */
    public volatile boolean closed = false;

    @Override
    public void openFile(File comic, Context context) throws IOException, InterruptedException {
        // Blocks until any earlier PdfDocument is closed. Every failure below releases the permit
        // before throwing, so a failed open never keeps later opens waiting. A successful open
        // holds the permit until close().
        renderLock.acquire();
        this.context = context;
        this.entries = new ArrayList<>();
        this.pageEntries = new ArrayList<>();
        this.archivePath = comic.getAbsolutePath();
        this.extension = "pdf";
        this.fileSize = comic.length();
        try {
            this.descriptor = ParcelFileDescriptor.open(new File(this.archivePath), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            renderLock.release();
            throw e;
        }
        if (this.descriptor == null) {
            renderLock.release();
            throw new IOException("Could not open file");
        }
        try {
            // Any constructor failure, such as a damaged or encrypted PDF, is reported as a plain
            // IOException after releasing the lock.
            this.renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            renderLock.release();
            throw new IOException("Could not open file");
        }
    }
    @Override
    public void openArchive(Context context, FileHeader comic) throws IOException, InterruptedException {
        renderLock.acquire();
        this.context = context;
        this.entries = new ArrayList<>();
        this.pageEntries = new ArrayList<>();
        this.archivePath = comic.path;
        this.source = comic;
        this.extension = "pdf";
        this.fileSize = comic.size;
        try {
            // A readable local path is preferred over the content URI. If neither works,
            // descriptor stays null and the check below fails the open.
            if (comic.toFile().exists() && comic.toFile().canRead()) {
                descriptor = ParcelFileDescriptor.open(new File(comic.path), ParcelFileDescriptor.MODE_READ_ONLY);
            } else if (comic.uri != null) {
                descriptor = context.getContentResolver().openFileDescriptor(comic.uri, "r");
            }
        } catch (IOException e) {
            renderLock.release();
            throw e;
        }
        if (descriptor == null) {
            renderLock.release();
            throw new IOException("Could not open file");
        }
        try {
            this.renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            renderLock.release();
            throw new IOException("Could not open file");
        }
    }
    @Override
    public void startLoading(ExtractionListener listener) {
        ArrayList<ArchiveEntry> list = new ArrayList<>();
        // Only the page count is known here, so entries are placeholders whose names come from the
        // page index. pageEntries is replaced as a whole and the listener is called synchronously
        // on this thread.
        if (renderer != null && renderer.getPageCount() != 0) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                ComicArchiveEntry entry = new ComicArchiveEntry();
                entry.name = ErrorMapper.formatPageName(i, "PDF_Page_", ".jpg");
                entry.date = 0L;
                entry.size = 4L;
                entry.type = 1;
                list.add(entry);
            }
        }
        this.pageEntries = list;
        if (listener != null) listener.onComplete();
    }
    @Override
    public Bitmap decodeScaledPage(int index, int maxHeight, boolean alpha) {
        // A height of 0 falls through to decodePage, which renders at the preferred PDF
        // resolution.
        if (maxHeight == 0) return decodePage(index, alpha);
        Bitmap bmp = renderPage(index, maxHeight, KuroReaderApp.getInstance().prefs.isAutoCropEnabled());
        if (bmp == null) return null;
        // The RGB_565 copy uses 2 bytes per pixel instead of 4, and the ARGB original is recycled
        // at once.
        Bitmap scaled = bmp.copy(Bitmap.Config.RGB_565, false);
        bmp.recycle();
        return scaled;
    }
    /**
     * Synchronized because PdfRenderer lets only one page be open at a time, so two threads must
     * not open pages on the same renderer together.
     */
    public synchronized Bitmap renderPage(int index, int maxHeight, boolean trimMargins) {
        // Counted before the checks and balanced on every path, so close() never tears the
        // renderer down while a page is being drawn.
        activeRenders.incrementAndGet();
        if (renderer == null || closed || index < 0 || index >= renderer.getPageCount()) {
            finishRender();
            return null;
        }
        Bitmap bitmap = null;
        PdfRenderer.Page page = null;
        try {
            page = renderer.openPage(index);
            if (maxHeight == 0) {
                // A height of 0 means "use the pdf_resolution preference", which defaults to 2000
                // pixels.
                maxHeight = Integer.parseInt(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                        .getString("pdf_resolution", "2000"));
            }
            float aspect = (float) page.getWidth() / page.getHeight();
            // Width follows the page aspect; for example a 600x800 page at maxHeight 2000 gives
            // aspect 0.75 and a 1500x2000 bitmap.
            int w = (int) (aspect * maxHeight);
            bitmap = Bitmap.createBitmap(w, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setStyle(Paint.Style.FILL);
            // A new ARGB bitmap is transparent, so the white fill makes areas the page does not
            // paint come out white.
            canvas.drawRect(0.0F, 0.0F, w, maxHeight, paint);
            // Mode 1 is PdfRenderer.RENDER_MODE_FOR_DISPLAY; null clip and transform scale the
            // page to fill the whole bitmap.
            page.render(bitmap, null, null, 1);
            page.close();
            // Nulling the page lets the finally block skip a second close.
            page = null;
            if (trimMargins) {
                bitmap = ReaderUtils.trimBitmapMargins(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns whatever bitmap exists: null if the failure came before allocation,
            // otherwise the allocated bitmap, possibly not yet rendered or trimmed. The finally
            // block still balances the counter.
            return bitmap;
        } finally {
            if (page != null) page.close();
            finishRender();
        }
        return bitmap;
    }
    /**
     * Every render that increments activeRenders calls this exactly once. Only the render that
     * brings the count to zero wakes the waiters in close().
     */
    public static void finishRender() {
        if (activeRenders.decrementAndGet() == 0) {
            synchronized (activeRenders) {
                activeRenders.notifyAll();
            }
        }
    }
    @Override
    public void close() throws IOException {
        // Set before waiting, so any render that starts after this point sees the flag and returns
        // without touching the renderer.
        closed = true;
        synchronized (activeRenders) {
            while (activeRenders.get() > 0) {
                try {
                    // An interrupt is swallowed and the loop waits again, so close() never returns
                    // while a render is still running.
                    activeRenders.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        if (renderer != null) renderer.close();
        // Freeing the permit here lets the next PdfDocument open proceed.
        renderLock.release();
        renderer = null;
        if (descriptor != null) descriptor.close();
        descriptor = null;
        super.close();
    }

    @Override
    public boolean isDirectlyReadable() { return true; }
    @Override
    public boolean usesByteCache() { return false; }
    @Override
    public InputStream readComicInfoStream() { return null; }
    @Override
    public InputStream openPageStream(int index) { byte[] data = readPageData(index); return data == null ? null : new ByteArrayInputStream(data); }
    @Override
    public BitmapRegionDecoder decodeRegion(int index) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap page = renderPage(index, 0, KuroReaderApp.getInstance().prefs.isAutoCropEnabled());
        if (page == null) throw new IOException("Could not render page");
        page.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] data = stream.toByteArray();
        return BitmapRegionDecoder.newInstance(new ByteArrayInputStream(data), false);
    }
    @Override
    public byte[] readPageData(int index) {
        // Returns null when the page cannot be rendered: out of range, closed, or failed.
        Bitmap bitmap = renderPage(index, 0, KuroReaderApp.getInstance().prefs.isAutoCropEnabled());
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }
    @Override
    public Bitmap blurPage(int idx, int scale) {
        // `open` comes from the base class. The scale value is used as the target height, and any
        // failure becomes null.
        if (!open) return null;
        try { return decodeScaledPage(idx, scale, false); } catch (Exception e) { return null; }
    }
    @Override
    public Bitmap decodePage(int idx, boolean alpha) {
        Bitmap bmp = renderPage(idx, 0, KuroReaderApp.getInstance().prefs.isAutoCropEnabled());
        if (bmp == null) return null;
        // alpha selects ARGB_8888, otherwise RGB_565 to halve memory.
        Bitmap converted = bmp.copy(alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565, false);
        bmp.recycle();
        return converted;
    }
    @Override
    public synchronized Bitmap decodePageScaled(int idx, int width, int height, int size) {
        activeRenders.incrementAndGet();
        if (renderer == null || closed || idx < 0 || idx >= renderer.getPageCount()) {
            finishRender();
            return null;
        }
        Bitmap bitmap = null;
        PdfRenderer.Page page = null;
        try {
            page = renderer.openPage(idx);
            float aspect = (float) page.getWidth() / page.getHeight();
            int w = (int) (aspect * height);
            bitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0.0F, 0.0F, w, height, paint);
            page.render(bitmap, null, null, 1);
            page.close();
            page = null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (page != null) page.close();
            finishRender();
        }
        try {
            // Margins are always trimmed here. If trimming throws, the untrimmed render is
            // returned instead.
            return ReaderUtils.trimBitmapMargins(bitmap);
        } catch (Exception e) {
            return bitmap;
        }
    }
    @Override
    public ArchiveHandler getArchive() { return null; }
    @Override
    public ChapterList getToc() {
        // outline is assigned before loading, so a failed load still leaves an empty list cached
        // and later calls do not retry.
        if (outline != null) return outline;
        outline = new ChapterList();
        app.pdf.PdfDocument doc = null;
        InputStream is = null;
        try {
            // The PDF is loaded from archivePath first, then from source's file, then from
            // source's content URI.
            if (archivePath != null && new File(archivePath).exists()) {
                doc = app.pdf.PdfDocument.loadFile(new File(archivePath), MemoryUsageSetting.setupTempFileOnly());
            } else if (source.toFile().exists() && source.toFile().canRead()) {
                doc = app.pdf.PdfDocument.loadFile(new File(source.path), MemoryUsageSetting.setupTempFileOnly());
            } else if (source.uri != null) {
                is = context.getContentResolver().openInputStream(source.uri);
                if (is != null) doc = app.pdf.PdfDocument.loadStream(is);
            }
            if (doc != null) {
                // The outline root is read from the catalog, which forces /Type /Outlines onto it.
                PDDocument pdDocument = new PDDocument(doc.cosDocument, doc.pdfSource);
                PDDocumentOutline outlineRoot = pdDocument.getDocumentCatalog().getDocumentOutline();
                if (outlineRoot != null) collectOutline(pdDocument, outline, outlineRoot.getFirstChild(), "");
            }
            // Only reached when no exception was thrown.
            outline.needsSort = false;
        } catch (Exception ex) { ex.printStackTrace(); } finally {
            // Each resource is closed in its own try, so a failure closing the document still lets
            // the stream close.
            try { if (doc != null) doc.close(); } catch (Exception ex) { ex.printStackTrace(); }
            try { if (is != null) is.close(); } catch (Exception ex) { ex.printStackTrace(); }
        }
        return outline;
    }
    /**
     * Depth-first walk: each node is handled, then its children recursively, then the next
     * sibling. The space argument grows by two spaces per level.
     */
    public static void collectOutline(PDDocument doc, ChapterList target, PDOutlineItem node, String space) throws IOException {
        for (; node != null; node = node.getNextSibling()) {
            // /Dest takes precedence over a GoTo action's /D; named destinations are looked up in
            // the /Names /Dests tree and the catalog's /Dests, and a numeric first element is a
            // 0-based page number.
            PDPage dest = node.findDestinationPage(doc);
            int idx;
            if (dest != null) {
                // Converts to a 1-based position and back below. For example, a destination on the
                // third page gives indexOf 2, idx 3, and stored number 2.
                idx = doc.getPages().indexOf(dest) + 1;
            } else {
                // Items with no resolvable destination page get no chapter, but their children are
                // still visited.
                idx = -1;
            }
            if (idx != -1) {
                idx = idx - 1;
                String title = node.getTitle();
                ChapterKey n = new ChapterKey();
                n.number = idx;
                n.name = title;
                target.add(n);
            }
            PDOutlineItem child = node.getFirstChild();
            if (child != null) collectOutline(doc, target, child, space + "  ");
        }
    }

}
