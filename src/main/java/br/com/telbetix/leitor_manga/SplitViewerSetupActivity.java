/*
 * Lets the user arrange reader toolbar buttons by dragging and style the bottom control bar,
 * previewing each change live. onCreate registers action classes on a SectionRegistry and loads
 * the bar's position, width, padding, margin, corner radius and four visibility flags from shared
 * preferences. It then fills three button containers and wires drag, long-click, button, slider
 * and checkbox listeners, each of which receives this activity. Position changes go through
 * setControlBarPosition, which saves the value and calls updateConstraints; that method applies
 * the anchors and then applyLayoutParams for size, margins, padding and radii. updateVisibility
 * shows or hides four parts of the preview from the flags.
 */
package br.com.telbetix.leitor_manga;

import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.ActionClickListener2;
import app.reader.ui.LayoutListener;
import app.ui2.BaseActivity;
import app.ui4.SplitViewerButtonListener;
import app.ui4.SplitViewerSliderListener;
import app.ui4.SplitViewerCheckListener;
import app.ui4.ToolbarDragListener;
import app.ui4.ReaderActionLongClickListener;
import app.reader.toolbar.InfoMenuItem;
import app.reader.toolbar.BookmarkMenuItem;
import app.reader.toolbar.PageFitAction;
import app.reader.toolbar.PageModeAction;
import app.reader.toolbar.ReadDirectionAction;
import app.reader.toolbar.TocAction;
import app.reader.toolbar.QuickSettingsAction;
import app.reader.toolbar.FavoriteAction;
import app.reader.toolbar.CoverMenuItem;
import app.reader.toolbar.ComicEditAction;
import app.reader.toolbar.ShareAction;
import app.reader.toolbar.DeleteMenuItem;
import app.reader.toolbar.CollectionMenuItem;
import app.reader.toolbar.AutoCropMenuItem;
import app.imagesave.SaveImagePlugin;
import app.constraint.ConstraintSetBuilder;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ShapeableCoordinatorLayout;
import br.com.telbetix.leitor_manga.views.ShapeableLinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import app.selection.SelectionListener;

import app.sections.SectionRegistry;

public class SplitViewerSetupActivity extends BaseActivity
{
    /**
     * Constant 0, assigned in the static initializer at the end of the class.
     */
    public static final int DEFAULT_VALUE;
    /**
     * Upper bound for the width slider, fixed at 2000 in onCreate before setupSliders applies it.
     */
    public int maxWidth;
    /**
     * Fallback width when none is saved: 300 dp in pixels, capped at 2000. If dpToPixels scales by
     * a density of 3, this gives 900.
     */
    public int defaultWidth;
    /**
     * 20 dp in pixels, the fallback for the corner radius, horizontal padding and margin.
     */
    public int defaultSpacing;
    /**
     * 10 dp in pixels, the fallback for vertical padding.
     */
    public int defaultSmallSpacing;
    /**
     * Saved bar layout. onCreate checks the full, left, center or right style button for 0, 1, 2
     * or 3. The width and margin sliders are enabled only when it is nonzero.
     */
    public int controlBarPosition;
    /**
     * Requested width of a non-full bar. applyLayoutParams clips it to availableWidth minus both
     * margins whenever availableWidth is nonzero.
     */
    public int controlBarWidth;
    /**
     * Corner radius shared by the bar, the content roll view and that view's parent.
     */
    public int controlBarRound;
    public int controlBarPaddingVertical;
    public int controlBarPaddingHorizontal;
    /**
     * Used for the bar's left, right and bottom margins, but only when the position is not 0;
     * position 0 zeroes them.
     */
    public int controlBarMargin;
    public ConstraintLayout controlsLayout;
    /**
     * Starts false. When it is true, onBackPressed shows a message before the normal back
     * handling.
     */
    public boolean unsavedChanges;
    /**
     * Receives the action classes through registerPlugins before attach and the three add calls
     * build the button rows.
     */
    public SectionRegistry layoutHelper;
    public ViewGroup allButtonsLayout;
    public ViewGroup topBarButtons;
    public ShapeableLinearLayout contentRollView;
    /**
     * Starts at 0, which applyLayoutParams treats as no limit, using controlBarWidth unclipped.
     */
    public int availableWidth;
    /**
     * Only a value of exactly 1 shows its view in updateVisibility. The matching checkbox starts
     * checked for any nonzero value.
     */
    public int pluginBarVisibility;
    public int selectionSliderVisibility;
    public int navBarVisibility;
    public int scrollPreviewVisibility;
    public View pageSelectionSliderView;
    public ShapeableCoordinatorLayout controlBarLayout;
    public View bottomNavBarView;
    
    public ViewGroup pluginsBarView;
    /**
     * Id of the control bar, used both to find controlBarLayout and as the view that
     * updateConstraints re-anchors.
     */
    public final int bottomLayoutId;
    
    public SplitViewerSetupActivity() {
        this.unsavedChanges = false;
        this.bottomLayoutId = R.id.bottom_layout;
        this.availableWidth = 0;
    }
    
    // Returns the index of the child whose on-screen bounds contain the point, or -1.
    public static int findChildIndexAt(final SplitViewerSetupActivity splitViewerSetupActivity, final ViewGroup viewGroup, final int x, final int y) {
        // Children are tested in index order, so where they overlap the lowest index wins.
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            final View child = viewGroup.getChildAt(i);
            final int[] array = new int[2];
            child.getLocationOnScreen(array);
            // Bounds are in screen coordinates, so x and y must be too. Rect excludes its right
            // and bottom edges: a child at (100,200) sized 50x40 contains (120,230) but not
            // (150,230).
            if (new Rect(array[0], array[1], array[0] + child.getWidth(), array[1] + child.getHeight()).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public final void onBackPressed() {
        // Back is not intercepted: super.onBackPressed runs whether or not the message is shown.
        if (this.unsavedChanges) {
            app.dialogs.MessageDialog.show(this, R.drawable.ic_save_loading, R.string.set_buttons_position_exit_saved, 0);
        }
        super.onBackPressed();
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.viewer_setup_screen_split);
        // On API level VANILLA_ICE_CREAM and above, the content view gets the theme's secondary
        // window background and inset handling through ReaderUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View viewById = this.findViewById(android.R.id.content);
            viewById.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(viewById, null, InterpolatorFactory.create(), true);
        }
        // The inflated root is the content frame's first child, and the global layout listener
        // registered on it receives this activity.
        final View child = (ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        // defaultWidth below uses the same 2000 cap, so the fallback width never exceeds the
        // slider's top.
        this.maxWidth = 2000;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, child, 1));
        this.defaultWidth = Math.min(2000, Utils.dpToPixels(300));
        this.defaultSpacing = Utils.dpToPixels(20);
        this.defaultSmallSpacing = Utils.dpToPixels(10);
        // Created and filled before the saved settings load and before attach and the add calls
        // populate the containers.
        this.layoutHelper = new SectionRegistry(2);
        this.registerPlugins();
        // Each setting falls back to the dp-based defaults computed above. The four visibility
        // flags default to 1, which means shown.
        this.controlBarPosition = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_position", 0);
        this.controlBarWidth = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_width", this.defaultWidth);
        this.controlBarRound = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_round", this.defaultSpacing);
        this.controlBarPaddingVertical = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_padding_vertical", this.defaultSmallSpacing);
        this.controlBarPaddingHorizontal = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_padding_horizontal", this.defaultSpacing);
        this.controlBarMargin = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_margin", this.defaultSpacing);
        this.pluginBarVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_plugin_bar", 1);
        this.selectionSliderVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_selection_slider", 1);
        this.navBarVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_nav_bar", 1);
        this.scrollPreviewVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_scroll_preview", 1);
        // These lookups must follow setContentView, and layoutHelper needs the containers found
        // here before it can add buttons to them.
        this.controlsLayout = this.findViewById(R.id.controls_constraint);
        this.allButtonsLayout = this.findViewById(R.id.all_buttons_layout);
        this.topBarButtons = this.findViewById(R.id.top_bar_buttons);
        this.pageSelectionSliderView = this.findViewById(R.id.page_selection_slider_view);
        this.pluginsBarView = this.findViewById(R.id.plugins_bar_view);
        this.bottomNavBarView = this.findViewById(R.id.bottom_nav_bar);
        this.contentRollView = this.findViewById(R.id.content_roll_view);
        this.controlBarLayout = this.findViewById(this.bottomLayoutId);
        this.layoutHelper.attach(this, false);
        this.layoutHelper.addPluginButtons(this.pluginsBarView, null);
        this.layoutHelper.addTopBarButtons(this.topBarButtons, null);
        this.layoutHelper.addAllButtons(this.allButtonsLayout);
        // Runs after the three containers are filled, because it only reaches children present at
        // this moment.
        this.setupLongClickListeners();
        // All three containers accept drops, each through its own ToolbarDragListener bound to
        // this activity.
        this.allButtonsLayout.setOnDragListener(new ToolbarDragListener(this));
        this.topBarButtons.setOnDragListener(new ToolbarDragListener(this));
        this.pluginsBarView.setOnDragListener(new ToolbarDragListener(this));
        // Several buttons share SplitViewerButtonListener, and the integer passed tells them
        // apart.
        this.findViewById(R.id.button_pos_save).setOnClickListener(new SplitViewerButtonListener(this, 0));
        this.findViewById(R.id.button_pos_reset).setOnClickListener(new SplitViewerButtonListener(this, 3));
        this.findViewById(R.id.menu_button).setOnClickListener(new SplitViewerButtonListener(this, 4));
        // Applies the saved position and styling to the preview before the style buttons and
        // sliders are set up.
        this.updateConstraints();
        this.findViewById(R.id.edit_style).setOnClickListener(new SplitViewerButtonListener(this, 5));
        this.findViewById(R.id.edit_visibility).setOnClickListener(new SplitViewerButtonListener(this, 6));
        this.findViewById(R.id.edit_gesture).setOnClickListener(new SplitViewerButtonListener(this, 7));
        this.findViewById(R.id.edit_position).setOnClickListener(new SplitViewerButtonListener(this, 8));
        final MaterialButton materialButton = this.findViewById(R.id.control_bar_style_full);
        final MaterialButton materialButton2 = this.findViewById(R.id.control_bar_style_left);
        final MaterialButton materialButton3 = this.findViewById(R.id.control_bar_style_center);
        final MaterialButton materialButton4 = this.findViewById(R.id.control_bar_style_right);
        // Values outside 0 to 3 leave all four style buttons unchecked.
        switch (this.controlBarPosition) {
            case 0: {
                materialButton.setChecked(true);
                break;
            }
            case 1: {
                materialButton2.setChecked(true);
                break;
            }
            case 2: {
                materialButton3.setChecked(true);
                break;
            }
            case 3: {
                materialButton4.setChecked(true);
                break;
            }
        }
        materialButton.setOnClickListener(new SplitViewerButtonListener(this, 9));
        materialButton2.setOnClickListener(new SplitViewerButtonListener(this, 10));
        materialButton3.setOnClickListener(new SplitViewerButtonListener(this, 1));
        materialButton4.setOnClickListener(new SplitViewerButtonListener(this, 2));
        // Reset style uses a separate listener that also receives the full-width style button.
        this.findViewById(R.id.reset_style).setOnClickListener(new ActionClickListener2(this, 13, materialButton));
        // setupSliders reads the controlBar fields, so it must follow the preference loads above.
        this.setupSliders();
        final CheckBox checkBox = this.findViewById(R.id.plugin_bar_checkbox);
        final CheckBox checkBox2 = this.findViewById(R.id.page_selection_slider_checkbox);
        final CheckBox checkBox3 = this.findViewById(R.id.nav_bar_checkbox);
        final CheckBox checkBox4 = this.findViewById(R.id.scrollable_preview_checkbox);
        final SplitViewerCheckListener splitViewerCheckListener = new SplitViewerCheckListener(this, checkBox, checkBox2, checkBox3, checkBox4);
        // The boxes are set before the shared listener is attached, so these initial values do not
        // trigger it.
        checkBox.setChecked(this.pluginBarVisibility != 0);
        checkBox2.setChecked(this.selectionSliderVisibility != 0);
        checkBox3.setChecked(this.navBarVisibility != 0);
        checkBox4.setChecked(this.scrollPreviewVisibility != 0);
        checkBox.setOnCheckedChangeListener(splitViewerCheckListener);
        checkBox2.setOnCheckedChangeListener(splitViewerCheckListener);
        checkBox3.setOnCheckedChangeListener(splitViewerCheckListener);
        checkBox4.setOnCheckedChangeListener(splitViewerCheckListener);
        // Applies the loaded visibility flags to the preview once at startup.
        this.updateVisibility();
    }
    
    public final void setupLongClickListeners() {
        // Each current child of the three containers gets its own ReaderActionLongClickListener
        // with mode 0. Children added later get none from this method.
        for (int i = 0; i < this.allButtonsLayout.getChildCount(); ++i) {
            this.allButtonsLayout.getChildAt(i).setOnLongClickListener(new ReaderActionLongClickListener(this, 0));
        }
        for (int j = 0; j < this.topBarButtons.getChildCount(); ++j) {
            this.topBarButtons.getChildAt(j).setOnLongClickListener(new ReaderActionLongClickListener(this, 0));
        }
        for (int k = 0; k < this.pluginsBarView.getChildCount(); ++k) {
            this.pluginsBarView.getChildAt(k).setOnLongClickListener(new ReaderActionLongClickListener(this, 0));
        }
    }
    
    public final void registerPlugins() {
        // Fifteen classes go into three sections keyed 2, 3 and 1: two, six and seven classes
        // respectively.
        this.layoutHelper.register(2, InfoMenuItem.class);
        this.layoutHelper.register(2, BookmarkMenuItem.class);
        this.layoutHelper.register(3, PageFitAction.class);
        this.layoutHelper.register(3, PageModeAction.class);
        this.layoutHelper.register(3, ReadDirectionAction.class);
        this.layoutHelper.register(3, TocAction.class);
        this.layoutHelper.register(3, QuickSettingsAction.class);
        this.layoutHelper.register(3, SaveImagePlugin.class);
        this.layoutHelper.register(1, FavoriteAction.class);
        this.layoutHelper.register(1, CoverMenuItem.class);
        this.layoutHelper.register(1, ComicEditAction.class);
        this.layoutHelper.register(1, ShareAction.class);
        this.layoutHelper.register(1, DeleteMenuItem.class);
        this.layoutHelper.register(1, CollectionMenuItem.class);
        this.layoutHelper.register(1, AutoCropMenuItem.class);
    }
    
    public final void setControlBarPosition(final int controlBarPosition) {
        // The value is saved before the fields and views change. Note that saveInt takes the value
        // first and the key second.
        KuroReaderApp.getInstance().prefs.saveInt(controlBarPosition, "reader_controlbar_position");
        this.controlBarPosition = controlBarPosition;
        // Width and margin have no effect at position 0, where applyLayoutParams zeroes them, so
        // their sliders are disabled there.
        this.findViewById(R.id.width_selector).setEnabled(controlBarPosition != 0);
        this.findViewById(R.id.margin_selector).setEnabled(controlBarPosition != 0);
        // Rebuilds the anchors and layout params for the new position.
        this.updateConstraints();
    }
    
    public final void setupSliders() {
        final Slider slider = this.findViewById(R.id.width_selector);
        final Slider slider2 = this.findViewById(R.id.round_selector);
        final Slider slider3 = this.findViewById(R.id.padding_selector_vertical);
        final Slider slider4 = this.findViewById(R.id.padding_selector_horizontal);
        final Slider slider5 = this.findViewById(R.id.margin_selector);
        // Matches setControlBarPosition, so a full-width bar starts with the width and margin
        // sliders locked.
        slider.setEnabled(this.controlBarPosition != 0);
        slider5.setEnabled(this.controlBarPosition != 0);
        // The top is raised to maxWidth so that saved widths up to 2000 fit the slider range.
        slider.setValueTo(this.maxWidth);
        slider.setValue(this.controlBarWidth);
        slider2.setValue(this.controlBarRound);
        slider3.setValue(this.controlBarPaddingVertical);
        slider4.setValue(this.controlBarPaddingHorizontal);
        slider5.setValue(this.controlBarMargin);
        // One listener instance, given all five sliders, is shared by them.
        final SplitViewerSliderListener splitViewerSliderListener = new SplitViewerSliderListener(this, slider3, slider4, slider5, slider2, slider);
        slider.addOnChangeListener(splitViewerSliderListener);
        slider2.addOnChangeListener(splitViewerSliderListener);
        slider3.addOnChangeListener(splitViewerSliderListener);
        slider4.addOnChangeListener(splitViewerSliderListener);
        slider5.addOnChangeListener(splitViewerSliderListener);
        // A single label formatter instance also serves all five sliders.
        final SelectionListener labelFormatter = new SelectionListener(1);
        slider.setLabelFormatter(labelFormatter);
        slider2.setLabelFormatter(labelFormatter);
        slider3.setLabelFormatter(labelFormatter);
        slider4.setLabelFormatter(labelFormatter);
        slider5.setLabelFormatter(labelFormatter);
    }
    
    public final void updateConstraints() {
        // Starts from a copy of controlsLayout's current constraints, so only the bar's side
        // anchors change.
        final ConstraintSetBuilder constraintSet = new ConstraintSetBuilder();
        constraintSet.cloneFrom(this.controlsLayout);
        // Positions 0 and 2 get identical anchors here; they differ only in applyLayoutParams. Any
        // other value keeps the cloned constraints.
        switch (this.controlBarPosition) {
            case 0: {
                constraintSet.connect(this.bottomLayoutId, 1, 0, 1);
                constraintSet.connect(this.bottomLayoutId, 2, 0, 2);
                break;
            }
            case 1: {
                constraintSet.connect(this.bottomLayoutId, 1, 0, 1);
                constraintSet.clear(this.bottomLayoutId, 2);
                break;
            }
            case 2: {
                constraintSet.connect(this.bottomLayoutId, 1, 0, 1);
                constraintSet.connect(this.bottomLayoutId, 2, 0, 2);
                break;
            }
            case 3: {
                constraintSet.connect(this.bottomLayoutId, 2, 0, 2);
                constraintSet.clear(this.bottomLayoutId, 1);
                break;
            }
        }
        // applyLayoutParams runs after the constraints are applied, so its width and margins are
        // set last.
        constraintSet.applyTo(this.controlsLayout);
        this.applyLayoutParams();
    }
    
    public final void applyLayoutParams() {
        final ConstraintLayout.LayoutParams chipGroupLayoutParams = (ConstraintLayout.LayoutParams)this.controlBarLayout.getLayoutParams();
        // A width of 0 is match-constraint in ConstraintLayout, so the full bar spans whatever its
        // anchors allow. Its margins are dropped and only its top corners are rounded.
        if (this.controlBarPosition == 0) {
            chipGroupLayoutParams.width = 0;
            chipGroupLayoutParams.bottomMargin = 0;
            chipGroupLayoutParams.rightMargin = 0;
            chipGroupLayoutParams.leftMargin = 0;
            this.controlBarLayout.setPadding(this.controlBarPaddingHorizontal, this.controlBarPaddingVertical, this.controlBarPaddingHorizontal, this.controlBarPaddingVertical);
            this.controlBarLayout.setTopCorners(this.controlBarRound, this.controlBarRound);
        }
        else {
            // Clipped to fit between the margins once availableWidth is known. For example, width
            // 900, available 800 and margin 20 give min(900, 760) = 760.
            chipGroupLayoutParams.width = ((this.availableWidth != 0) ? Math.min(this.controlBarWidth, this.availableWidth - this.controlBarMargin * 2) : this.controlBarWidth);
            chipGroupLayoutParams.bottomMargin = this.controlBarMargin;
            chipGroupLayoutParams.rightMargin = this.controlBarMargin;
            chipGroupLayoutParams.leftMargin = this.controlBarMargin;
            this.controlBarLayout.setPadding(this.controlBarPaddingHorizontal, this.controlBarPaddingVertical, this.controlBarPaddingHorizontal, this.controlBarPaddingVertical);
            this.controlBarLayout.setCornerRadius(this.controlBarRound);
        }
        // The content roll view and its parent take the same radius in both branches. The parent
        // is cast, so it must be a ShapeableCoordinatorLayout.
        this.contentRollView.setCornerRadius(this.controlBarRound);
        ((ShapeableCoordinatorLayout) this.contentRollView.getParent()).setCornerRadius(this.controlBarRound);
        // Reassigning the params makes the changed width and margins take effect.
        this.controlBarLayout.setLayoutParams(chipGroupLayoutParams);
    }
    
    public final void updateVisibility() {
        // Anything other than exactly 1 sets GONE, which removes the view from the layout rather
        // than just hiding it.
        this.pageSelectionSliderView.setVisibility((this.selectionSliderVisibility == 1) ? View.VISIBLE : View.GONE);
        this.pluginsBarView.setVisibility((this.pluginBarVisibility == 1) ? View.VISIBLE : View.GONE);
        this.bottomNavBarView.setVisibility((this.navBarVisibility == 1) ? View.VISIBLE : View.GONE);
        this.contentRollView.setVisibility((this.scrollPreviewVisibility == 1) ? View.VISIBLE : View.GONE);
    }
    
    static {
        DEFAULT_VALUE = 0;
    }
}
