/*
 * Full-screen dialog where the user customizes how the library looks, with a live preview of one
 * sample item. listMode picks the settings page: 0 and 2 load the books page and 1 loads the
 * categories page, inflated asynchronously into fragment_container. The update*Preview methods
 * inflate a sample layout for the current list mode into preview_root, then call bind*Preview to
 * fill it with placeholder content shaped by the current settings. notifyPreferenceChanged pushes
 * setting changes into open library fragments by refreshing or rebinding their visible rows.
 * preferenceListener is removed in onDestroy.
 */
package app.reader.ui2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.CircularProgressView;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;
import br.com.telbetix.leitor_manga.views.widget.RoundCoverImageView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.adapter.ComicGridAdapter;
import app.adapter.ComicListAdapter2;
import app.library.AppStateHolder;
import app.metadata.toc.ReaderTouchListener;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.model2.ListItem;
import app.permission.IndicatorCollectionUtils;
import app.prefs.AppSettings;
import app.prefs.InflateCallback;
import app.reader.PrefChangeListener;
import app.reader.ReaderUtils;
import app.reader.InterpolatorFactory;
import app.reader.input.DriveSyncFragmentHelper;
import app.settings.BookListSettings;
import app.settings.CategoryListSettings;
import app.ui.holder.ComicItemViewHolder;
import app.ui.holder.ComicItemViewHolder2;

public class LibraryCustomizationDialog extends DialogFragment {

    /**
     * Context for inflation, theme lookups, preference access and fragment lookup. onViewCreated
     * replaces it with requireActivity(), so it is set even when the framework re-created the
     * dialog.
     */
    public FragmentActivity hostActivity;
    /**
     * Root view from onViewCreated; setupModeButtons looks up every control through it, so it must
     * be assigned first.
     */
    public PredictiveFrameLayout contentLayout;
    /**
     * 0 or 2 for the books page, 1 for the categories page; it also picks which fragments
     * notifyPreferenceChanged refreshes.
     */
    public int listMode = 0;
    /**
     * Holds preview_root; both update methods do nothing while it is null, and both bind methods
     * dereference it without a check.
     */
    public View previewView;

    /**
     * The framework needs this constructor to re-create the fragment, for example after the
     * activity is recreated. On that path listMode stays 0, because it is set only by the
     * two-argument constructor and is not stored in the arguments bundle; hostActivity is taken
     * from the activity in onViewCreated.
     */
    public LibraryCustomizationDialog() {}

    /**
     * App-wide settings, read for the current book and category list modes.
     */
    public final AppSettings settings;
    /**
     * Preference keys for list modes, grid type and column sizes; the lib_cat_ and category_ ones
     * belong to the categories list, the rest to the main book list.
     */
    public final String[] prefKeys;
    /**
     * Listener built with kind 5 around this dialog; onDestroy unregisters this same instance.
     */
    public final PrefChangeListener preferenceListener;

    {
        settings = KuroReaderApp.getInstance().prefs;
        prefKeys = new String[]{
                "main_book_list_mode",
                "category_list_mode",
                "main_book_list_grid_type",
                "use_relative_column_size",
                "library_def_grid_display_size",
                "portrait_column_size",
                "landscape_column_size",
                "lib_cat_use_relative_column_size",
                "library_cat_grid_display_size",
                "lib_cat_landscape_column_size",
                "lib_cat_portrait_column_size"
        };
        preferenceListener = new PrefChangeListener(5, this);
    }

    /**
     * Applies the frameless full-screen style, which the bare constructor does not.
     */
    public static LibraryCustomizationDialog newInstance(FragmentActivity hostActivity, int listMode) {
        LibraryCustomizationDialog f = new LibraryCustomizationDialog(hostActivity, listMode);
        // STYLE_NO_FRAME lets the layout take up the full screen.
        f.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
        return f;
    }

    public LibraryCustomizationDialog(FragmentActivity hostActivity, int listMode) {
        this.hostActivity = hostActivity;
        this.listMode = listMode;
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library_customization, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog exists only after onCreateDialog, so it is checked before the status-bar and
        // window changes.
        Dialog dialog = getDialog();
        if (dialog != null) {
            KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
        }

        // Apply specific layout overrides
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Fill the whole screen
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters here: hostActivity and contentLayout must be set before setupModeButtons,
        // which uses both.
        hostActivity = requireActivity();
        contentLayout = (PredictiveFrameLayout) view;
        // A predictive back gesture on the layout dismisses the dialog.
        contentLayout.setDismissListener(() -> {
            dismiss();
        });
        // Insets go to the first child of the layout, not to the root itself.
        ReaderUtils.applyInsets(contentLayout.getChildAt(0),null, InterpolatorFactory.create(), true);
        setupModeButtons();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme());
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.InfoPopup_Animation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android Q and later the navigation bar gets extra setup through WindowApi29.
                compat.WindowApi29.configureNavigationBar(window);
            }
        }
        return dialog;
    }

    /**
     * The categories page registers preferenceListener (AppStateHolder.bindView); it goes with the
     * dialog, so later changes (the author chips, for one) no longer refresh the library through it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hostActivity != null) {
            PreferenceManager.getDefaultSharedPreferences(hostActivity).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }

    /**
     * Rebuilds the category sample for the current category list mode. Mode 1 adds a grid card 130
     * dp wide, mode 2 an expanded card 3 × 100 = 300 dp wide, and mode 3 a list row. Any other
     * mode leaves preview_root empty and skips binding.
     */
    public final void updateCategoriesPreview() {
        int mode = settings.getCategoryListMode();
        ViewGroup previewRoot = null;
        View comic_item_container = null;
        if(previewView != null) {
            previewRoot = previewView.findViewById(R.id.preview_root);
            // Old children are removed first, so repeated calls keep one sample instead of
            // stacking them.
            if (previewRoot != null && previewRoot.getChildCount() != 0) {
                previewRoot.removeAllViews();
            }
            if(previewRoot != null) {
                if(mode == 1){
                    comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_categories_grid_nonempty, previewRoot, false);
                    if (comic_item_container != null) {
                        previewRoot.addView(comic_item_container, Utils.dpToPixelsFor(hostActivity,130), ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }else if(mode == 2){
                    comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_categories_expanded_noempty, previewRoot, false);
                    previewRoot.addView(comic_item_container, Utils.dpToPixelsFor(hostActivity,100)*3, ViewGroup.LayoutParams.MATCH_PARENT);
                }else if(mode == 3){
                    // With attachToRoot true, inflate returns previewRoot itself. The clip and
                    // clickable calls below then act on preview_root, not on the row.
                    comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_categories_list, previewRoot, true);
                }
                if(comic_item_container != null) {
                    comic_item_container.setClipToOutline(true);
                    comic_item_container.setClickable(true);
                }
            }
        }
        // Binding runs only when a sample was placed, since bindCategoryPreview reads its views
        // from preview_root.
        if(previewRoot != null && comic_item_container != null) {
            bindCategoryPreview();
        }
    }


    // ------------------------------------------------------------------------
    // UI & LOGIC
    // ------------------------------------------------------------------------

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public final void setupModeButtons() {
// --- [LAYOUT INFLATION] ---
        FrameLayout container = contentLayout.findViewById(R.id.fragment_container);
        // Clears the container, wires close and the visibility toggle, starts loading the page for
        // listMode, and shows only the button for the other page. If fragment_container is
        // missing, nothing is wired.
        if(container != null) {
            // Removing old children first means a repeated call shows one page, not two.
            container.removeAllViews();
            contentLayout.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
            // The toggle has both a touch listener (kind 2) and a click listener (kind 1).
            contentLayout.findViewById(R.id.visibility_toggle).setOnTouchListener(new ReaderTouchListener(2, this));
            contentLayout.findViewById(R.id.visibility_toggle).setOnClickListener(new ListModeClickListener(this, 1));
            TextView title = contentLayout.findViewById(R.id.option_title);
            // listMode 0 and 2 share the books page. A value other than 0, 1 or 2 loads no page
            // and leaves the title as it is, but still shows both buttons.
            if (listMode == 0 || listMode == 2) {
                InflateCallback onLoaded = new InflateCallback(14, this, container, false);
                // Inflation is asynchronous: the page is attached and bound in the callback, so
                // its views do not exist yet when this method returns.
                new DriveSyncFragmentHelper(hostActivity).inflateAsync(R.layout.fragment_library_preference_books_all, container, onLoaded);
                title.setText(R.string.set_lib_all_style_title);
            } else if (listMode == 1) {
                AppStateHolder onLoaded = new AppStateHolder(this, container);
                // Once inflated, the categories page goes to AppStateHolder.bindView, which (see
                // onDestroy) registers preferenceListener.
                new DriveSyncFragmentHelper(hostActivity).inflateAsync(R.layout.fragment_library_preference_categories_all, container, (view, resid, parent) -> onLoaded.bindView(view));
                title.setText(R.string.set_lib_categories_title);
            }

            MaterialButton btnAll = contentLayout.findViewById(R.id.btn_all_books);
            // The button for the page already shown is hidden. For listMode 2, for example, All
            // books is GONE and Categories is VISIBLE.
            btnAll.setVisibility(listMode == 0 || listMode == 2 ? View.GONE : View.VISIBLE);
            btnAll.setOnClickListener(new ListModeClickListener(this, 2));

            MaterialButton btnCategories = contentLayout.findViewById(R.id.btn_categories);
            btnCategories.setVisibility(listMode == 1 ? View.GONE : View.VISIBLE);
            btnCategories.setOnClickListener(new ListModeClickListener(this, 3));
        }
    }

    /**
     * Rebuilds the book sample for the current main list mode. Mode 1 picks a grid card by grid
     * type (0 flex, 1 classic; other values add nothing), 130 dp wide. Modes 2 and 3 attach a full
     * or simple list row. Any other mode leaves preview_root empty.
     */
    public final void updateBooksPreview() {
        int mode = settings.getMainBookListMode();
        ViewGroup previewRoot = null;
        View comic_item_container = null;
        if(previewView != null) {
            previewRoot = previewView.findViewById(R.id.preview_root);
            if (previewRoot != null && previewRoot.getChildCount() != 0) {
                previewRoot.removeAllViews();
            }
            if(previewRoot != null) {
                if(mode == 1){
                    // Read straight from SharedPreferences with default 0, so a missing key shows
                    // the flex card.
                    int gridType = ((SharedPreferences) settings.preferences).getInt("main_book_list_grid_type", 0);
                    if(gridType == 0) {
                        comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_grid_flex, previewRoot, false);
                    }

                    if(gridType == 1) {
                        comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_grid, previewRoot, false);
                    }

                    if (comic_item_container != null) {
                        previewRoot.addView(comic_item_container, Utils.dpToPixelsFor(hostActivity,130), ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }else if(mode == 2){
                    // Here and in mode 3, attachToRoot true makes inflate return previewRoot, so
                    // clipping and clicks apply to preview_root.
                    comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_list_full, previewRoot, true);
                }else if(mode == 3){
                    comic_item_container = LayoutInflater.from(hostActivity).inflate(R.layout.comic_item_list_simple, previewRoot, true);
                }

                if(comic_item_container != null) {
                    comic_item_container.setClipToOutline(true);
                    comic_item_container.setClickable(true);
                }
            }
        }
        // Binding is skipped when nothing was inflated, for example grid type 2 in mode 1.
        if(previewRoot != null && comic_item_container != null) {
            bindBookPreview();
        }

    }

    /**
     * Fills the category sample with placeholders: the author icon, the app icon as all three
     * covers, the app name as title, and a fixed book count. CategoryListSettings is built fresh
     * on each call, so the preview matches the settings as saved at that moment.
     */
    public final void bindCategoryPreview(){
        ViewGroup container = previewView.findViewById(R.id.preview_root);
        // Returns when preview_root is missing; a missing child view just skips its own step.
        if(container == null) return;
        ImageView comic_icon = container.findViewById(R.id.simple_icon);
        ImageView comic_cover = container.findViewById(R.id.comic_cover);
        ImageView cover_middle = container.findViewById(R.id.comic_cover2);
        ImageView cover_top = container.findViewById(R.id.comic_cover3);
        TextView comic_title = container.findViewById(R.id.category_title);
        CircularProgressView progress_bar = container.findViewById(R.id.overall_progress_bar);
        TextView book_count = container.findViewById(R.id.category_book_count);
        CategoryListSettings viewOptions = new CategoryListSettings(false);

        Context context = hostActivity;

        if(comic_icon != null){
            comic_icon.setImageResource(R.drawable.ic_author);
            comic_icon.setImageTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.colorControlNormal)));
            // The icon shows or hides with showTitle, together with the title.
            comic_icon.setVisibility(viewOptions.showTitle() ? View.VISIBLE : View.GONE);

        }

        if(comic_cover != null){

            comic_cover.setImageResource(R.drawable.ic_launcher_foreground);
            comic_cover.setImageTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.appIconColorLightInverse)));
        }
        if(cover_middle != null){

            cover_middle.setImageResource(R.drawable.ic_launcher_foreground);
            cover_middle.setImageTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.appIconColorLightInverse)));
        }
        if(cover_top != null){

            cover_top.setImageResource(R.drawable.ic_launcher_foreground);
            cover_top.setImageTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.appIconColorLightInverse)));
        }
        if(comic_title != null) {
            comic_title.setText(R.string.app_name);
            comic_title.setVisibility(viewOptions.showTitle() ? View.VISIBLE : View.GONE);
        }

        if(progress_bar != null){
            progress_bar.setVisibility(viewOptions.showProgress() ? View.VISIBLE : View.GONE);
        }

        // Child 0 is the card that updateCategoriesPreview just placed, the only child after
        // clearing. Modes 1 and 2 choose an outline or solid box and a status-bar tint or none.
        if((viewOptions.mode == 1)){
            if(viewOptions.useOutlineBackground()) {
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_outline_box);
            }else{
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if(viewOptions.useTintedBackground()) {
                container.getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.statusBarColor)));
            } else {
                // A null tint list clears the tint, so the drawable keeps its own colour.
                container.getChildAt(0).setBackgroundTintList(null);
            }

            if(book_count != null){
                // Quantity 5 picks the plural form. Grid mode passes the text "+5" as the format
                // argument, while modes 2 and 3 pass the number 5.
                book_count.setText(context.getResources().getQuantityString(R.plurals.book_count, 5, "+5"));
            }
        }

        if(viewOptions.mode == 2){
            if(viewOptions.useOutlineBackground()) {
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_outline_box);
            }else{
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if(viewOptions.useTintedBackground()) {
                container.getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(context, R.attr.statusBarColor)));
            } else {
                container.getChildAt(0).setBackgroundTintList(null);
            }

            if(book_count != null){
                book_count.setText(context.getResources().getQuantityString(R.plurals.book_count, 5, 5));
            }
        }

        if(viewOptions.mode == 3){

            if(book_count != null){
                book_count.setText(context.getResources().getQuantityString(R.plurals.book_count, 5, 5));
            }
        }

        // The book count's visibility is set last, for every mode, from showBookCount.
        if(book_count != null) {
            book_count.setVisibility(viewOptions.showBookCount() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Fills the book sample with fixed placeholder data and sets each field's visibility from a
     * fresh BookListSettings. The background is styled only for the classic grid card (mode 1,
     * grid type 1) and for mode 2.
     */
    public final void bindBookPreview() {
        ViewGroup container = previewView.findViewById(R.id.preview_root);
        // The sample is found through preview_root; each missing view is skipped.
        if(container == null) return;
        RoundCoverImageView comic_cover = container.findViewById(R.id.comic_cover);
        TextView comic_title = container.findViewById(R.id.comic_title);
        TextView comic_author = container.findViewById(R.id.comic_author);
        TextView comic_series = container.findViewById(R.id.comic_series);
        TextView comic_synopsis = container.findViewById(R.id.comic_synopsis);
        TextView current_page = container.findViewById(R.id.comic_current_page);
        TextView total_pages = container.findViewById(R.id.comic_total_pages);
        TextView hd_badge = container.findViewById(R.id.hd_badge);
        BadgeProgressView reading_status_badge = container.findViewById(R.id.reading_status_badge);
        TextView comic_extension = container.findViewById(R.id.comic_extension);
        LinearProgressIndicator comic_progress_bar = container.findViewById(R.id.comic_progress_bar);

        BookListSettings viewOptions = new BookListSettings(false);
        FragmentActivity hostActivity = this.hostActivity;
        if(comic_cover != null){
            comic_cover.setImageResource(R.drawable.ic_launcher_foreground);
            comic_cover.setImageTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(hostActivity, R.attr.appIconColorLightInverse)));
        }

        if(comic_title != null) {
            comic_title.setText(R.string.app_name);
            // The title is hidden only in grid mode with gridShowTitle off. In list modes it
            // always shows.
            comic_title.setVisibility((viewOptions.mode == 1 ? viewOptions.gridShowTitle : true) ? View.VISIBLE : View.GONE);
        }

        if(comic_author != null) {
            comic_author.setText("Sample Studio");
            // Mode 2 reads the expanded flag and mode 3 the simple flag; any other mode, such as
            // grid, always shows the author. Series and format below work the same way.
            comic_author.setVisibility((viewOptions.mode == 2 ? viewOptions.expandedShowAuthor : viewOptions.mode == 3 ? viewOptions.simpleShowAuthor : true) ? View.VISIBLE : View.GONE);
        }

        if(comic_series != null) {
            comic_series.setText("Sample Studio - PLUS");
            comic_series.setVisibility((viewOptions.mode == 2 ? viewOptions.expandedShowSeries : viewOptions.mode == 3 ? viewOptions.simpleShowSeries : true) ? View.VISIBLE : View.GONE );
        }

        if(comic_synopsis != null) {
            comic_synopsis.setText("Synopsis: Lorem ipsum dolor sit amet, consectetur adipiscing elit. Etiam eget ligula eu lectus lobortis condimentum. Aliquam nonummy auctor massa. Pellentesque habitant morbi tristique senectus et netus et malesuada fames ac turpis egestas. Nulla at risus. Quisque purus magna, auctor et, sagittis ac, posuere eu, lectus. Nam mattis, felis ut adipiscing.");
            // The synopsis can be hidden only in mode 2; any other mode shows it.
            comic_synopsis.setVisibility((viewOptions.mode == 2 ? viewOptions.expandedShowSynopsis : true) ? View.VISIBLE : View.GONE);
        }
        if(current_page != null){
            current_page.setText("30");
            // The page count reads "30/100"; both parts follow showPageCount.
            current_page.setVisibility(viewOptions.showPageCount() ? View.VISIBLE : View.GONE);
        }
        if(total_pages != null){
            total_pages.setText("/100");
            total_pages.setVisibility(viewOptions.showPageCount() ? View.VISIBLE : View.GONE);
        }
        if(hd_badge != null){
            // The HD badge is always hidden in the preview.
            hd_badge.setVisibility(View.GONE);
        }
        if(reading_status_badge != null){
            // The status badge takes a ComicBookData built with no values set.
            reading_status_badge.setStatus(new ComicBookData());
            reading_status_badge.setVisibility(viewOptions.showReadingStatus() ? View.VISIBLE : View.GONE);
        }
        if(comic_extension != null){
            comic_extension.setText("cbz");
            comic_extension.setVisibility((viewOptions.mode == 2 ? viewOptions.expandedShowFormat : viewOptions.mode == 3 ? viewOptions.simpleShowFormat : true) ? View.VISIBLE : View.GONE);
        }
        // Progress is 30 of 100 below Android N; from N on, IndicatorCollectionUtils sets it
        // instead.
        if(comic_progress_bar != null){
            comic_progress_bar.setMax(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                IndicatorCollectionUtils.showDefaultProgress(comic_progress_bar);

            } else {
                comic_progress_bar.setProgress(30);
            }

            comic_progress_bar.setVisibility(viewOptions.showProgress() ? View.VISIBLE : View.GONE);
        }

        // The flex grid card (grid type 0) keeps its layout's own background.
        if((viewOptions.mode == 1) && (viewOptions.gridType == 1)){
            if(viewOptions.useOutlineBackground()) {
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_outline_box);
            }else{
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if(viewOptions.useTintedBackground()) {
                container.getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(hostActivity, R.attr.statusBarColor)));
            } else {
                container.getChildAt(0).setBackgroundTintList(null);
            }
        }

        // In mode 2, child 0 of preview_root (the full list row) gets the outline or solid box and
        // the tint.
        if((viewOptions.mode == 2)){
            if(viewOptions.useOutlineBackground()) {
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_outline_box);
            }else{
                container.getChildAt(0).setBackgroundResource(R.drawable.rounded_solid_box);
            }
            if(viewOptions.useTintedBackground()) {
                container.getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(hostActivity, R.attr.statusBarColor)));
            } else {
                container.getChildAt(0).setBackgroundTintList(null);
            }
        }


    }

    /**
     * A null key is ignored. listMode 0 and 1 delegate to LibraryFlexFragment; listMode 2 rebinds the
     * category and folder lists directly. Other listMode values do nothing.
     */
    public final void notifyPreferenceChanged(String key){
        // With listMode 0 or 1, each LibraryFlexFragment registered directly in the activity's
        // fragment manager refreshes its visible items.
        if(key != null) {
            if (listMode == 0) {

                for (Fragment fragment : hostActivity.getSupportFragmentManager().getFragments()) {

                    if (fragment instanceof LibraryFlexFragment) {
                        ((LibraryFlexFragment) fragment).refreshVisibleItems();
                    }
                }
            } else if (listMode == 2) {
                for (Fragment fragment : hostActivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ComicCategoryExpandedFragment) {
                        ComicGridAdapter adapter = ((ComicCategoryExpandedFragment) fragment).adapter;
                        // Settings are reloaded before rebinding so the holders read the new
                        // values.
                        adapter.bitmapCache.loadSettings(false);
                        RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
                        // GridLayoutManager extends LinearLayoutManager, so grids pass this check
                        // too.
                        if (layoutManager instanceof LinearLayoutManager) {
                            int childCount = layoutManager.getChildCount();
                            // Only attached children are rebound; rows off screen take the new
                            // settings when they are bound next.
                            for (int i = 0; i < childCount; i++) {
                                // Get the View
                                View child = layoutManager.getChildAt(i);
                                if (child == null) continue;

                                // Every attached child is cast to ComicItemViewHolder.
                                ComicItemViewHolder holder = (ComicItemViewHolder) adapter.recyclerView.getChildViewHolder(child);

                                if (holder != null) {
                                    int position = holder.getBindingAdapterPosition();
                                    // NO_POSITION means the row has no adapter position right now,
                                    // such as during a pending update, so it is skipped.
                                    if (position == RecyclerView.NO_POSITION) continue;

                                    // Rebind the visible item so the new settings show at once
                                    ComicBookData comicBook = adapter.getComic(position);
                                    holder.bindTitle(comicBook);
                                    holder.bindAuthor(comicBook);
                                    holder.bindSynopsis(comicBook);
                                    holder.bindExtension(comicBook);
                                    holder.bindPageCount(comicBook);
                                    holder.bindSeries(comicBook);
                                    holder.bindReadingStatus(comicBook);
                                    holder.animateProgress(comicBook);
                                    holder.applyBackground();
                                }
                            }
                        }

                    }else if (fragment instanceof ComicFolderFragment) {

                        ComicListAdapter2 adapter = ((ComicFolderFragment) fragment).comicAdapter;

                        // The folder adapter's display options are reloaded before its visible
                        // rows are redrawn.
                        adapter.displayOptions.loadSettings(false);

                        RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();

                        if (layoutManager instanceof LinearLayoutManager) {
                            int childCount = layoutManager.getChildCount();

                            for (int i = 0; i < childCount; i++) {
                                // Get the View
                                View child = layoutManager.getChildAt(i);
                                if (child == null) continue;

                                ComicItemViewHolder2 holder = (ComicItemViewHolder2) adapter.recyclerView.getChildViewHolder(child);

                                if (holder != null) {
                                    int position = holder.getBindingAdapterPosition();
                                    if (position == RecyclerView.NO_POSITION) continue;

                                    // items is read at the binding position, so the row and its
                                    // data line up.
                                    ListItem item = adapter.items.get(position);

                                    // Handle based on item type
                                    if (item instanceof ComicItem) {
                                        ComicBookData comic = ((ComicItem) item).comicBook;
                                        // A comic row whose comicBook is null is skipped.
                                        if (comic == null) continue;

                                        holder.bindTitle(comic);
                                        holder.bindAuthor(comic);
                                        holder.bindSynopsis(comic);
                                        holder.bindExtension(comic);
                                        holder.bindPages(comic);
                                        holder.bindSeries(comic);

                                        // HD is set straight from the comic's flag, not through a
                                        // bind method.
                                        boolean isHd = comic.isHD;
                                        if (holder.hdBadgeView != null) {
                                            holder.hdBadgeView.setVisibility(isHd ? View.VISIBLE : View.GONE);
                                        }

                                        holder.bindReadingStatus(comic);
                                        holder.bindProgress(comic);

                                        holder.updateBackground();

                                    } else if (item instanceof HeaderItem) {
                                        // In a folder header, the icon follows the grid title
                                        // setting and always uses the folder outline image when
                                        // shown.
                                        if (holder.iconView != null) {
                                            if (holder.options.isGridShowTitle()) {
                                                holder.iconView.setVisibility(View.VISIBLE);
                                                holder.iconView.setImageResource(R.drawable.ic_folder_outline);
                                            } else {
                                                holder.iconView.setVisibility(View.GONE);
                                            }
                                        }
                                        // Text updates
                                        HeaderItem feature = (HeaderItem) item;
                                        // The header title is its path, and the book count comes
                                        // from its progress field.
                                        holder.bindTitleText(feature.path);
                                        holder.bindBookCount(feature.progress);
                                    }
                                }
                            }
                        }

                    }
                }
            } else if (listMode == 1) {

                // Same refresh as listMode 0.
                for (Fragment fragment : hostActivity.getSupportFragmentManager().getFragments()) {

                    if (fragment instanceof LibraryFlexFragment) {
                        ((LibraryFlexFragment) fragment).refreshVisibleItems();
                    }
                }

            }
        }
    }


}
