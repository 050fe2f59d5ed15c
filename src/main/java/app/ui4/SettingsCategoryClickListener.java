/*
 * One instance is attached to each settings category row. A click checks that row, unchecks every
 * other row in allItems, and opens the matching detail screen through MainFragment.openDetail with
 * a title string, an icon and a new fragment instance. The row is matched to its category by
 * comparing references against the named row fields, so each click builds a fresh detail fragment.
 */
package app.ui4;

import android.view.View;

import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.views.widget.CheckableLinearLayout;

public final class SettingsCategoryClickListener implements View.OnClickListener {
    public final SettingsNavigationActivity.MainFragment fragment;
    /**
     * The row this listener belongs to; onClick compares it by reference with the named fields
     * below to choose the detail screen.
     */
    public final CheckableLinearLayout item;
    /**
     * Used only for exclusive check state, so a row left out of this array stays checked after
     * another row is picked.
     */
    public final CheckableLinearLayout[] allItems;
    /**
     * Each named row maps to one detail fragment in onClick. If item matches none of them, the
     * check states still change but nothing opens.
     */
    public final CheckableLinearLayout appearanceItem;
    public final CheckableLinearLayout privacyItem;
    public final CheckableLinearLayout languageItem;
    public final CheckableLinearLayout libraryItem;
    public final CheckableLinearLayout bookInfoItem;
    public final CheckableLinearLayout readerItem;
    public final CheckableLinearLayout controlItem;
    public final CheckableLinearLayout thumbnailItem;
    public final CheckableLinearLayout filesItem;
    public final CheckableLinearLayout appDataItem;
    public final CheckableLinearLayout aboutItem;

    public SettingsCategoryClickListener(SettingsNavigationActivity.MainFragment fragment, CheckableLinearLayout item, CheckableLinearLayout[] allItems, CheckableLinearLayout appearanceItem, CheckableLinearLayout privacyItem, CheckableLinearLayout languageItem, CheckableLinearLayout libraryItem, CheckableLinearLayout bookInfoItem, CheckableLinearLayout readerItem, CheckableLinearLayout controlItem, CheckableLinearLayout thumbnailItem, CheckableLinearLayout filesItem, CheckableLinearLayout appDataItem, CheckableLinearLayout aboutItem) {
        this.fragment = fragment;
        this.item = item;
        this.allItems = allItems;
        this.appearanceItem = appearanceItem;
        this.privacyItem = privacyItem;
        this.languageItem = languageItem;
        this.libraryItem = libraryItem;
        this.bookInfoItem = bookInfoItem;
        this.readerItem = readerItem;
        this.controlItem = controlItem;
        this.thumbnailItem = thumbnailItem;
        this.filesItem = filesItem;
        this.appDataItem = appDataItem;
        this.aboutItem = aboutItem;
    }

    @Override
    public final void onClick(View view) {
        SettingsNavigationActivity.MainFragment fragment = this.fragment;
        CheckableLinearLayout item = this.item;
        // The clicked row is checked first and the loop skips it by reference, so it is never
        // unchecked even if the array lists it more than once.
        item.setChecked(true);

        // For example, if allItems holds the eleven named rows, clicking the reader row leaves it
        // checked and unchecks the other ten.
        for (CheckableLinearLayout other : allItems) {
            if (item != other) {
                other.setChecked(false);
            }
        }

        // The chain stops at the first reference match, so if two fields held the same row, only
        // the earlier branch would run.
        if (item == appearanceItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_appearance,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_palette,
                    new SettingsNavigationActivity.AppearanceSettingsFragment());
        } else if (item == privacyItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.set_privacy,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_lock_outline,
                    new SettingsNavigationActivity.PrivacySettingsFragment());
        } else if (item == languageItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_language,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_web,
                    new SettingsNavigationActivity.LanguageSettingsFragment());
        } else if (item == libraryItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_library,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_bookshelf,
                    new SettingsNavigationActivity.LibrarySettingsFragment());
        } else if (item == bookInfoItem) {
            // The book-information row opens LibraryDisplaySettingsFragment, paired with the
            // book-information title and icon.
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_book_information,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_opds_all,
                    new SettingsNavigationActivity.LibraryDisplaySettingsFragment());
        } else if (item == readerItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_reader,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_continue_reading,
                    new SettingsNavigationActivity.ReaderSettingsFragment());
        } else if (item == controlItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_control,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_touch,
                    new SettingsNavigationActivity.ControlSettingsFragment());
        } else if (item == thumbnailItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_thumbnails,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_image_multiple,
                    new SettingsNavigationActivity.ThumbnailSettingsFragment());
        } else if (item == filesItem) {
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.settings_files,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_folder_multiple,
                    new SettingsNavigationActivity.FilesSettingsFragment());
        } else if (item == appDataItem) {
            // The app-data row opens CacheSettingsFragment under the app-data title.
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.set_app_data,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_backup_restore,
                    new SettingsNavigationActivity.CacheSettingsFragment());
        } else if (item == aboutItem) {
            // This is the last branch, and there is no else after it, so an unmatched row opens no
            // detail screen.
            fragment.openDetail(br.com.telbetix.kuro_reader_pro.open.R.string.about_title,
                    br.com.telbetix.kuro_reader_pro.open.R.drawable.ic_info,
                    new SettingsNavigationActivity.AboutFragment());
        }
    }
}
