package app.haptics;

import android.os.VibrationEffect;

/**
 * One-shot vibration effects (API 26+) for the swipe-to-dismiss frame: the 28 ms bounce at the
 * default amplitude, and the 12 ms drag tick at a chosen amplitude (1 to 255).
 */
public final class VibrationUtils {

    private VibrationUtils() {
    }

    public static VibrationEffect createEffect() {
        return VibrationEffect.createOneShot(28, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect createEffect(int amplitude) {
        return VibrationEffect.createOneShot(12, amplitude);
    }
}
