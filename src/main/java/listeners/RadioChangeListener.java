package listeners;

import android.widget.RadioGroup;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.preferences.MiniStatusBarPreference;

/**
 * Mini status bar setup radio groups. kind 0 stores the position (1 top, 2 bottom) under
 * "mini_status_position"; kind 1 stores the font size (11 to 15) under "mini_status_font_size" and
 * applies it to the preview.
 */
public final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final MiniStatusBarPreference.MiniStatusBarFragment fragment;
    public final int kind;

    public RadioChangeListener(MiniStatusBarPreference.MiniStatusBarFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (kind == 0) {
            fragment.settings.saveInt(checkedId == R.id.position_top ? 1 : 2, "mini_status_position");
            return;
        }
        int size;
        if (checkedId == R.id.font_size_12) {
            size = 12;
        } else if (checkedId == R.id.font_size_13) {
            size = 13;
        } else if (checkedId == R.id.font_size_14) {
            size = 14;
        } else if (checkedId == R.id.font_size_15) {
            size = 15;
        } else {
            size = 11;
        }
        fragment.settings.saveInt(size, "mini_status_font_size");
        fragment.batteryPercent.setTextSize(size);
        fragment.clockText.setTextSize(size);
        fragment.chapterNameText.setTextSize(size);
        fragment.pagesText.setTextSize(size);
        fragment.pagesPercentText.setTextSize(size);
    }
}
