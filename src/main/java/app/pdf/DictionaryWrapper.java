package app.pdf;

public final class DictionaryWrapper implements j4.b_2 {
    public final e4.d_2 dictionary;

    public DictionaryWrapper(e4.d_2 dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * variant is ignored, so this behaves exactly like the one-argument constructor.
     */
    public DictionaryWrapper(e4.d_2 dictionary, int variant) {
        this.dictionary = dictionary;
    }

    @Override // j4.b_2
    public final e4.b_2 d() {
        return dictionary;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers are equal only when they hold the very same dictionary object, not equal
        // contents.
        return (obj instanceof DictionaryWrapper) && ((DictionaryWrapper) obj).dictionary == this.dictionary;
    }

    @Override
    public final int hashCode() {
        return this.dictionary.hashCode();
    }
}
