package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.dialogs.ActivationDialog;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence check at start stays in force: unlicensed, the start ends at the activation dialog, which can't be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Test
    public void withoutAKeyTheAppRunsUnlicensed() {
        gateShown();
    }

    @Test
    public void aStoredKeyIsRefusedByTheLicenceLibrary() {
        long now = System.currentTimeMillis() / 1000;
        String key = (now - 86400) + "|" + (now + 86400) + "|" + Base64.encodeToString("no signature".getBytes(), Base64.NO_WRAP);
        AppStart.context().getSharedPreferences("license_manager", 0).edit()
                .putString("license_key", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP)).commit();
        gateShown();
    }

    private static void gateShown() {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            app.atLicenceGate = true;
            FlexMainActivity main = (FlexMainActivity) app.start();
            assertNotNull(main.viewPager); // the app itself runs
            ActivationDialog gate = (ActivationDialog) main.getSupportFragmentManager().findFragmentByTag(AppStart.LICENCE_GATE);
            assertTrue(gate.getDialog().isShowing());
            assertFalse(gate.isCancelable());
        }
    }
}
