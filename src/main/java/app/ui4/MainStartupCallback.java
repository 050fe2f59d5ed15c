/*
 * Biometric callback for the main activity. On success it clears the activity's backPressEnabled
 * flag and runs a ViewTaskRunnable (tag 23) on the UI thread. On error it shows the authenticate
 * button, wires it to an ActionClickListener (tag 16), and hides the splash progress. Each lookup
 * is null-checked, so a layout that lacks either view is tolerated.
 */
package app.ui4;

import android.view.View;

import androidx.biometric.BiometricPrompt;
import app.cover.ViewTaskRunnable;
import app.reader.ActionClickListener;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;

public final class MainStartupCallback extends BiometricPrompt.AuthenticationCallback {
    public final FlexMainActivity activity;

    public MainStartupCallback(FlexMainActivity activity) {
        this.activity = activity;
    }

    /**
     * A single unrecognised attempt leaves the prompt open, so nothing changes here.
     */
    @Override
    public final void onAuthenticationFailed() {
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        activity.backPressEnabled = false;
        activity.runOnUiThread(new ViewTaskRunnable(23, this));
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        FlexMainActivity a = activity;

        // Only the first lookup is checked; the two calls after it look the same view up again.
        if (a.findViewById(R.id.authenticate_app) != null) {
            a.findViewById(R.id.authenticate_app).setVisibility(View.VISIBLE);
            a.findViewById(R.id.authenticate_app).setOnClickListener(new ActionClickListener(16, this));
        }

        if (a.findViewById(R.id.splash_progress) != null) {
            a.findViewById(R.id.splash_progress).setVisibility(View.GONE);
        }
    }
}
