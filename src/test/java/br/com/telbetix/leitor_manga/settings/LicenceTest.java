package br.com.telbetix.leitor_manga.settings;

import static br.com.telbetix.leitor_manga.settings.SettingsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /** Settings, Appearance: the licence row shows the unlicensed state; its dialog takes a code and the check refuses it. */
    @Test
    public void anEnteredCodeIsCheckedAndRefused() {
        try (AppStart app = new AppStart()) {
            openSettings(app);
            PreferenceFragmentCompat page = (PreferenceFragmentCompat) section(app, APPEARANCE);
            View status = row(page, page.getPreferenceScreen().getPreference(0));
            assertEquals(AppStart.context().getString(R.string.license_status_settings_expired), ((TextView) status.findViewById(android.R.id.summary)).getText().toString());

            status.findViewById(R.id.root_layout).performClick();
            View dialog = dialog();
            String deviceId = Base64.encodeToString(new LicensingSystem().getDeviceIdentifierImpl(), Base64.NO_WRAP);
            assertEquals(deviceId, ((TextInputLayout) dialog.findViewById(R.id.device_id)).getEditText().getText().toString());
            dialog.findViewById(R.id.generate_code).performClick();
            assertEquals("https://reader.example/license_manager/", shadowOf(app.front()).getNextStartedActivity().getDataString());

            // a code of the right form (issued, expires, signature) that nobody signed
            String code = Base64.encodeToString("1600000000|4102444800|c2lnbmF0dXJl".getBytes(), Base64.NO_WRAP);
            ((TextInputLayout) dialog.findViewById(R.id.edit_activation_code)).getEditText().setText(code);
            dialog.findViewById(R.id.btn_activate).performClick();
            idle();
            assertTrue(texts(dialog).contains(AppStart.context().getString(R.string.license_error_code_incorrect)));
            assertTrue(dialog.findViewById(R.id.btn_activate).isEnabled());
            assertNull(AppStart.context().getSharedPreferences("license_manager", 0).getString("license_key", null));
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
