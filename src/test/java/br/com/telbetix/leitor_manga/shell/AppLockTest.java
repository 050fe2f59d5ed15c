package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricManager;
import android.view.View;

import androidx.preference.PreferenceManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** The app lock: the start asks for the biometric prompt and shows the tabs only after it succeeds. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    @Test
    public void theMainScreenOpensOnlyAfterTheLockIsPassed() {
        AppStart.afterSetup();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putBoolean("app_authentication", true).commit();
        shadowOf(AppStart.context().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ((ShadowBiometricManager) Shadow.extract(AppStart.context().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        try (AppStart app = new AppStart()) {
            FlexMainActivity main = (FlexMainActivity) app.start();
            assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
            assertNull(main.viewPager);

            // cancelled: no tabs, the unlock button instead, which asks again
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, "cancelled");
            app.front();
            assertNull(main.viewPager);
            View unlock = main.findViewById(R.id.authenticate_app);
            assertEquals(View.VISIBLE, unlock.getVisibility());
            unlock.performClick();
            app.front();

            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            assertTrue(AppStart.until(() -> main.viewPager != null));
            assertEquals(3, main.viewPager.getAdapter().getCount());
        }
    }
}
