/*
 * Wraps a PDF dictionary so it can be handed out as an ItemSource, which returns the dictionary
 * itself. Children are wrapped on demand through wrapChild, and wrappers compare and hash by the
 * wrapped dictionary.
 */
package app.nodes;

import app.source.ItemSource;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;

public final class NodeWrapper implements ItemSource {
    public final COSDictionary node;

    public NodeWrapper(COSDictionary node) {
        this.node = node;
    }

    /**
     * Returns null when the child found under the key is not a dictionary, so callers must check
     * the result.
     */
    public final NodeWrapper wrapChild(COSName key) {
        COSBase child = node.getDictionaryObject(key);
        return child instanceof COSDictionary ? new NodeWrapper((COSDictionary) child) : null;
    }

    @Override
    public COSBase provide() {
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NodeWrapper)) return false;
        NodeWrapper nw = (NodeWrapper) obj;
        // Both equals and hashCode defer to the wrapped dictionary, so they stay consistent and
        // two wrappers of equal dictionaries fall into the same hash bucket.
        return node.equals(nw.node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }
}
