/*
 * Shows a compact reader status strip with battery, clock, chapter name, page count and page
 * percentage, configured from shared preferences read through the app singleton. The constructor
 * inflates the layout, caches the child views, loads the cached show/enable flags with
 * loadPreferences and then calls applyLayout. applyLayout sets gravity, an optional translucent
 * background, font size, per-item visibility and side padding. The battery receiver and the clock
 * worker are started lazily by applyLayout or onAttachedToWindow, guarded by batteryReceiver being
 * null and clockRunning being false, and onDetachedFromWindow stops the receiver and clears the
 * flag. Callers push content in through setChapterName and setPageProgress.
 */
package br.com.telbetix.leitor_manga.views.widget;

import app.reader.DispatchReceiver;
import app.reader.ReaderUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.ui4.WorkerThread;

import app.reader.ui2.TaskHandle;

public class MiniStatusBarView extends FrameLayout {
    
    /**
     * The inflated layout root; with attachToRoot true, inflate returns this view itself, so
     * padding set on rootView applies to the status bar.
     */
    public final View rootView;
    public final ImageView batteryIcon;
    public final TextView batteryPercent;
    public final TextView clockText;
    public final TextView chapterNameText;
    public final TextView pagesText;
    public final TextView pagesPercentText;
    public TaskHandle settings;
    /**
     * Null until a battery receiver is registered; it doubles as the "already registered" guard in
     * applyLayout and onAttachedToWindow and is reset to null after unregistering on detach.
     */
    public DispatchReceiver batteryReceiver;
    
    /**
     * Master switch: when false, applyLayout only hides the view and onAttachedToWindow starts
     * nothing.
     */
    public boolean miniStatusEnabled = false;
    public final int clockUpdateInterval = 2000;
    /**
     * Together with showTotalPages, this selects which text form setPageProgress writes into
     * pagesText.
     */
    public boolean showCurrentPage = true;
    public boolean showTotalPages = true;
    public boolean showBattery = true;
    public boolean showClock = true;
    public boolean defaultVisible = true;
    
    /**
     * Order matters: the child views must be found and the flags loaded before applyLayout,
     * because it reads both.
     */
    public MiniStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Inflate the layout
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_mini_statusbar, this, true);
        
        // Get references to views
        batteryIcon = rootView.findViewById(R.id.battery_icon);
        batteryPercent = rootView.findViewById(R.id.battery_percent);
        clockText = rootView.findViewById(R.id.clock_text);
        chapterNameText = rootView.findViewById(R.id.chapter_name_mini);
        pagesText = rootView.findViewById(R.id.pages_text);
        pagesPercentText = rootView.findViewById(R.id.pages_percent);
        
        // Load preferences
        loadPreferences();
        
        // Apply initial layout
        applyLayout();
	}

    /**
     * A null view is ignored, null text becomes an empty string, and any exception from setText is
     * swallowed, so callers never fail on a missing view.
     */
    public static void setTextSafely(final TextView tv, final String status) {
        if (tv == null) {
            return;
        }
        try {
            tv.setText(status == null ? "" : status);
        } catch (Exception ignored) {
        }
    }

	public void setChapterName(String chapterName) {
		setTextSafely(chapterNameText, chapterName);
	}

	/**
	 * progress is the display string for the current page, while currentPage and totalPages feed
	 * the total and the percentage. When both show flags are false, pagesText is left untouched.
	 */
	public final void setPageProgress(String progress, int currentPage, int totalPages) {
		try {
			// Update pages display based on preferences
			if (showCurrentPage && showTotalPages) {
				setTextSafely(pagesText, progress + "/" + totalPages);
			} else if (showCurrentPage) {
				setTextSafely(pagesText, progress);
			} else if (showTotalPages) {
				setTextSafely(pagesText, String.valueOf(totalPages));
			}
			
			// Update percentage
			if (currentPage != 0 && totalPages != 0) {
				// Integer division truncates. Example: currentPage 12, totalPages 48 gives 1200 /
				// 48 = 25, shown as "25%". When either value is 0 the old percentage text stays,
				// which also avoids dividing by zero.
				int percentage = (currentPage * 100) / totalPages;
				setTextSafely(pagesPercentText, percentage + "%");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads position, transparency, font size, chapter name, page items and padding fresh from
	 * storage, but uses the cached show flags for battery, clock and page-number format. Call
	 * loadPreferences first if those flags changed.
	 */
	public final void applyLayout() {
		if (miniStatusEnabled) {
			setVisibility(VISIBLE);
			try {
				// When the view has no layout params yet, as during the constructor call, the
				// gravity write throws and the catch skips this whole block, background included;
				// onAttachedToWindow runs the same block again.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				int position = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("mini_status_position", 2);
				// Position 1 puts the bar at the top; any other value, including the default 2,
				// puts it at the bottom.
				params.gravity = (position == 1) ? Gravity.TOP : Gravity.BOTTOM;
				if(KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_enable_transparency", false)) {
					// The stored transparency value (default 100) and the theme window background
					// go to colorWithTransparency, and its string result must be a format that
					// Color.parseColor accepts.
					float defNodeAlpha = (float) ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("mini_status_transparency_value", 100);
					int color = ReaderUtils.resolveThemeAttribute(getContext(), R.attr.window_background);
					setBackgroundColor(Color.parseColor(ReaderUtils.colorWithTransparency(color, (int) defNodeAlpha)));
				}
			} catch (Exception e) {
				
			}

			// Get size preference
			int fontSize = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("mini_status_font_size", 11);
			
			// Apply font size to all text views
			batteryPercent.setTextSize(fontSize);
			clockText.setTextSize(fontSize);
			chapterNameText.setTextSize(fontSize);
			pagesText.setTextSize(fontSize);
			pagesPercentText.setTextSize(fontSize);
			
			// Battery visibility and registration
			if (showBattery) {
				batteryIcon.setVisibility(VISIBLE);
				batteryPercent.setVisibility(VISIBLE);
				// The null check keeps repeated applyLayout calls from registering a second
				// receiver; hiding the battery does not unregister an existing one.
				if(batteryReceiver == null){
					batteryReceiver = new DispatchReceiver(5, this);
					IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
					getContext().registerReceiver(batteryReceiver, batteryFilter);
				}
			} else {
				batteryIcon.setVisibility(GONE);
				batteryPercent.setVisibility(GONE);
			}
			
			// Clock visibility and update
			if (showClock) {
				clockText.setVisibility(VISIBLE);
				// clockRunning is set to true before the thread starts, so later calls see the
				// guard and do not start a second worker.
				if(!clockRunning) {
					clockRunning = true;
					new WorkerThread(13, this).start();
				}
			} else {
				clockText.setVisibility(GONE);
			}
			
			// Chapter name visibility
			if (KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_chapter_name", true)) {
				chapterNameText.setVisibility(VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the chapter name's space in the layout, unlike
				// the other items.
				chapterNameText.setVisibility(INVISIBLE);
			}
			
			// Pages info visibility
			if (KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_current_page", true) ||
			    KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_total_pages", true)) {
				pagesText.setVisibility(VISIBLE);
			} else {
				pagesText.setVisibility(GONE);
			}
			
			if (KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_pages_percent", true)) {
				pagesPercentText.setVisibility(VISIBLE);
			} else {
				pagesPercentText.setVisibility(GONE);
			}
			// Padding is applied to the left and right only, converting the stored dp value
			// (default 20) to pixels. When the option is off, padding is reset to zero so an
			// earlier setting does not linger.
			if(KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_enable_padding_seekbar", false)) {
				Context ctx = getContext();
				int spacing = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("mini_status_enable_padding_seekbar_spacing", 20);
				int sideMargin = Utils.dpToPixelsFor(ctx, spacing);
				rootView.setPadding(sideMargin, 0, sideMargin, 0);
			} else {
				rootView.setPadding(0, 0, 0, 0);
			}
		} else {
			// When disabled, the view is only hidden; a receiver or clock worker that was already
			// started stays as it is until detach.
			setVisibility(GONE);
		}
		
		
	}

	/**
	 * Only stores the master switch; the new value takes effect on the next applyLayout or
	 * onAttachedToWindow call.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.miniStatusEnabled = enabled;
	}
	
	public void setEnabledAutoHide(boolean enabled) {
	}
	
	/**
	 * Refreshes the cached flags only and does not touch the views, so applyLayout must follow for
	 * changes to show. Enabled defaults to off and every show flag defaults to on.
	 */
	public final void loadPreferences() {
		// Load visibility settings from preferences
		miniStatusEnabled = KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_enabled", false);
		showCurrentPage = KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_current_page", true);
		showTotalPages = KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_total_pages", true);
		showBattery = KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_battery", true);
		showClock = KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_show_clock", true);
	}

    /**
     * Cleared on detach so that the next attach or applyLayout can start a worker again.
     */
    public transient boolean clockRunning = false;

	/**
	 * Repeats the gravity and background step of applyLayout now that layout params normally
	 * exist, and restarts the battery receiver and clock worker that detach stopped. Unlike
	 * applyLayout, it does not change visibility, font sizes or padding.
	 */
	@Override
	public final void onAttachedToWindow() {
		// Apply preference gravity and optional translucent background when view is attached
		if (miniStatusEnabled) {
			try {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				int position = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("mini_status_position", 2);
				params.gravity = (position == 1) ? Gravity.TOP : Gravity.BOTTOM;
				if (KuroReaderApp.getInstance().prefs.getBooleanPreference("mini_status_enable_transparency", false)) {
					float defNodeAlpha = (float) ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("mini_status_transparency_value", 100);
					int color = ReaderUtils.resolveThemeAttribute(getContext(), R.attr.window_background);
					setBackgroundColor(Color.parseColor(ReaderUtils.colorWithTransparency(color, (int) defNodeAlpha)));
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
			if (showBattery && batteryReceiver == null) {
				batteryReceiver = new DispatchReceiver(5, this);
				getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}
			if (showClock && !clockRunning) {
				clockRunning = true;
				new WorkerThread(13, this).start();
			}
		}
		super.onAttachedToWindow();
	}

	/**
	 * Unregisters only when a receiver exists, since Android throws IllegalArgumentException for a
	 * receiver that is not registered. The field is then nulled so the next attach registers a
	 * fresh receiver.
	 */
	@Override
	public final void onDetachedFromWindow() {
		// Unregister receiver
		if (batteryReceiver != null) {
			getContext().unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		clockRunning = false;
		super.onDetachedFromWindow();
	}
}
