/*
 * Stand-in for Android's PDF engine (android.graphics.pdf.PdfProcessor over the native pdfium library, which
 * Robolectric does not have): a Robolectric shadow registered in robolectric.properties, so that the app's
 * android.graphics.pdf.PdfRenderer calls work. The document is read and its pages drawn with pdfbox-android.
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
public class ShadowPdfProcessor {
    private PDDocument document;

    /** Reads the whole file behind the descriptor (which stays open) and parses it. */
    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        ensurePdfDestroyed();
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int r; (r = in.read(buf)) > 0; ) data.write(buf, 0, r);
        try {
            document = PDDocument.load(data.toByteArray(), params == null ? null : params.getPassword());
        } catch (com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            throw new SecurityException("Password required to access document");
        } catch (IOException e) {
            throw new IOException("Unable to load the document!");
        }
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    /** The page's size in points (1/72 inch), turned when the page is rotated a quarter. */
    private int[] size(int page) {
        PDPage p = document.getPage(page);
        PDRectangle box = p.getCropBox();
        int w = Math.round(box.getWidth()), h = Math.round(box.getHeight());
        return p.getRotation() % 180 == 0 ? new int[]{w, h} : new int[]{h, w};
    }

    @Implementation
    protected int getPageWidth(int page) {
        return size(page)[0];
    }

    @Implementation
    protected int getPageHeight(int page) {
        return size(page)[1];
    }

    /**
     * Draws the page into the bitmap, inside destClip (the whole bitmap when null). Without a transform the
     * page is stretched over that area; a transform maps page points to bitmap pixels.
     */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params, boolean renderFormFields) {
        Rect area = destClip != null ? destClip : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix m = transform;
        if (m == null) {
            m = new Matrix();
            m.postScale(area.width() / (float) getPageWidth(page), area.height() / (float) getPageHeight(page));
            m.postTranslate(area.left, area.top);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(area);
        canvas.concat(m);
        try {
            new PDFRenderer(document).renderPageToGraphics(page, new Paint(Paint.ANTI_ALIAS_FLAG), canvas, 1f);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to render the page", e);
        }
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected boolean scaleForPrinting() {
        return true;
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }
}
