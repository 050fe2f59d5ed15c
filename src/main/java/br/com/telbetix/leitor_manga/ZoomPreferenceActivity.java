/*
 * Activity whose only work beyond the base activity's creation is inflating the preference_zoom
 * layout as its content.
 */
package br.com.telbetix.leitor_manga;

import android.os.Bundle;

import app.ui2.BaseActivity;

import br.com.telbetix.kuro_reader_pro.open.R;

public class ZoomPreferenceActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.preference_zoom);
    }
}
