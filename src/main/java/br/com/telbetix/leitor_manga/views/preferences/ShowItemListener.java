package br.com.telbetix.leitor_manga.views.preferences;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import app.reader.ReaderUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Mini status bar setup checkboxes: each stores its option and updates the preview the same way
 * the dialog first draws it.
 */
public final class ShowItemListener implements CompoundButton.OnCheckedChangeListener {
    public final MiniStatusBarPreference.MiniStatusBarFragment fragment;

    public ShowItemListener(MiniStatusBarPreference.MiniStatusBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        MiniStatusBarPreference.MiniStatusBarFragment f = this.fragment;
        int id = buttonView.getId();
        if (id == R.id.show_battery) {
            f.settings.saveBoolean("mini_status_show_battery", checked);
            f.batteryIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
            f.batteryPercent.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else if (id == R.id.show_clock) {
            f.settings.saveBoolean("mini_status_show_clock", checked);
            f.clockText.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else if (id == R.id.show_chapter) {
            f.settings.saveBoolean("mini_status_show_chapter_name", checked);
            f.chapterNameText.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.show_current_page) {
            f.settings.saveBoolean("mini_status_show_current_page", checked);
            f.updatePagesText();
        } else if (id == R.id.show_total_pages) {
            f.settings.saveBoolean("mini_status_show_total_pages", checked);
            f.updatePagesText();
        } else if (id == R.id.show_total_percent) {
            f.settings.saveBoolean("mini_status_show_pages_percent", checked);
            f.pagesPercentText.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else if (id == R.id.add_padding) {
            f.settings.saveBoolean("mini_status_enable_padding_seekbar", checked);
            f.addPaddingSlider.setEnabled(checked);
            int px = checked ? Utils.dpToPixelsFor(f.getContext(), (int) f.addPaddingSlider.getValue()) : 0;
            f.rootView.findViewById(R.id.mini_status_bar).setPadding(px, 0, px, 0);
        } else if (id == R.id.transparency) {
            f.settings.saveBoolean("mini_status_enable_transparency", checked);
            f.transparencySlider.setEnabled(checked);
            float transparency = checked ? f.transparencySlider.getValue() : 100.0F;
            int background = ReaderUtils.resolveThemeAttribute(f.getContext(), R.attr.window_background);
            View bar = f.rootView.findViewById(R.id.mini_status_bar);
            if (transparency == 100) {
                bar.setBackgroundColor(background);
            } else {
                bar.setBackgroundColor(Color.parseColor(ReaderUtils.colorWithTransparency(background, (int) transparency)));
            }
        }
    }
}
