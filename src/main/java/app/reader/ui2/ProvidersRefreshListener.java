/*
 * Swipe-to-refresh callback for the file manager fragment: action 0 refreshes the current listing,
 * and any other code rebuilds the storage provider list on the home view.
 */
package app.reader.ui2;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;

public final class ProvidersRefreshListener implements OnRefreshListener {

    public final int action;
    public final FileManagerFlexFragment fragment;

    public ProvidersRefreshListener(FileManagerFlexFragment fileManagerFlexFragment, int i) {
        action = i;
        fragment = fileManagerFlexFragment;
    }

    @Override // app.ui.callbacks.RefreshCallback
    public final void onRefresh() {
        int action = this.action;
        FileManagerFlexFragment fileManagerFlexFragment = this.fragment;
        switch (action) {
            case 0:
                fileManagerFlexFragment.refresh();
                return;
            default:
                LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) fileManagerFlexFragment.rootLayout.findViewById(R.id.providers_view);
                // Old provider views are removed first, so the container ends up holding only what
                // populateViews adds. Both refresh spinners are then stopped, whichever one
                // started this.
                linearLayoutCompat.removeAllViews();
                fileManagerFlexFragment.fileManager.populateViews(linearLayoutCompat);
                fileManagerFlexFragment.swipeRefresh.setRefreshing(false);
                fileManagerFlexFragment.swipeRefreshHome.setRefreshing(false);
                return;
        }
    }
}
