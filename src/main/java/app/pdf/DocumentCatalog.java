package app.pdf;

import e4.j_2;

/**
 * Wraps a catalog dictionary, and d() hands back that same object.
 */
public final class DocumentCatalog implements j4.b_2 {
    public final int variant;
    public final Object owner;
    public final e4.d_2 dictionary;

    public DocumentCatalog(Object owner, e4.d_2 dictionary, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.dictionary = dictionary;
    }

    // creates a new dictionary and registers it with the document under j_2.J2
    public DocumentCatalog(PdfDocument pdfDocument) {
        // The new dictionary gets R2 set to H and is then written into the document's d dictionary
        // under J2.
        this.variant = 0;
        this.owner = pdfDocument;
        this.dictionary = new e4.d_2();
        this.dictionary.B(j_2.R2, j_2.H);
        pdfDocument.cosDocument.d.B(j_2.J2, this.dictionary);
    }

    @Override // j4.b_2
    public final e4.b_2 d() {
        return dictionary;
    }
}
