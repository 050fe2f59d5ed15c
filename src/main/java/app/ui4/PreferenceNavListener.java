/*
 * Click listener for two control-settings preferences. Op 0 starts SplitViewerSetupActivity, and
 * any other op starts CustomizeReaderActionsActivity with a slide-in-right enter animation and a
 * scale-down fade exit animation.
 */
package app.ui4;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;

public final class PreferenceNavListener
    implements OnPreferenceClickListener
{
    public final SettingsNavigationActivity.ControlSettingsFragment host;
    public final int op;

    public PreferenceNavListener(SettingsNavigationActivity.ControlSettingsFragment fragment, int op) {
        this.op = op;
        this.host = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (op) {
            case 0: {
                Fragment fragment = host;
                FragmentActivity activity = fragment.getActivity();
                fragment.startActivity(new Intent(activity, SplitViewerSetupActivity.class), null);
                break;
            }
            default: {
                Fragment fragment2 = this.host;
                FragmentActivity activity = fragment2.getActivity();
                fragment2.startActivity(new Intent(activity, CustomizeReaderActionsActivity.class), null);
                // overridePendingTransition is called right after startActivity so it applies to
                // that transition. It relies on the fragment still being attached, because
                // getActivity returns null otherwise.
                fragment2.getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_scale_down_fade_out_exit);
                break;
            }
        }

        // Returning false means the click is not consumed here, so the Preference goes on with its
        // own click handling after this listener.
        return false;
    }
}
