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
            // Kind 0 switches to manual setup and sets scanCancelled. A running scan loop then
            // stops before probing its next address.
            case 0:
                SmbLoginFragment smbLoginFragment = this.fragment;
                smbLoginFragment.scanCancelled = true;
                smbLoginFragment.noIpTipCard.setVisibility(8);
                smbLoginFragment.autoScanLayout.setVisibility(8);
                smbLoginFragment.manualSetupView.setVisibility(0);
                break;
            default:
                // Any other kind restarts auto scan. loadNetworkItems installs a new adapter and
                // starts a new scan thread.
                SmbLoginFragment loginFragment = this.fragment;
                loginFragment.noIpTipCard.setVisibility(8);
                loginFragment.autoScanLayout.setVisibility(0);
                loginFragment.manualSetupView.setVisibility(8);
                loginFragment.loadNetworkItems();
                break;
        }
    }
}
