package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import app.ui4.DelayedViewHider;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * The app's back-press handlers; kind picks the activity that target holds: 1 BackupRestoreActivity,
 * 2 ComicEditorNewActivity, 3 SettingsNavigationActivity, 4 ViewerActivity.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final Object target;
    public final int kind;

    public BackPressHandler(Object target, int kind) {
        super(true);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 1: {
                // Same as the screen's back button: leave without a result.
                BackupRestoreActivity activity = (BackupRestoreActivity) target;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            case 2:
                // Closes the finish or save overlay first, else asks before leaving the editor.
                ((ComicEditorNewActivity) target).handleBackPressed();
                return;
            case 3: {
                SettingsNavigationActivity activity = (SettingsNavigationActivity) target;
                View listFragment = activity.findViewById(R.id.fragment_list);
                View detailFragment = activity.findViewById(R.id.second_fragment_frame);
                // On phones an open page slides back out to the right and the list returns, the
                // reverse of showDetailFragment; otherwise back leaves the settings, and a change that
                // the running app can't take (detailsOpen, see PrefChangeListener kind 4) restarts it,
                // as SettingsActivity.onBackPressed does.
                if (!Utils.isLargeScreen(activity) && listFragment.getVisibility() != View.VISIBLE) {
                    activity.detailsVisible = false;
                    listFragment.setAlpha(0f);
                    listFragment.setScaleX(0.9f);
                    listFragment.setScaleY(0.9f);
                    listFragment.setVisibility(View.VISIBLE);
                    listFragment.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(250).start();
                    detailFragment.animate()
                            .setDuration(250)
                            .translationX(listFragment.getWidth())
                            .withEndAction(new DelayedViewHider(detailFragment, 0))
                            .start();
                } else {
                    activity.finish();
                    if (activity.detailsOpen) {
                        Toast.makeText(activity, R.string.restarting_app, Toast.LENGTH_SHORT).show();
                        KuroReaderApp.getInstance().restartApp();
                    }
                }
                return;
            }
            default: {
                ViewerActivity activity = (ViewerActivity) target;
                // closeReader hands back to the dispatcher once no fragment is left, so this
                // handler steps aside then and the activity closes normally.
                if (activity.getSupportFragmentManager().getFragments().isEmpty()) {
                    setEnabled(false);
                    activity.getOnBackPressedDispatcher().onBackPressed();
                } else {
                    activity.closeReader();
                }
                return;
            }
        }
    }
}
