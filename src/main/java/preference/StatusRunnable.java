package preference;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import br.com.telbetix.leitor_manga.views.preferences.AdvancedSeekBarPreference;

/**
 * Key handling of an AdvancedSeekBarPreference row: key presses move its SeekBar. Left and right
 * are ignored when the bar is not adjustable, and center/enter never move it.
 */
public final class StatusRunnable implements View.OnKeyListener {
    public final AdvancedSeekBarPreference preference;
    public final int kind;

    public StatusRunnable(AdvancedSeekBarPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (!preference.persistable && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (preference.seekBar == null) {
            Log.e("SeekBarPreference", "SeekBar view is null and hence cannot be adjusted.");
            return false;
        }
        return preference.seekBar.onKeyDown(keyCode, event);
    }
}
