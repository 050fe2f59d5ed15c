/*
 * Click handler for the TOC editor's overlays: mode 0 hides the page preview and any other mode
 * hides the page selector, each through the host's hide method.
 */
package app.metadata.toc;

import android.view.View;

public final class PreviewSelectorClickListener implements View.OnClickListener {
    public final int mode;
    public final TocItemEditFragment host;

    public PreviewSelectorClickListener(TocItemEditFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                host.hidePagePreview();
                break;
            default:
                host.hidePageSelector();
                break;
        }
    }
}
