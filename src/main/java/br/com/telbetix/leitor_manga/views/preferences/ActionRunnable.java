package br.com.telbetix.leitor_manga.views.preferences;

import android.view.View;

import com.google.android.material.slider.Slider;

import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Mini status bar padding slider: the preview bar gets the value (in dp) as left and right
 * padding while the slider moves.
 */
public final class ActionRunnable implements Slider.OnChangeListener {
    public final MiniStatusBarPreference.MiniStatusBarFragment fragment;
    public final View statusBar;

    public ActionRunnable(MiniStatusBarPreference.MiniStatusBarFragment fragment, View statusBar) {
        this.fragment = fragment;
        this.statusBar = statusBar;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        int px = Utils.dpToPixelsFor(statusBar.getContext(), (int) value);
        statusBar.setPadding(px, 0, px, 0);
    }
}
