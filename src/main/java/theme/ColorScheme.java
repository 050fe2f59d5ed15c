package theme;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The accent color scheme stored as the string "interface_theme_color", with its light, dark and
 * AMOLED themes.
 */
public enum ColorScheme {
    DEFAULT("default", R.string.color_scheme_default, R.style.AppTheme_Default_Light, R.style.AppTheme_Default_Dark, R.style.AppTheme_Default_Amoled),
    GREEN("green", R.string.color_scheme_green, R.style.AppTheme_Green_Light, R.style.AppTheme_Green_Dark, R.style.AppTheme_Green_Amoled),
    RED("red", R.string.color_scheme_red, R.style.AppTheme_Red_Light, R.style.AppTheme_Red_Dark, R.style.AppTheme_Red_Amoled),
    ORANGE("orange", R.string.color_scheme_orange, R.style.AppTheme_Orange_Light, R.style.AppTheme_Orange_Dark, R.style.AppTheme_Orange_Amoled),
    PURPLE("purple", R.string.color_scheme_purple, R.style.AppTheme_Purple_Light, R.style.AppTheme_Purple_Dark, R.style.AppTheme_Purple_Amoled);

    public final String key;
    public final int nameRes;
    public final int lightTheme;
    public final int darkTheme;
    public final int amoledTheme;
    /** Lowest API level that offers the scheme; all of these work everywhere. */
    public final int minSdk = 0;

    ColorScheme(String key, int nameRes, int lightTheme, int darkTheme, int amoledTheme) {
        this.key = key;
        this.nameRes = nameRes;
        this.lightTheme = lightTheme;
        this.darkTheme = darkTheme;
        this.amoledTheme = amoledTheme;
    }

    /**
     * An unknown or null key gives DEFAULT.
     */
    public static ColorScheme fromKey(String key) {
        for (ColorScheme scheme : values()) {
            if (scheme.key.equals(key)) {
                return scheme;
            }
        }
        return DEFAULT;
    }
}
