/*
 * Holds which parts of each book entry the main book list shows, with a separate flag group for
 * each layout mode, all read from the app's preferences. The constructor fills the fields through
 * loadSettings, either for the stored mode only or for all three modes. Accessors such as
 * showBadge and solidBorder return the flag of the current mode, so a caller reads one method
 * instead of checking mode, and they fall back to true for a mode without a matching flag. equals
 * and hashCode let two snapshots be compared, and scrollLongTitle takes no part in either.
 */
package app.settings;

import android.content.SharedPreferences;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Objects;

import app.prefs.AppSettings;

import app.metadata.util.ConnectionType;

public final class BookListSettings {
    // 1 = grid, 2 = expanded, 3 = simple
    public int mode;
    /**
     * The field initializers are the values a group keeps when loadSettings skips it, and each one
     * matches the default loadSettings passes for the same preference key, so a skipped group
     * looks like one freshly read from empty preferences.
     */
    public boolean adaptiveFilename = true;
    public boolean scrollLongTitle = false;
    /**
     * gridType is the only int besides mode; it is read with getInt and default 0, and no accessor
     * here maps it per mode.
     */
    public int gridType = 0;
    public boolean gridShowTitle = true;
    public boolean gridShowBadge = true;
    public boolean gridShowProgress = true;
    public boolean gridSolidBorder = true;
    public boolean gridSolidBg = false;
    public boolean expandedShowBadge = true;
    public boolean expandedShowFormat = true;
    public boolean expandedShowProgress = true;
    public boolean expandedShowProgressText = true;
    public boolean expandedShowAuthor = true;
    public boolean expandedShowSeries = true;
    public boolean expandedShowSynopsis = true;
    public boolean expandedSolidBorder = true;
    public boolean expandedSolidBg = false;
    public boolean simpleShowBadge = true;
    public boolean simpleShowFormat = true;
    public boolean simpleShowProgress = true;
    public boolean simpleShowProgressText = true;
    public boolean simpleShowAuthor = true;
    public boolean simpleShowSeries = true;

    /**
     * With loadAll true, all three mode groups are read; with false, only the group of the mode
     * stored in preferences is read and the other groups keep their initializer values.
     */
    public BookListSettings(boolean loadAll) {
        loadSettings(loadAll);
    }

    /**
     * Returns the badge flag of the current mode, for example mode 2 returns expandedShowBadge; a
     * mode outside 1 to 3 returns true.
     */
    public final boolean showBadge() {
        int i = this.mode;
        if (i == 1) {
            return this.gridShowBadge;
        }
        if (i == 2) {
            return this.expandedShowBadge;
        }
        if (i == 3) {
            return this.simpleShowBadge;
        }
        return true;
    }

    /**
     * Uses the same dispatch as showBadge over the three progress flags, and an unknown mode
     * yields true.
     */
    public final boolean showProgress() {
        int i = this.mode;
        if (i == 1) {
            return this.gridShowProgress;
        }
        if (i == 2) {
            return this.expandedShowProgress;
        }
        if (i == 3) {
            return this.simpleShowProgress;
        }
        return true;
    }

    /**
     * Grid mode has no progress-text flag, so mode 1 falls through to true, along with any unknown
     * mode.
     */
    public final boolean showProgressText() {
        int i = this.mode;
        if (i == 2) {
            return this.expandedShowProgressText;
        }
        if (i == 3) {
            return this.simpleShowProgressText;
        }
        return true;
    }

    /**
     * Only grid and expanded modes carry a background flag, so simple mode (3) and any other value
     * return true, even though both stored background flags default to false.
     */
    public final boolean solidBg() {
        int i = this.mode;
        if (i == 1) {
            return this.gridSolidBg;
        }
        if (i == 2) {
            return this.expandedSolidBg;
        }
        return true;
    }

    /**
     * As with solidBg, mode 3 has no border flag of its own and gets true.
     */
    public final boolean solidBorder() {
        int i = this.mode;
        if (i == 1) {
            return this.gridSolidBorder;
        }
        if (i == 2) {
            return this.expandedSolidBorder;
        }
        return true;
    }

    /**
     * Two instances are equal when mode, gridType and every show and solid flag match;
     * scrollLongTitle is not compared, so objects that differ only there count as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof BookListSettings)) {
                return false;
            }
            BookListSettings bookListSettings = (BookListSettings) obj;
            if (this.adaptiveFilename != bookListSettings.adaptiveFilename || this.gridType != bookListSettings.gridType || this.gridShowTitle != bookListSettings.gridShowTitle || this.gridShowBadge != bookListSettings.gridShowBadge || this.gridShowProgress != bookListSettings.gridShowProgress || this.gridSolidBorder != bookListSettings.gridSolidBorder || this.gridSolidBg != bookListSettings.gridSolidBg || this.expandedShowBadge != bookListSettings.expandedShowBadge || this.expandedShowFormat != bookListSettings.expandedShowFormat || this.expandedShowProgress != bookListSettings.expandedShowProgress || this.expandedShowProgressText != bookListSettings.expandedShowProgressText || this.expandedShowAuthor != bookListSettings.expandedShowAuthor || this.expandedShowSeries != bookListSettings.expandedShowSeries || this.expandedShowSynopsis != bookListSettings.expandedShowSynopsis || this.expandedSolidBorder != bookListSettings.expandedSolidBorder || this.expandedSolidBg != bookListSettings.expandedSolidBg || this.simpleShowBadge != bookListSettings.simpleShowBadge || this.simpleShowFormat != bookListSettings.simpleShowFormat || this.simpleShowProgress != bookListSettings.simpleShowProgress || this.simpleShowProgressText != bookListSettings.simpleShowProgressText || this.simpleShowAuthor != bookListSettings.simpleShowAuthor || this.simpleShowSeries != bookListSettings.simpleShowSeries || this.mode != bookListSettings.mode) {
                return false;
            }
        }
        return true;
    }

    // Loads only the settings of the current mode, or those of every mode when loadAll is set.
    public final void loadSettings(boolean loadAll) {
        // Preferences are reached through the application singleton, so this needs that instance
        // and its prefs to exist when it runs, including from the constructor.
        AppSettings appSettings = KuroReaderApp.getInstance().prefs;
        // mode is read first because the three blocks below test it to choose which group to
        // refresh.
        this.mode = AppSettings.getMainBookListMode();
        this.adaptiveFilename = appSettings.getBooleanPreference("adaptive_library_filename", true);
        this.scrollLongTitle = appSettings.getBooleanPreference("main_book_list_scroll_long_title", false);
        KuroReaderApp.getInstance().prefs.getBooleanPreference("main_book_list_reverse_sorting", false);
        // The "|| loadAll" lets one call refresh every group; for example, mode 3 with loadAll
        // true still reloads the grid and expanded flags.
        if (this.mode == 1 || loadAll) {
            // The grid type is read straight from the underlying SharedPreferences with getInt
            // rather than through getBooleanPreference, with default 0.
            this.gridType = ((SharedPreferences) appSettings.preferences).getInt("main_book_list_grid_type", 0);
            this.gridShowTitle = appSettings.getBooleanPreference("main_book_list_grid_show_title", true);
            this.gridShowBadge = appSettings.getBooleanPreference("main_book_list_grid_show_badge", true);
            this.gridShowProgress = appSettings.getBooleanPreference("main_book_list_grid_show_progress", true);
            this.gridSolidBorder = appSettings.getBooleanPreference("main_book_list_grid_solid_border", true);
            this.gridSolidBg = appSettings.getBooleanPreference("main_book_list_grid_solid_bg", false);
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
     * Hashes mode through ConnectionType.hashCodeOf together with the same fields that equals
     * compares, leaving scrollLongTitle out of both.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(ConnectionType.hashCodeOf(this.mode), Boolean.valueOf(this.adaptiveFilename), Integer.valueOf(this.gridType), Boolean.valueOf(this.gridShowTitle), Boolean.valueOf(this.gridShowBadge), Boolean.valueOf(this.gridShowProgress), Boolean.valueOf(this.gridSolidBorder), Boolean.valueOf(this.gridSolidBg), Boolean.valueOf(this.expandedShowBadge), Boolean.valueOf(this.expandedShowFormat), Boolean.valueOf(this.expandedShowProgress), Boolean.valueOf(this.expandedShowProgressText), Boolean.valueOf(this.expandedShowAuthor), Boolean.valueOf(this.expandedShowSeries), Boolean.valueOf(this.expandedShowSynopsis), Boolean.valueOf(this.expandedSolidBorder), Boolean.valueOf(this.expandedSolidBg), Boolean.valueOf(this.simpleShowBadge), Boolean.valueOf(this.simpleShowFormat), Boolean.valueOf(this.simpleShowProgress), Boolean.valueOf(this.simpleShowProgressText), Boolean.valueOf(this.simpleShowAuthor), Boolean.valueOf(this.simpleShowSeries));
    }

    // Names LibraryCustomizationDialog's book sample reads these flags by.
    public final boolean showPageCount() { return showProgressText(); }
    /**
     * The reading status maps to the badge flag, the outline background to solidBorder and the
     * tinted background to solidBg, so each keeps the same per-mode fallback to true.
     */
    public final boolean showReadingStatus() { return showBadge(); }
    public final boolean useOutlineBackground() { return solidBorder(); }
    public final boolean useTintedBackground() { return solidBg(); }
}
