/*
 * Supplies a PDFBox COS object on demand through its single method.
 */
package app.source;

import com.tom_roush.pdfbox.cos.COSBase;

public interface ItemSource {

    COSBase provide();
}
