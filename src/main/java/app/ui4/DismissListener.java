package app.ui4;

/**
 * Holds the fragment that a page-preview grid belongs to; kind 18 is set by DeferredUiTask for
 * CoverSelectorFragment's PageThumbAdapter, which reads owner when a page is tapped.
 */
public final class DismissListener {
    public final int kind;
    public final Object owner;

    public DismissListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
