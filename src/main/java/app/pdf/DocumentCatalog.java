package app.pdf;

import com.tom_roush.pdfbox.cos.COSName;

/**
 * Wraps a catalog dictionary, and getCOSObject() hands back that same object.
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

    // creates a new dictionary and registers it with the document under COSName.ROOT
    public DocumentCatalog(PdfDocument pdfDocument) {
        // The new dictionary gets TYPE set to CATALOG and is then written into the document's trailer
        // under ROOT.
        this.variant = 0;
        this.owner = pdfDocument;
        this.dictionary = new com.tom_roush.pdfbox.cos.COSDictionary();
        this.dictionary.setItem(COSName.TYPE, COSName.CATALOG);
        pdfDocument.cosDocument.getTrailer().setItem(COSName.ROOT, this.dictionary);
    }

    @Override // com.tom_roush.pdfbox.pdmodel.common.COSObjectable
    public final com.tom_roush.pdfbox.cos.COSBase getCOSObject() {
        return dictionary;
    }
}
