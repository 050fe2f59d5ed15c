/*
 * Holds which parts of each category entry the category list shows, with one flag group per layout
 * mode, read from app preferences. The constructor delegates to loadSettings, which refreshes the
 * group of the stored mode or, with loadAll, all three groups. The per-mode accessors return the
 * flag for the current mode, and true for a mode that has no such flag. equals and hashCode
 * compare mode, scrollLongTitle and the count, border and background flags, but none of the name
 * or progress flags.
 */
package app.settings;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Objects;

import app.prefs.AppSettings;

import app.metadata.util.ConnectionType;

public final class CategoryListSettings {
    // 1 = grid, 2 = expanded, 3 = simple
    public int mode;
    public boolean scrollLongTitle = false;
    public boolean gridShowName = true;
    public boolean gridShowCount = true;
    public boolean gridSolidBorder = true;
    public boolean gridSolidBg = false;
    public boolean gridShowProgress = true;
    public boolean expandedShowName = true;
    public boolean expandedShowCount = true;
    public boolean expandedSolidBorder = true;
    public boolean expandedSolidBg = false;
    public boolean expandedShowProgress = true;
    /**
     * Simple mode has only count and progress flags, and its progress flag starts false, unlike
     * the grid and expanded progress flags.
     */
    public boolean simpleShowCount = true;
    public boolean simpleShowProgress = false;

    /**
     * With loadAll true, every group is read; with false, only the group of the stored mode is
     * read and the other groups keep their initializers.
     */
    public CategoryListSettings(boolean loadAll) {
        loadSettings(loadAll);
    }

    /**
     * Dispatches on mode, for example mode 3 returns simpleShowCount; any value outside 1 to 3
     * gives true.
     */
    public final boolean showCount() {
        int i = this.mode;
        if (i == 1) {
            return this.gridShowCount;
        }
        if (i == 2) {
            return this.expandedShowCount;
        }
        if (i == 3) {
            return this.simpleShowCount;
        }
        return true;
    }

    /**
     * Simple mode has no name flag, so mode 3 shows the name, as does any unknown mode.
     */
    public final boolean showName() {
        int i = this.mode;
        if (i == 1) {
            return this.gridShowName;
        }
        if (i == 2) {
            return this.expandedShowName;
        }
        return true;
    }

    /**
     * Name and progress flags are not compared, so two instances that differ only in, say,
     * gridShowProgress are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CategoryListSettings)) {
                return false;
            }
            CategoryListSettings categoryListSettings = (CategoryListSettings) obj;
            if (this.scrollLongTitle != categoryListSettings.scrollLongTitle || this.gridShowCount != categoryListSettings.gridShowCount || this.gridSolidBorder != categoryListSettings.gridSolidBorder || this.gridSolidBg != categoryListSettings.gridSolidBg || this.expandedShowCount != categoryListSettings.expandedShowCount || this.expandedSolidBorder != categoryListSettings.expandedSolidBorder || this.expandedSolidBg != categoryListSettings.expandedSolidBg || this.simpleShowCount != categoryListSettings.simpleShowCount || this.mode != categoryListSettings.mode) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is the only accessor where simple mode defaults to false: with mode 3 and no stored
     * key, it returns false.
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
     * Mode 3 and unknown modes return true, since only grid and expanded modes store a background
     * flag.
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
     * Uses the same fallback as solidBg, applied to the border flags.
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
     * Hashes the same nine values that equals compares, with mode going through
     * ConnectionType.hashCodeOf.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(ConnectionType.hashCodeOf(this.mode), Boolean.valueOf(this.scrollLongTitle), Boolean.valueOf(this.gridShowCount), Boolean.valueOf(this.gridSolidBorder), Boolean.valueOf(this.gridSolidBg), Boolean.valueOf(this.expandedShowCount), Boolean.valueOf(this.expandedSolidBorder), Boolean.valueOf(this.expandedSolidBg), Boolean.valueOf(this.simpleShowCount));
    }

    // Loads only the settings of the current mode, or those of every mode when loadAll is set.
    public final void loadSettings(boolean loadAll) {
        AppSettings appSettings = KuroReaderApp.getInstance().prefs;
        // mode is read before the blocks that test it, and every key here uses the categories_
        // prefix, kept apart from the book list's keys.
        this.mode = AppSettings.getCategoryListMode();
        this.scrollLongTitle = appSettings.getBooleanPreference("categories_scroll_long_title", false);
        if (this.mode == 1 || loadAll) {
            // The name keys lack the show_ part that the other keys carry, for example
            // categories_list_grid_name.
            this.gridShowName = appSettings.getBooleanPreference("categories_list_grid_name", true);
            this.gridShowCount = appSettings.getBooleanPreference("categories_list_grid_show_count", true);
            this.gridSolidBorder = appSettings.getBooleanPreference("categories_list_grid_solid_border", true);
            this.gridSolidBg = appSettings.getBooleanPreference("categories_list_grid_solid_bg", false);
            this.gridShowProgress = appSettings.getBooleanPreference("categories_list_grid_show_progress", true);
        }
        if (this.mode == 2 || loadAll) {
            this.expandedShowName = appSettings.getBooleanPreference("categories_list_expanded_name", true);
            this.expandedShowCount = appSettings.getBooleanPreference("categories_list_expanded_show_count", true);
            this.expandedSolidBorder = appSettings.getBooleanPreference("categories_list_expanded_solid_border", true);
            this.expandedSolidBg = appSettings.getBooleanPreference("categories_list_expanded_solid_bg", false);
            this.expandedShowProgress = appSettings.getBooleanPreference("categories_list_expanded_show_progress", true);
        }
        if (this.mode == 3 || loadAll) {
            this.simpleShowCount = appSettings.getBooleanPreference("categories_list_simple_show_count", true);
            this.simpleShowProgress = appSettings.getBooleanPreference("categories_list_simple_show_progress", false);
        }
    }

    // Names LibraryCustomizationDialog's category sample reads these flags by.
    public final boolean showTitle() { return showName(); }
    /**
     * The book count maps to showCount, and the two background names map to solidBorder and
     * solidBg, with their fallback to true in mode 3.
     */
    public final boolean showBookCount() { return showCount(); }
    public final boolean useOutlineBackground() { return solidBorder(); }
    public final boolean useTintedBackground() { return solidBg(); }
}
