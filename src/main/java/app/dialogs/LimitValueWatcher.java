/*
 * Writes a cache limit to preferences each time the user edits one of the limits page's fields.
 * Mode 0 saves to cache_limiter_value_size, mode 1 to cache_limiter_value_count, and any other
 * mode to cache_limiter_value_age. Only onTextChanged stores anything; the value is parsed from
 * the view's current text.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class LimitValueWatcher implements TextWatcher {
	
	public final TextView view;
	public final int mode;
	
	public LimitValueWatcher(TextView view, int mode){
		this.mode = mode;
		this.view = view;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence t, int start, int count, int after) {
		switch (mode){
			case 0 -> logBeforeChange(start, count, after, t);
			case 1 -> logBeforeChange(start, count, after, t);
			default -> logBeforeChange(start, count, after, t);
		}
	}
	
	@Override
	public final void onTextChanged(CharSequence t, int start, int before, int count) {
		switch (mode) {
			case 0 -> {
				// Only an enabled field saves, and SettingsCheckListener enables just the field
				// for the chosen limiter type. Empty text saves the default 2048. Text that
				// Long.parseLong rejects, including a number past the long range, leaves the
				// stored value as it was. Example: typing 5 then 0 saves 5 then 50, and clearing
				// the field saves 2048.
				if(view.isEnabled()) {
					if(view.getText().toString().length() == 0) {
						KuroReaderApp.getInstance().prefs.saveLong(2048L, "cache_limiter_value_size");
					} else {
						try {
							KuroReaderApp.getInstance().prefs.saveLong(Long.parseLong(view.getText().toString()), "cache_limiter_value_size");
						} catch (NumberFormatException ignored) { }
					}
				}
				logOnTextChanged(start, before, count, t);
			}
			case 1 -> {
				// Same rule as the size case, with 25 saved for empty text.
				if(view.isEnabled()) {
					if(view.getText().toString().isEmpty()) {
						KuroReaderApp.getInstance().prefs.saveLong(25L, "cache_limiter_value_count");
					} else {
						try {
							KuroReaderApp.getInstance().prefs.saveLong(Long.parseLong(view.getText().toString()), "cache_limiter_value_count");
						} catch (NumberFormatException ignored) { }
					}
				}
				logOnTextChanged(start, before, count, t);
			}
			default -> {
				// Same rule again, with 7 days saved for empty text.
				if(view.isEnabled()) {
					if(view.getText().toString().length() == 0) {
						KuroReaderApp.getInstance().prefs.saveLong(7L, "cache_limiter_value_age");
					} else {
						try {
							KuroReaderApp.getInstance().prefs.saveLong(Long.parseLong(view.getText().toString()), "cache_limiter_value_age");
						} catch (NumberFormatException ignored) { }
					}
				}
				logOnTextChanged(start, before, count, t);
			}
		}
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		switch (mode){
			case 0 -> logAfterChange(s);
			case 1 -> logAfterChange(s);
			default -> logAfterChange(s);
		}
	}
	
	private void logBeforeChange(int start, int count, int after, CharSequence s) { }
	private void logOnTextChanged(int start, int before, int count, CharSequence s) { }
	private void logChangeAt(int start, int before, int count, CharSequence s) { }
	private void logAfterEdit(Editable s) { }
	private void logAfterChange(Editable s) { }
	private void logAfterText(Editable s) { }
}
