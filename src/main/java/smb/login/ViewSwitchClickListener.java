/*
 * Click handler that switches SmbLoginFragment between its manual form and its scan list; kind
 * selects the direction.
 */
package smb.login;

import android.view.View;

public final class ViewSwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final SmbLoginFragment fragment;

    public ViewSwitchClickListener(SmbLoginFragment smbLoginFragment, int kind) {
        this.kind = kind;
        this.fragment = smbLoginFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SmbLoginFragment smbLoginFragment = this.fragment;
                // Cancelling before the form is shown stops the sweep at its next address.
                smbLoginFragment.scanCancelled = true;
                smbLoginFragment.noIpTipCard.setVisibility(View.GONE);
                smbLoginFragment.autoScanLayout.setVisibility(View.GONE);
                smbLoginFragment.manualSetupView.setVisibility(View.VISIBLE);
                break;
            default:
                SmbLoginFragment loginFragment = this.fragment;
                loginFragment.noIpTipCard.setVisibility(View.GONE);
                loginFragment.autoScanLayout.setVisibility(View.VISIBLE);
                loginFragment.manualSetupView.setVisibility(View.GONE);
                // Any other kind shows the list and starts a fresh scan with a new adapter, which
                // also ends any scan still running.
                loginFragment.loadNetworkItems();
                break;
        }
    }
}
