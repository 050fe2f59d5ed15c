/*
 * Loads a PDF through pdfbox, either from a file read in place or from a stream copied into
 * memory, and keeps the parsed COSDocument together with its byte source. getCatalog reads the
 * root dictionary lazily from the trailer and caches it. close releases the document and then the
 * source, rethrowing any IOException unchecked.
 */
package app.pdf;

import app.files.ComicFiles;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSDocument;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.io.RandomAccess;
import com.tom_roush.pdfbox.io.RandomAccessBufferedFileInputStream;
import com.tom_roush.pdfbox.io.RandomAccessRead;
import com.tom_roush.pdfbox.io.ScratchFile;
import com.tom_roush.pdfbox.pdfparser.PDFParser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class PdfDocument implements Closeable {
    public DocumentCatalog catalog;
    public final COSDocument cosDocument;
    public final RandomAccessRead pdfSource;

    public PdfDocument(COSDocument cosDocument, RandomAccessRead pdfSource) {
        // allocated but never kept
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        this.cosDocument = cosDocument;
        this.pdfSource = pdfSource;
    }

    /**
     * Parses the file through a buffered random-access reader, with scratch memory sized by the
     * given setting. If parsing fails, the scratch file is closed and the exception rethrown, then
     * the outer catch closes the reader and rethrows it again, so the caller sees the parser's
     * IOException. If the ScratchFile constructor throws, only the reader is closed.
     */
    public static PdfDocument loadFile(File file, MemoryUsageSetting scratchFileBuffer) throws IOException {
        RandomAccessBufferedFileInputStream pdfSource = new RandomAccessBufferedFileInputStream(file);
        try {
            ScratchFile scratchFile = new ScratchFile(scratchFileBuffer);
            try {
                PDFParser parser = new PDFParser(pdfSource, scratchFile);
                parser.parse();
                return new PdfDocument(parser.getDocument(), pdfSource);
            } catch (IOException e) {
                ComicFiles.closeQuietly(scratchFile);
                throw e;
            }
        } catch (IOException e2) {
            ComicFiles.closeQuietly(pdfSource);
            throw e2;
        }
    }

    /**
     * Copies the whole stream into a main-memory scratch buffer in 8192-byte chunks before
     * parsing, so the entire PDF is held in memory; the stream itself is not closed here.
     */
    public static PdfDocument loadStream(InputStream inputStream) throws IOException {
        MemoryUsageSetting scratchFileBuffer = MemoryUsageSetting.setupMainMemoryOnly();
        ScratchFile scratchFile = new ScratchFile(scratchFileBuffer);
        try {
            RandomAccess pdfSource = scratchFile.createBuffer();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 only at end of stream, which ends the copy.
                if (read <= -1) {
                    break;
                }
                pdfSource.write(buffer, 0, read);
            }
            // Writing left the position at the end of the data; without seeking back to 0, the
            // parser would start reading at the end.
            pdfSource.seek(0L);
            PDFParser parser = new PDFParser(pdfSource, scratchFile);
            parser.parse();
            return new PdfDocument(parser.getDocument(), pdfSource);
        } catch (IOException e) {
            ComicFiles.closeQuietly(scratchFile);
            throw e;
        }
    }

    /**
     * The catalog is built once and cached. If the ROOT entry is missing or is not an com.tom_roush.pdfbox.cos.COSDictionary, the
     * second constructor creates a fresh dictionary and stores it under ROOT, replacing whatever was
     * there.
     */
    public final DocumentCatalog getCatalog() {
        // Only the first call reads the trailer; later calls return the cached object even if ROOT
        // has changed since.
        if (this.catalog == null) {
            com.tom_roush.pdfbox.cos.COSBase base = this.cosDocument.getTrailer().getDictionaryObject(COSName.ROOT);
            if (base instanceof com.tom_roush.pdfbox.cos.COSDictionary) {
                this.catalog = new DocumentCatalog(this, (com.tom_roush.pdfbox.cos.COSDictionary) base, 0);
            } else {
                this.catalog = new DocumentCatalog(this);
            }
        }
        return this.catalog;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // When cosDocument is already closed, close does nothing.
        if (this.cosDocument.isClosed()) {
            return;
        }
        // The document is closed before its source, and each closeCollecting call receives the
        // exception gathered so far, so both closes are attempted before anything is thrown.
        IOException closeCollecting = ComicFiles.closeCollecting(this.cosDocument, "COSDocument", null);
        RandomAccessRead source = this.pdfSource;
        if (source != null) {
            closeCollecting = ComicFiles.closeCollecting(source, "RandomAccessRead pdfSource", closeCollecting);
        }
        if (closeCollecting != null) {
            throw sneakyThrow(closeCollecting);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at runtime, so the original checked exception
        // propagates unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
