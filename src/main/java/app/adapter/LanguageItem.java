package app.adapter;

/**
 * One language offered in the first-run setup: its name in that language, its English name, the
 * code stored in the "language" setting and its flag drawable.
 */
public final class LanguageItem {
    public String name;
    public String englishName;
    public String code;
    public int flagRes;
}
