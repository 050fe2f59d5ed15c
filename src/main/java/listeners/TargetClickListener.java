package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.dialogs.TouchActionSelectorFragment;
import app.metadata.toc.TocItemEditFragment;
import app.reader.action.ReaderAction;
import app.reader.ui2.NewReaderFragment;
import app.selectors.ActionHost;
import app.tasks.TaskRunnable;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceColorScheme;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceInterfaceTheme;
import theme.ColorScheme;
import theme.InterfaceTheme;
import touch.TouchAction;

/**
 * The app's click listeners; kind picks the action and the type of target:
 * 2 TocItemEditFragment, select_image: shows the page selector with the page list;
 * 6 PreferenceColorScheme, a scheme item (tag = ColorScheme) was picked;
 * 7 PreferenceInterfaceTheme, a theme item (tag = InterfaceTheme) was picked;
 * 10 ComicEditorNewActivity and 11 app.tasks.TaskRunnable (FlexMainActivity): the expired-licence
 * snackbar action opens the settings, where the licence status is shown first;
 * 12 CustomizeReaderActionsActivity, a section was tapped: picks its tap action;
 * 13 NewReaderFragment, the handle of the page roll: expands the roll sheet.
 */
public final class TargetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TargetClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                TocItemEditFragment fragment = (TocItemEditFragment) target;
                fragment.selectorView.setVisibility(View.VISIBLE);
                // The list starts at the page typed in the page number field (1-based); -1, no
                // scroll, when the field holds no number.
                int page = -1;
                TextInputLayout pageNumber = fragment.pageNumberLayout;
                try {
                    page = Integer.parseInt(pageNumber.getEditText().getText().toString().trim()) - 1;
                } catch (Exception ignored) {
                }
                fragment.contentFragment.setUpAdapter(fragment.activity.comicArchive, KuroReaderApp.getInstance().prefs,
                        fragment.getContext(), Math.max(page, -1));
                return;
            }
            case 6: {
                PreferenceColorScheme pref = (PreferenceColorScheme) target;
                ColorScheme scheme = (ColorScheme) view.getTag();
                if (pref.callChangeListener(scheme.key)) {
                    pref.onSetInitialValue(scheme);
                }
                return;
            }
            case 7: {
                PreferenceInterfaceTheme pref = (PreferenceInterfaceTheme) target;
                InterfaceTheme theme = (InterfaceTheme) view.getTag();
                if (pref.callChangeListener(theme.value)) {
                    pref.onSetInitialValue(theme);
                }
                return;
            }
            case 10:
            case 11: {
                Activity activity = kind == 10 ? (Activity) target : (Activity) ((TaskRunnable) target).target;
                activity.startActivity(new Intent(activity, SettingsNavigationActivity.class));
                return;
            }
            case 12: {
                CustomizeReaderActionsActivity activity = (CustomizeReaderActionsActivity) target;
                // Same search as the long press (ReaderActionLongClickListener), for the tap action.
                for (int i = 0; i < activity.sectionIds.length; i++) {
                    if (view.getId() == activity.sectionIds[i]) {
                        TouchAction slot = activity.sectionActions[i];
                        TouchActionSelectorFragment selector = TouchActionSelectorFragment.newInstance(slot.tapAction, slot.tapEnabled, false);
                        selector.selectorHost = new ActionHost(activity, i, view, 0);
                        selector.setCancelable(true);
                        selector.show(activity.getSupportFragmentManager(), "actionsSelectorFragmentDialog");
                        return;
                    }
                }
                return;
            }
            case 13: {
                NewReaderFragment fragment = (NewReaderFragment) target;
                BottomSheetBehavior.from(fragment.contentRollView).setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            }
            default:
                return;
        }
    }
}
