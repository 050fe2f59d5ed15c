/*
 * Supplies a PDF object held in a reassignable field as this data source's content.
 */
package app.model3;

import com.tom_roush.pdfbox.cos.COSBase;

public final class DirectSource extends DataSource {
    public COSBase item;

    @Override
    public COSBase getSource() {
        return item;
    }
}
