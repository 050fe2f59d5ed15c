/*
 * Supplies a fixed PDF array, given at construction, as this data source's content.
 */
package app.model3;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;

public final class WrappedSource extends DataSource {
    public final COSArray item;

    public WrappedSource(COSArray source) {
        this.item  = source;
    }

    @Override
    public COSBase getSource() {
        return item;
    }
}
