package app.pdf;

import com.tom_roush.pdfbox.cos.COSName;

/**
 * Wraps a catalog dictionary, and d() hands back that same object.
 */
public final class DocumentCatalog implements com.tom_roush.pdfbox.pdmodel.common.COSObjectable {
    public final int variant;
    public final Object owner;
    public final com.tom_roush.pdfbox.cos.COSDictionary dictionary;

    public DocumentCatalog(Object owner, com.tom_roush.pdfbox.cos.COSDictionary dictionary, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.dictionary = dictionary;
    }

    // creates a new dictionary and registers it with the document under COSName.J2
    public DocumentCatalog(PdfDocument pdfDocument) {
        // The new dictionary gets R2 set to H and is then written into the document's d dictionary
        // under J2.
        this.variant = 0;
        this.owner = pdfDocument;
        this.dictionary = new com.tom_roush.pdfbox.cos.COSDictionary();
        this.dictionary.B(COSName.R2, COSName.H);
        pdfDocument.cosDocument.d.B(COSName.J2, this.dictionary);
    }

    @Override // com.tom_roush.pdfbox.pdmodel.common.COSObjectable
    public final com.tom_roush.pdfbox.cos.COSBase d() {
        return dictionary;
    }
}
