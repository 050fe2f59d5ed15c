package app.model3;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;

/**
 * A PDF destination whose COS object comes from getSource(): a named destination (DirectSource)
 * or an explicit page destination array (WrappedSource).
 */
public abstract class DataSource extends PDDestination {

    public abstract COSBase getSource();

    @Override
    public COSBase getCOSObject() {
        return getSource();
    }
}
