/*
 * Base class for the reader's main screens, holding the work they share. onViewCreated hooks
 * layout listeners onto an outer ancestor of the fragment view and wires the settings and theme
 * buttons of the host activity. Keyboard shortcuts are turned into clicks on the activity's menu
 * views, so each shortcut runs whatever handler that view already has. The helpers resolve the
 * host activity, falling back to the current FlexMainActivity when the fragment is detached.
 */
package app.reader.ui2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.layout.LayoutChangeHandler;
import app.reader.ActionClickListener;
import app.reader.ActivityResults;
import app.reader.ui.LayoutListener;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

/**
 * The low bits of screenFlags (the width class) are tested by hasFlagsSet. lastWidth starts at 0.
 */
public abstract class ReaderBaseFragment extends androidx.fragment.app.Fragment {
	public int screenFlags = -1;
	public int lastWidth = 0;

	abstract public void onMenuItemSelected(int type);
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Walks up from the fragment view's parent by at most two more levels, stopping early at a
		// view with no parent, and attaches both layout listeners to the view it reaches.
		View decorView = (View) view.getParent();

		if (decorView.getParent() != null) {
			decorView = (View) decorView.getParent();
			if (decorView.getParent() != null)
				decorView = (View) decorView.getParent();
		}

		if (decorView != null) {
			decorView.addOnLayoutChangeListener(new LayoutChangeHandler(4, this));

			// Adicionar o listener de layout global
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(
					new LayoutListener(this, decorView, 2));
		}

		// The settings and theme buttons share one ActionClickListener with action 22.
		View.OnClickListener clickListener = new ActionClickListener(22, this);

		Activity root = requireActivity();
		View settingsButton = root.findViewById(R.id.btn_menu_settings);
		settingsButton.setOnClickListener(clickListener);

		CircleButton themeSwitchBtn = (CircleButton) root.findViewById(R.id.btn_theme_switch);
		if (themeSwitchBtn != null) {
			themeSwitchBtn.setOnClickListener(clickListener);
			// The icon follows the stored "theme_mode", default 1; mode 0 and 2 have their own
			// icons, and 1 or any other value uses the light icon.
			int currentTheme = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getInt("theme_mode",
					1);
			int iconRes;
			if (currentTheme == 0)
				iconRes = R.drawable.ic_theme_light_dark;
			else if (currentTheme == 1)
				iconRes = R.drawable.ic_theme_light;
			else if (currentTheme == 2)
				iconRes = R.drawable.ic_theme_dark;
			else
				iconRes = R.drawable.ic_theme_light;
			themeSwitchBtn.setIcon(iconRes);
		}
	}

	public void onReadyForInput() {
		
	}
	
	public final void dismissSlideView() {
		Activity a = getHostActivity();
		if (a != null) {
			((ContentSlideView) a.findViewById(R.id.slide_view)).close();
		}
	}
	
	public final ViewGroup getSecondMenuView() {
		Activity a = getHostActivity();
		if (a != null)
			return (ViewGroup) a.findViewById(R.id.drawer_second_menu);
		else
			return null;
	}
	
	public boolean onKeyShortcut(KeyEvent event) {
        // Only the first key-down of a press is handled, so holding a key does not repeat the
        // click.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                // Handle Ctrl+key shortcuts
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_F2:
                        clickViewById(R.id.btn_menu_library);
						return true;
					case KeyEvent.KEYCODE_F1:
						clickViewById(R.id.bnt_menu_history);
						return true;
					case KeyEvent.KEYCODE_F3:
						clickViewById(R.id.btn_menu_files);
						return true;
					// The same key O means two things: with Ctrl it clicks btn_open_external, with
					// no modifier it clicks btn_menu_settings below.
					case KeyEvent.KEYCODE_O:
						clickViewById(R.id.btn_open_external);
						return true;
					case KeyEvent.KEYCODE_G:
						clickViewById(R.id.btn_gdrive_sync);
						return true;
					case KeyEvent.KEYCODE_R:
						clickViewById(R.id.btn_refresh_library);
                        return true;
                }
			}
			else if (event.hasModifiers(0)) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_T:
						clickViewById(R.id.btn_theme_switch);
						return true;
					case KeyEvent.KEYCODE_M:
						clickViewById(R.id.menu_button2);
						return true;
					case KeyEvent.KEYCODE_O:
						clickViewById(R.id.btn_menu_settings);
						return true;
				}
			}
        }
        // Unhandled keys return false so the caller can pass the event on.
        return false;
    }
	
	public final boolean hasFlagsSet() {
		// Mask 14 is binary 1110, so bits 1 to 3 are tested and bit 0 is ignored; for example 1
		// gives false and 4 gives true. With the initial -1 every bit is set, so this returns true
		// until screenFlags is assigned.
		return (screenFlags & 14) != 0;
	}

	public final androidx.fragment.app.FragmentActivity getHostActivity() {
		androidx.fragment.app.FragmentActivity activity = getActivity();
		if (activity == null) {
			// The fallback is taken only when the current activity is a FlexMainActivity;
			// otherwise null is returned.
			Activity currentActivity = ActivityResults.getInstance().getCurrentActivity();
			if (currentActivity instanceof FlexMainActivity)
				activity = (androidx.fragment.app.FragmentActivity) currentActivity;
		}
		return activity;
	}

	public final void clickViewById(int id) {
		View view = getHostActivity().findViewById(id);
		if (view != null)
			view.performClick();
	}
}
