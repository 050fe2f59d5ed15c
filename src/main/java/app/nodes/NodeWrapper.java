package app.nodes;

import app.source.ItemSource;

import app.media.MediaItem;
import app.media.MediaParent;
import app.media.PopupMenuDialog;

/**
 * Wraps a MediaParent as an ItemSource; provide() always returns that same node.
 */
public final class NodeWrapper implements ItemSource {
    public final MediaParent node;

    public NodeWrapper(MediaParent node) {
        this.node = node;
    }

    /**
     * Returns null when the child found for the dialog is not a MediaParent, so callers must check
     * the result.
     */
    public final NodeWrapper wrapChild(PopupMenuDialog dialog) {
        MediaItem child = node.findChild(dialog);
        return child instanceof MediaParent ? new NodeWrapper((MediaParent) child) : null;
    }

    @Override
    public MediaItem provide() {
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NodeWrapper)) return false;
        NodeWrapper nw = (NodeWrapper) obj;
        return node.equals(nw.node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }
}
