package theme;

import android.os.Build;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The interface theme mode stored as the int "theme_mode": 0 follows the system night mode (API 29
 * and later only), 1 is light and 2 is dark.
 */
public enum InterfaceTheme {
    AUTO(0, Build.VERSION_CODES.Q, R.drawable.ic_theme_light_dark, R.string.theme_mode_auto),
    LIGHT(1, 0, R.drawable.ic_theme_light, R.string.theme_mode_light),
    DARK(2, 0, R.drawable.ic_theme_dark, R.string.theme_mode_dark);

    public final int value;
    public final int minSdk;
    public final int iconRes;
    public final int titleRes;

    InterfaceTheme(int value, int minSdk, int iconRes, int titleRes) {
        this.value = value;
        this.minSdk = minSdk;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    /**
     * An unknown value gives LIGHT, the default mode.
     */
    public static InterfaceTheme fromValue(int value) {
        for (InterfaceTheme theme : values()) {
            if (theme.value == value) {
                return theme;
            }
        }
        return LIGHT;
    }
}
