/*
 * Posted to the UI thread by NetworkScanThread to change SmbLoginFragment's views once a scan
 * ends.
 */
package smb.login;

import android.view.View;

public final class ViewVisibilityRunnable implements Runnable {
    public final int kind;
    public final SmbLoginFragment fragment;

    public ViewVisibilityRunnable(SmbLoginFragment smbLoginFragment, int kind) {
        this.kind = kind;
        this.fragment = smbLoginFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 means the sweep finished, so the searching message is hidden; the null
                // check covers views that were never bound.
                View view = this.fragment.autoScanMessage;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    break;
                }
                break;
            default:
                // Other kinds mean no local address was found, so the no-IP tip becomes the only
                // visible panel.
                SmbLoginFragment smbLoginFragment = this.fragment;
                smbLoginFragment.noIpTipCard.setVisibility(View.VISIBLE);
                smbLoginFragment.autoScanLayout.setVisibility(View.GONE);
                smbLoginFragment.manualSetupView.setVisibility(View.GONE);
                break;
        }
    }
}
