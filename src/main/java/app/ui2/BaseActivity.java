/*
 * Base activity for the app's screens. Before the activity is attached, it applies the saved
 * locale. On creation it builds AppSettings, applies the theme, sets the fullscreen and
 * screenshot-blocking window flags, and registers a shared-element exit mapper. The settings field
 * is created in onCreate and read by later callbacks, so it must exist before setContentView or a
 * configuration change. A configuration change re-runs the fullscreen rule, and when the theme
 * follows the system it recreates the activity on a night-mode switch. A focus change adjusts the
 * status bar appearance on API 35 and later.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.view.WindowInsetsController;
import android.app.SharedElementCallback;
import android.view.WindowManager;

import androidx.activity.result.contract.ActivityResultContracts;

import app.prefs.ActivityLauncher;
import app.prefs.AppSettings;
import app.reader.DataHolder;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity
{
	public AppSettings settings;
	public final ActivityLauncher fragmentController;
	/**
	 * Night bits of uiMode that were last applied; -1 until onCreate records them on Android 10
	 * and later.
	 */
	public int uiModeNight;
	/**
	 * While true, onConfigurationChanged skips its recreate path.
	 */
	public boolean recreating;
	/** The exit shared-element mapping: its setParams(Map<String, View>) remaps the shared views. */
	public DataHolder exitTransitionCallback;
	
	public BaseActivity()
	{
		ActivityResultContracts.StartActivityForResult fragmentManager = new ActivityResultContracts.StartActivityForResult();
		// Built at construction time, so the launcher exists before any lifecycle callback runs.
		fragmentController = new ActivityLauncher(this, fragmentManager);
		uiModeNight = -1;
		recreating = false;
	}
	
	@Override
	public final void attachBaseContext(Context context)
	{
		// The app's preferred locale is written into the base context's configuration, and a new
		// context is built from it. On Android 7 and later the default LocaleList is also replaced
		// by a one-entry list.
		Configuration config = context.getResources().getConfiguration();
		Locale locale = KuroReaderApp.getInstance().prefs.getLocale();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			config.setLocale(locale);
			LocaleList localeList = new LocaleList(new Locale[]{locale});
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);
			context = context.createConfigurationContext(config);
		}
		else
		{
			config.setLocale(locale);
			context = context.createConfigurationContext(config);
		}
		
		super.attachBaseContext(new LocaleContextWrapper(context));
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		// Only the night bits are kept, so other uiMode changes do not count as a theme switch.
		int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
		
		// Recreation needs all of these: theme_mode is 0 (a missing value counts as 1), the
		// activity is not already recreating, and the night bits differ from the recorded ones.
		// Any failure while recreating is swallowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !recreating
				&& ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("theme_mode", 1) == 0
				&& uiMode != uiModeNight)
		{
			// Recorded before recreate, so a repeated change with the same bits does nothing.
			uiModeNight = uiMode;
			settings.applyTheme(this);
			
			try
			{
				KuroReaderApp.getInstance().updateThemeState();
				BaseActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				BaseActivity.this.recreate();
			}
			catch (Exception ignored) {}
		}
		
		super.onConfigurationChanged(newConfig);
		
		// Fullscreen rule: "0" shows the status bar, "1" always hides it, "2" hides it only in
		// landscape and "3" only in portrait, and any other value shows it. For example, "2" in
		// portrait clears FLAG_FULLSCREEN.
		String hideMode = ((SharedPreferences) settings.preferences).getString("hide_status_bar", AppSettings.getDefaultHideStatusBar((Context) settings.context));
		
		if (hideMode.equals("0")
		|| !(hideMode.equals("1")
		||  (hideMode.equals("2") && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		||  (hideMode.equals("3") && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)))
		{
			try
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			catch (Exception ignored) {}
		}
		else
		{
			try
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			catch (Exception ignored) {}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Settings must exist before applyTheme, the window flag checks and either setContentView
		// override, since all of them read it.
		settings = new AppSettings((Context) this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			uiModeNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		settings.applyTheme(this);
		
		String hideMode = ((SharedPreferences) settings.preferences).getString("hide_status_bar", AppSettings.getDefaultHideStatusBar((Context) settings.context));
		
		if (hideMode.equals("0")
		|| !(hideMode.equals("1")
		||  (hideMode.equals("2") && Utils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
		||  (hideMode.equals("3") && Utils.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT)))
		{
			try
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			catch (Exception ignored) {}
		}
		else
		{
			try
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			catch (Exception ignored) {}
		}
		
		// The theme and fullscreen flag are already set when the superclass creation runs.
		super.onCreate(savedInstanceState);
		// The argument is a framework SharedElementCallback, so this resolves to the platform
		// overload, not the DataHolder one below. The mapper then forwards to
		// exitTransitionCallback.
		setExitSharedElementCallback(new ExitTransitionMapper(this));
		
		// FLAG_SECURE keeps the window content out of screenshots. onResume checks the preference
		// again, so a change made on another screen applies on return.
		if (settings.getBooleanPreference("screenshot_lock", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			if (settings.getBooleanPreference("screenshot_lock", false))
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		catch (Exception ignored) {}
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Only while focused, and only on API 35 and later with a controller present, the insets
		// controller gets the light status bar appearance.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			final WindowInsetsController insetsController = getWindow().getInsetsController();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && insetsController != null)
			{
				WindowCompatApi.setLightStatusBars(insetsController);
			}
		}
	}
	
	@Override
	public final void setContentView(int resId)
	{
		super.setContentView(resId);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			// The cutout mode is only ever switched to short edges here; with the preference off,
			// the window keeps whatever mode it had.
			if (settings.getBooleanPreference("force_notch_space", false))
				getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	}
	
	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			if (settings.getBooleanPreference("force_notch_space", false))
				getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	}
	
	/** Sets the callback that maps this activity's shared elements when it starts another one. */
	public final void setExitSharedElementCallback(DataHolder callback)
	{
		exitTransitionCallback = callback;
	}
	
	/** Hands the exit transition's shared elements to the activity's current callback. */
	public static final class ExitTransitionMapper extends SharedElementCallback
	{
		public final BaseActivity activity;
		
		public ExitTransitionMapper(BaseActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onMapSharedElements(List<String> names, Map<String, View> sharedElements)
		{
			// Until a DataHolder is stored, the mapping is left as the framework built it.
			if (activity.exitTransitionCallback != null)
				activity.exitTransitionCallback.setParams(sharedElements);
		}
	}
}
