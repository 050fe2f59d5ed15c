package app.pdf;

import app.util.ComicFiles;
import com.tom_roush.pdfbox.cos.COSName;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Holds a parsed PDF together with the source it was read from, and close releases both.
 */
public final class PdfDocument implements Closeable {
    public DocumentCatalog catalog;
    public final e4.e_2 cosDocument;
    public final g4.e_2 pdfSource;

    public PdfDocument(e4.e_2 cosDocument, g4.e_2 pdfSource) {
        // allocated but never kept
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        this.cosDocument = cosDocument;
        this.pdfSource = pdfSource;
    }

    /**
     * If parsing fails, the scratch file is closed and then the source, before the exception
     * propagates. On success neither is closed here.
     */
    public static PdfDocument loadFile(File file, g4.a_2 scratchFileBuffer) throws IOException {
        g4.c_2 pdfSource = new g4.c_2(file);
        try {
            g4.f_2 scratchFile = new g4.f_2(scratchFileBuffer);
            try {
                h4.e_2 parser = new h4.e_2(pdfSource, scratchFile);
                parser.H();
                return parser.B();
            } catch (IOException e) {
                ComicFiles.closeQuietly(scratchFile);
                throw e;
            }
        } catch (IOException e2) {
            ComicFiles.closeQuietly(pdfSource);
            throw e2;
        }
    }

    public static PdfDocument loadStream(InputStream inputStream) throws IOException {
        // The entire stream is copied into scratch-backed storage before parsing, and the input
        // stream itself is never closed here.
        g4.a_2 scratchFileBuffer = new g4.a_2(true, false, -1L);
        g4.f_2 scratchFile = new g4.f_2(scratchFileBuffer);
        try {
            g4.g pdfSource = new g4.g(scratchFile);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                // End of stream is a negative read count, while a zero-byte read just loops again.
                if (read <= -1) {
                    break;
                }
                pdfSource.write(buffer, 0, read);
            }
            pdfSource.i(0L);
            h4.e_2 parser = new h4.e_2(pdfSource, scratchFile);
            parser.H();
            return parser.B();
        } catch (IOException e) {
            ComicFiles.closeQuietly(scratchFile);
            throw e;
        }
    }

    /**
     * The catalog is built once and cached. If the J2 entry is missing or is not an com.tom_roush.pdfbox.cos.COSDictionary, the
     * second constructor creates a fresh dictionary and stores it under J2, replacing whatever was
     * there.
     */
    public final DocumentCatalog getCatalog() {
        if (this.catalog == null) {
            com.tom_roush.pdfbox.cos.COSBase base = this.cosDocument.d.v(COSName.J2);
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
        // When cosDocument.m is set, close does nothing.
        if (this.cosDocument.m) {
            return;
        }
        // The collected exception is passed into the next call so the source is still closed after
        // a failure on cosDocument. Anything collected is thrown once, at the end.
        IOException closeCollecting = ComicFiles.closeCollecting(this.cosDocument, "COSDocument", null);
        g4.e_2 source = this.pdfSource;
        if (source != null) {
            closeCollecting = ComicFiles.closeCollecting(source, "RandomAccessRead pdfSource", closeCollecting);
        }
        if (closeCollecting != null) {
            // close() declares no checked exception, so the IOException is rethrown unchecked.
            throw sneakyThrow(closeCollecting);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
