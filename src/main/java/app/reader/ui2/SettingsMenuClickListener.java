/*
 * Handles clicks in a QuickReaderSettingsFragment menu. The settings navigation screen opens only
 * while the fragment is attached to an activity, with a slide-in and scale-down transition. The
 * menu is dismissed on every path, including when no activity is available.
 */
package app.reader.ui2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;

/**
 * Click listener for the settings menu: action 0 closes the menu, any other action
 * opens the settings screen and then closes the menu.
 */
public final class SettingsMenuClickListener implements View.OnClickListener {
    /**
     * 0 only dismisses; any other value opens settings first.
     */
    public final int action;
    public final QuickReaderSettingsFragment owner;

    public SettingsMenuClickListener(QuickReaderSettingsFragment owner, int action) {
        super();
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                owner.dismiss();
                break;
            default:
                Activity activity = owner.getActivity();
                if(activity != null) {
                    // The transition is set on the host activity before startActivity, with the
                    // fragment launching it and passing no options bundle.
                    activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_scale_down_fade_out_exit);
                    owner.startActivity(new Intent(activity, SettingsNavigationActivity.class),null);
                }
                // Runs even when getActivity() returned null, so the menu still closes.
                owner.dismiss();
                break;
        }
    }
}
