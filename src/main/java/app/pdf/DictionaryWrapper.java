/*
 * Adapts a raw pdfbox COSDictionary to the COSObjectable interface so it can be passed wherever
 * that interface is expected.
 */
package app.pdf;

public final class DictionaryWrapper implements com.tom_roush.pdfbox.pdmodel.common.COSObjectable {
    public final com.tom_roush.pdfbox.cos.COSDictionary dictionary;

    public DictionaryWrapper(com.tom_roush.pdfbox.cos.COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * The int is accepted but neither stored nor used, so this constructor behaves exactly like
     * the one above.
     */
    public DictionaryWrapper(com.tom_roush.pdfbox.cos.COSDictionary dictionary, int variant) {
        this.dictionary = dictionary;
    }

    @Override // com.tom_roush.pdfbox.pdmodel.common.COSObjectable
    public final com.tom_roush.pdfbox.cos.COSBase getCOSObject() {
        return dictionary;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is by reference to the same dictionary, and hashCode delegates to that
        // dictionary, so equal wrappers always share a hash.
        return (obj instanceof DictionaryWrapper) && ((DictionaryWrapper) obj).dictionary == this.dictionary;
    }

    @Override
    public final int hashCode() {
        return this.dictionary.hashCode();
    }
}
