/*
 * Holds the main book list's per-mode display flags, plus the border and background flags of the
 * category list's grid and expanded modes, all read from app preferences. There is no explicit
 * constructor, so every field is false or 0 until loadSettings runs, and callers need to call it
 * before reading any field. loadSettings refreshes the group of the stored mode or, with loadAll,
 * all three groups, and the groups it skips keep whatever they held before. equals and hashCode
 * compare mode and the book list fields, but not scrollLongTitle or any categories field.
 */
package app.settings;

import android.content.SharedPreferences;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Objects;

import app.prefs.AppSettings;

import app.metadata.util.ConnectionType;

public final class MainBookListSettings {
    // 1 = grid, 2 = expanded, 3 = simple
    public int mode;
    /**
     * No field here has an initializer, so before loadSettings every flag reads false, including
     * those whose preference default is true.
     */
    public boolean adaptiveFilename;
    public boolean scrollLongTitle;
    public int gridType;
    public boolean gridShowTitle;
    public boolean gridShowBadge;
    public boolean gridShowProgress;
    public boolean gridSolidBorder;
    public boolean gridSolidBg;
    /**
     * These two fields read the category list's grid keys with the same defaults
     * CategoryListSettings uses, and they load in the grid block alongside the book grid flags.
     */
    public boolean categoriesGridSolidBorder;
    public boolean categoriesGridSolidBg;
    public boolean expandedShowBadge;
    public boolean expandedShowFormat;
    public boolean expandedShowProgress;
    public boolean expandedShowProgressText;
    public boolean expandedShowAuthor;
    public boolean expandedShowSeries;
    public boolean expandedShowSynopsis;
    public boolean expandedSolidBorder;
    public boolean expandedSolidBg;
    /**
     * These two fields mirror the category list's expanded keys and refresh only when the expanded
     * group does.
     */
    public boolean categoriesExpandedSolidBorder;
    public boolean categoriesExpandedSolidBg;
    public boolean simpleShowBadge;
    public boolean simpleShowFormat;
    public boolean simpleShowProgress;
    public boolean simpleShowProgressText;
    public boolean simpleShowAuthor;
    public boolean simpleShowSeries;

    /**
     * Returns gridShowTitle only in grid mode; in any other mode, the title counts as shown.
     */
    public final boolean isGridShowTitle() {
        if (this.mode == 1) {
            return this.gridShowTitle;
        }
        return true;
    }

    // Loads only the settings of the current mode, or those of every mode when loadAll is set.
    public final void loadSettings(boolean loadAll) {
        // Preferences are reached through the application singleton, so this needs that instance
        // and its prefs in place.
        AppSettings appSettings = KuroReaderApp.getInstance().prefs;
        // mode is read first because each block below tests it; with loadAll false and mode 2,
        // only the expanded group and its two category flags refresh.
        this.mode = AppSettings.getMainBookListMode();
        this.adaptiveFilename = appSettings.getBooleanPreference("adaptive_library_filename", true);
        this.scrollLongTitle = appSettings.getBooleanPreference("main_book_list_scroll_long_title", false);
        KuroReaderApp.getInstance().prefs.getBooleanPreference("main_book_list_reverse_sorting", false);
        if (this.mode == 1 || loadAll) {
            // The grid type is read with getInt on the underlying SharedPreferences, with default
            // 0, rather than as a boolean preference.
            this.gridType = ((SharedPreferences) appSettings.preferences).getInt("main_book_list_grid_type", 0);
            this.gridShowTitle = appSettings.getBooleanPreference("main_book_list_grid_show_title", true);
            this.gridShowBadge = appSettings.getBooleanPreference("main_book_list_grid_show_badge", true);
            this.gridShowProgress = appSettings.getBooleanPreference("main_book_list_grid_show_progress", true);
            this.gridSolidBorder = appSettings.getBooleanPreference("main_book_list_grid_solid_border", true);
            this.gridSolidBg = appSettings.getBooleanPreference("main_book_list_grid_solid_bg", false);
            // These use the same keys and defaults that CategoryListSettings reads, so the stored
            // category grid styling matches what that class loads.
            this.categoriesGridSolidBorder = appSettings.getBooleanPreference("categories_list_grid_solid_border", true);
            this.categoriesGridSolidBg = appSettings.getBooleanPreference("categories_list_grid_solid_bg", false);
        }
        if (this.mode == 2 || loadAll) {
            this.expandedShowBadge = appSettings.getBooleanPreference("main_book_list_expanded_show_badge", true);
            this.expandedShowFormat = appSettings.getBooleanPreference("main_book_list_expanded_show_format", true);
            this.expandedShowProgress = appSettings.getBooleanPreference("main_book_list_expanded_show_progress", true);
            this.expandedShowProgressText = appSettings.getBooleanPreference("main_book_list_expanded_show_progress_text", true);
            this.expandedShowAuthor = appSettings.getBooleanPreference("main_book_list_expanded_show_author", true);
            this.expandedShowSeries = appSettings.getBooleanPreference("main_book_list_expanded_show_series", true);
            this.expandedShowSynopsis = appSettings.getBooleanPreference("main_book_list_expanded_show_synopsis", true);
            this.expandedSolidBorder = appSettings.getBooleanPreference("main_book_list_expanded_solid_border", true);
            this.expandedSolidBg = appSettings.getBooleanPreference("main_book_list_expanded_solid_bg", false);
            // The category expanded keys are read with the same defaults as in
            // CategoryListSettings, inside the expanded block only.
            this.categoriesExpandedSolidBorder = appSettings.getBooleanPreference("categories_list_expanded_solid_border", true);
            this.categoriesExpandedSolidBg = appSettings.getBooleanPreference("categories_list_expanded_solid_bg", false);
        }
        if (this.mode == 3 || loadAll) {
            this.simpleShowBadge = appSettings.getBooleanPreference("main_book_list_simple_show_badge", true);
            this.simpleShowFormat = appSettings.getBooleanPreference("main_book_list_simple_show_format", true);
            this.simpleShowProgress = appSettings.getBooleanPreference("main_book_list_simple_show_progress", true);
            this.simpleShowProgressText = appSettings.getBooleanPreference("main_book_list_simple_show_progress_text", true);
            this.simpleShowAuthor = appSettings.getBooleanPreference("main_book_list_simple_show_author", true);
            this.simpleShowSeries = appSettings.getBooleanPreference("main_book_list_simple_show_series", true);
        }
    }

    /**
     * Compares the same fields as BookListSettings.equals; scrollLongTitle and the four categories
     * flags are left out, so objects that differ only there are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof MainBookListSettings)) {
                return false;
            }
            MainBookListSettings mainBookListSettings = (MainBookListSettings) obj;
            if (this.adaptiveFilename != mainBookListSettings.adaptiveFilename || this.gridType != mainBookListSettings.gridType || this.gridShowTitle != mainBookListSettings.gridShowTitle || this.gridShowBadge != mainBookListSettings.gridShowBadge || this.gridShowProgress != mainBookListSettings.gridShowProgress || this.gridSolidBorder != mainBookListSettings.gridSolidBorder || this.gridSolidBg != mainBookListSettings.gridSolidBg || this.expandedShowBadge != mainBookListSettings.expandedShowBadge || this.expandedShowFormat != mainBookListSettings.expandedShowFormat || this.expandedShowProgress != mainBookListSettings.expandedShowProgress || this.expandedShowProgressText != mainBookListSettings.expandedShowProgressText || this.expandedShowAuthor != mainBookListSettings.expandedShowAuthor || this.expandedShowSeries != mainBookListSettings.expandedShowSeries || this.expandedShowSynopsis != mainBookListSettings.expandedShowSynopsis || this.expandedSolidBorder != mainBookListSettings.expandedSolidBorder || this.expandedSolidBg != mainBookListSettings.expandedSolidBg || this.simpleShowBadge != mainBookListSettings.simpleShowBadge || this.simpleShowFormat != mainBookListSettings.simpleShowFormat || this.simpleShowProgress != mainBookListSettings.simpleShowProgress || this.simpleShowProgressText != mainBookListSettings.simpleShowProgressText || this.simpleShowAuthor != mainBookListSettings.simpleShowAuthor || this.simpleShowSeries != mainBookListSettings.simpleShowSeries || this.mode != mainBookListSettings.mode) {
                return false;
            }
        }
        return true;
    }

    /**
     * Objects.hash boxes each primitive through its varargs, and the set of values matches equals,
     * with mode going through ConnectionType.hashCodeOf.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(ConnectionType.hashCodeOf(this.mode), this.adaptiveFilename, this.gridType, this.gridShowTitle, this.gridShowBadge, this.gridShowProgress, this.gridSolidBorder, this.gridSolidBg, this.expandedShowBadge, this.expandedShowFormat, this.expandedShowProgress, this.expandedShowProgressText, this.expandedShowAuthor, this.expandedShowSeries, this.expandedShowSynopsis, this.expandedSolidBorder, this.expandedSolidBg, this.simpleShowBadge, this.simpleShowFormat, this.simpleShowProgress, this.simpleShowProgressText, this.simpleShowAuthor, this.simpleShowSeries);
    }
}
