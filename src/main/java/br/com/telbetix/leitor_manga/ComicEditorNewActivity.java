/*
 * Runs a comic metadata editor with three tabs (file info, metadata, table of contents) and an
 * animated save panel. onCreate wires the buttons to EditorActionListener action codes and checks
 * a license key stored in preferences; a missing or unusable key opens a non-cancelable
 * ActivationDialog. It then takes the FileHeader from the intent, creates the three tab fragments
 * and starts a WorkerThread. selectTab shows loadingView and posts the fragment change through
 * UiRunnable. Keyboard shortcuts depend on currentTab and on whether saveView is visible;
 * handleBackPressed closes the finishing view first, then the save panel, and otherwise asks
 * before exiting.
 */
package br.com.telbetix.leitor_manga;

import app.background.ActionHandler;
import app.comic.editor.EditMetadataFragment;
import app.comic.editor.TocEditFragment;
import app.comicinfo2.ComicInfo;
import app.codec.PreferenceSummaries;
import app.cover.ImageTarget;
import app.cover.UiRunnable;
import app.dialogs.ActivationDialog;
import app.files.FileManager;
import app.folder.FileHeader;
import app.archive.BaseArchive;
import app.prefs.ActivityLauncher;
import app.reader.ActionClickListener;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.reader.VisibilityAnimListener;
import app.reader.ui3.AlertDialogFragment;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui2.BaseActivity;
import app.ui2.TipSnackbar;
import app.ui4.AnimatorVisibilityListener;
import app.ui4.EditorActionListener;
import app.ui4.TitleTextClickListener;
import app.ui4.WorkerThread;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.BackPressHandler;
import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.AdvancedActionButton;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import com.google.android.material.button.MaterialButton;
import listeners.TargetClickListener;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ComicEditorNewActivity extends BaseActivity {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        try {
            System.loadLibrary("KTSShared");
        } catch (Exception e) {}
    }

    /**
     * Null until FileInfoFragment2 creates it for the first cover load; after that the fragment
     * reuses this loader and onDestroy releases it.
     */
    public ThumbnailLoader imageLoader;

    public AdvancedActionButton fileButton;
    public AdvancedActionButton basicButton;
    public AdvancedActionButton tocButton;

    public EditMetadataFragment basicFragment;
    public TocEditFragment tocFragment;

    public CircleButton menuButton;

    public MaterialButton saveButton;
    public View saveView;

    /**
     * 0 is file info, 1 is metadata and 2 is the table of contents. The field starts at 0, so a
     * first selectTab(0) returns at once and shows no fragment.
     */
    public int currentTab;

    /**
     * selectTab makes this visible on every tab change; FileInfoFragment2.onAttach hides it again.
     */
    public View loadingView;

    /**
     * Read from the "file_header" intent extra. When the intent has no extras at all, a fixed
     * sample path is used. It is copied into FileInfoFragment2 when that fragment attaches.
     */
    public FileHeader fileHeader;

    /**
     * When non-null, the file info tab shows the page count and size from this archive instead of
     * the size stored in the header.
     */
    public BaseArchive comicArchive;

    /**
     * Source of the default save name; buildDefaultFileName handles null by falling back to the
     * file name.
     */
    public ComicInfo comicMetadata;

    /**
     * hideFinishSavingView sets its cancelled flag when the finishing view is closed.
     */
    public FileManager unsavedState;

    /**
     * Only the first ACTION_DOWN of a key counts (repeat count 0), so holding a key fires a
     * shortcut once. Tab shortcuts are checked first, then shortcuts that depend on the save
     * panel. Any key that is not handled goes on to the default dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (currentTab == 1) {
            EditMetadataFragment fragment = basicFragment;
            // hasModifiers(META_ALT_ON) matches only when Alt is the sole modifier held, so
            // Alt+Shift+G is not caught here.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                    && event.hasModifiers(KeyEvent.META_ALT_ON)) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_G) {
                    EditMetadataFragment.clickChild(fragment.rootView, R.id.btn_auto);
                    return true;
                }
                // KEYCODE_FORWARD_DEL is the forward Delete key, so Alt+Delete presses the clear
                // button.
                if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                    EditMetadataFragment.clickChild(fragment.rootView, R.id.btn_clear);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_V) {
                    EditMetadataFragment.clickChild(fragment.rootView, R.id.btn_vine_api);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_W) {
                    EditMetadataFragment.clickChild(fragment.rootView, R.id.btn_web);
                    return true;
                }
            }
        }
        else if (currentTab == 2) {
            TocEditFragment fragment = tocFragment;
            // The table-of-contents tab uses Ctrl, not Alt: Ctrl+A clicks the add-entry button and
            // Ctrl+D clicks the quick-draft button.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                    && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_A) {
                    View root = fragment.rootView;
                    if (root != null) {
                        View addButton = root.findViewById(R.id.add_entry_btn);
                        if (addButton != null) {
                            addButton.requestFocus();
                            addButton.performClick();
                            return true;
                        }
                    }
                    // The key is consumed even when the button is not found, so Ctrl+A never
                    // reaches the focused view while this tab is active.
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_D) {
                    View root = fragment.rootView;
                    if (root != null) {
                        View draftButton = root.findViewById(R.id.quick_draft_btn);
                        if (draftButton != null) {
                            draftButton.requestFocus();
                            draftButton.performClick();
                            return true;
                        }
                    }
                    return true;
                }
            }
        }

        // A null event skips every shortcut and goes straight to the default handling.
        if (event == null) {
            return super.dispatchKeyEvent(event);
        }
        // While the save panel is showing, Ctrl+Enter clicks the generate button, a bare M clicks
        // the menu button and Escape goes through the back-press dispatcher. Tab switching and
        // Ctrl+S are not offered here.
        if (saveView.getVisibility() != View.GONE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (event.hasModifiers(KeyEvent.META_CTRL_ON) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    View btn2;
                    if (saveView != null) {
                        btn2 = saveView.findViewById(R.id.generate_cbz_button);
                    } else {
                        btn2 = findViewById(R.id.generate_cbz_button);
                    }
                    if (btn2 != null) {
                        btn2.requestFocus();
                        btn2.performClick();
                    }
                    // Consumed whether or not the generate button was found.
                    return true;
                }
                // hasModifiers(0) requires that no modifier is held, so Shift+M or Ctrl+M does not
                // open the menu.
                if (event.hasModifiers(0)) {
                    int keyCode2 = event.getKeyCode();
                    if (keyCode2 == KeyEvent.KEYCODE_M) {
                        if (menuButton != null) {
                            menuButton.performClick();
                        }
                        return true;
                    } else if (keyCode2 == KeyEvent.KEYCODE_ESCAPE) {
                        getOnBackPressedDispatcher().onBackPressed();
                        return true;
                    }
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                int keyCode3 = event.getKeyCode();
                if (keyCode3 == KeyEvent.KEYCODE_S) {
                    toggleSaveView(true);
                    return true;
                } else if (keyCode3 == KeyEvent.KEYCODE_F1) {
                    if (fileButton != null) {
                        fileButton.performClick();
                    }
                    return true;
                } else if (keyCode3 == KeyEvent.KEYCODE_F2) {
                    if (basicButton != null) {
                        basicButton.performClick();
                    }
                    return true;
                } else if (keyCode3 == KeyEvent.KEYCODE_F3) {
                    if (tocButton != null) {
                        tocButton.performClick();
                    }
                    return true;
                }
            } else if (event.hasModifiers(0)) {
                int keyCode4 = event.getKeyCode();
                if (keyCode4 == KeyEvent.KEYCODE_M) {
                    if (menuButton != null) {
                        menuButton.performClick();
                    }
                    return true;
                } else if (keyCode4 == KeyEvent.KEYCODE_ESCAPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // On API 35 and later, the content root gets the secondary window background and has
        // insets applied, before the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View content = findViewById(android.R.id.content);
            if (content != null) {
                content.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
                ReaderUtils.applyInsets(content, null, InterpolatorFactory.create(), true);
            }
        }
        setContentView(R.layout.comic_editor_new);
        this.recreating = true;

        saveView = findViewById(R.id.save_view);
        if (saveView != null) {
            // The save panel starts hidden; dispatchKeyEvent and handleBackPressed use its
            // visibility to decide whether the panel is open.
            saveView.setVisibility(View.GONE);
            final View saveBtn = saveView.findViewById(R.id.close_save_btn);
            if (saveBtn != null) {
                // Each EditorActionListener gets this activity and a numeric code. Here 1 is the
                // panel close button, 2 the main save button, 4 the menu and 5 to 7 the tab
                // buttons; toggleSaveView uses 3 for the generate button.
                saveBtn.setOnClickListener(new EditorActionListener(this, 1));
            }
        }

        final MaterialButton saveBtnMain = findViewById(R.id.save_button);
        saveBtnMain.setOnClickListener(new EditorActionListener(this, 2));

        // The callback is registered with this activity as its lifecycle owner, so the dispatcher
        // removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 2));

        // A null or empty key goes straight to the activation dialog in the final else branch.
        String license = getSharedPreferences("license_manager", Context.MODE_PRIVATE).getString("license_key", null);

        if (license != null && !license.isEmpty()) {
            try {
                // Stored key: base64 of "issuedAt|expiresAt|base64(signature)", times in seconds
                byte[] decodedLicense = Base64.decode(license, Base64.NO_WRAP);
                String licenseStr = new String(decodedLicense);
                ArrayList<String> licenseString = Utils.splitToList(licenseStr, '|');
                // Any field count other than three (for example a key without separators) shows
                // the activation dialog.
                if (licenseString.size() == 3) {
                    String issuedAtStr = licenseString.get(0);
                    String expiresAtStr = licenseString.get(1);
                    String signatureStr = licenseString.get(2);
                    byte[] signature = Base64.decode(signatureStr, Base64.NO_WRAP);

                    // A non-numeric field throws NumberFormatException, which the catch below
                    // turns into the activation dialog.
                    long issuedAt = Long.parseLong(issuedAtStr);
                    long expiresAt = Long.parseLong(expiresAtStr);

                    // Converted to seconds so it can be compared with the stored times.
                    long currentTime = System.currentTimeMillis() / 1000;

                    // A valid signature shows nothing. When the signature check fails, the
                    // timestamps decide what is shown. Example with issuedAt=1000 and
                    // expiresAt=2000: at now=500 only the wrong-date snackbar appears, at now=2500
                    // only the expired snackbar with its action button appears, and at now=1500
                    // the activation dialog opens. A stored range with issuedAt after expiresAt
                    // can trigger both snackbars.
                    if (!LicensingSystem.validateLicense(issuedAtStr, expiresAtStr, signature) ) {
                        if (issuedAt > currentTime) {
                            ViewGroup rootView = findViewById(R.id.root_view);
                            TipSnackbar builder = TipSnackbar.makeConfirmation(rootView, R.string.license_error_date_incorrect);
                            builder.setDuration(-2);
                            builder.show();
                        }
                        if (expiresAt < currentTime) {
                            ViewGroup rootView = findViewById(R.id.root_view);
                            if (rootView != null) {
                                View inflate = LayoutInflater.from(rootView.getContext()).inflate(R.layout.license_validation_error_view, null, false);
                                // The inflated view is measured at its natural size before the
                                // snackbar wraps it.
                                inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                final TipSnackbar snackbar = new TipSnackbar(rootView, inflate, TipSnackbar.DEFAULT_CALLBACK);
                                View btn = inflate.findViewById(R.id.snackbar_action);
                                btn.setOnClickListener(new TargetClickListener(10, this));
                                snackbar.setDuration(-2);
                                snackbar.show();
                            }
                        }
                        if (issuedAt <= currentTime && expiresAt >= currentTime) {
                            ActivationDialog dialog = ActivationDialog.newInstance();
                            // Not cancelable, so back presses and outside touches do not dismiss
                            // it.
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "activateProDialog");
                        }
                    }
                }
                else {
                    ActivationDialog dialog = ActivationDialog.newInstance();
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "activateProDialog");
                }
            }catch(Exception e) {
                e.printStackTrace();
                ActivationDialog dialog = ActivationDialog.newInstance();
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "activateProDialog");
            }
        }
        else {
            ActivationDialog dialog = ActivationDialog.newInstance();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "activateProDialog");
        }

        // If extras exist but lack "file_header", getParcelable returns null and the file info tab
        // then shows no details.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.fileHeader = bundle.getParcelable("file_header");
        }
        else {
            this.fileHeader = FileHeader.fromPath("/storage/emulated/0/Comics/Yamada-kun and the Seven Witches [Comixology]/Yamada-kun and the Seven Witches v07 (2016) (Digital).cbz", false);
        }

        // The fragments are created once here and reused by selectTab on every tab switch.
        fileInfoFragment = new FileInfoFragment2();
        basicFragment = new EditMetadataFragment();
        tocFragment = new TocEditFragment();

        this.loadingView = findViewById(R.id.loading_fragment_view);

        this.menuButton = findViewById(R.id.btn_menu);
        this.menuButton.setOnClickListener(new EditorActionListener(this, 4));

        this.saveButton = findViewById(R.id.save_button);
        this.fileButton = findViewById(R.id.btn_file);
        this.basicButton = findViewById(R.id.btn_basic);
        this.tocButton = findViewById(R.id.btn_toc);

        ArrayList<PreferenceSummaries> fragmentList = new ArrayList<>();
        fragmentList.add(new PreferenceSummaries());
        fragmentList.add(new PreferenceSummaries());
        fragmentList.add(new PreferenceSummaries());
        fragmentList.add(new PreferenceSummaries());
        fragmentList.add(new PreferenceSummaries());
        fragmentList.add(new PreferenceSummaries());

        // Only the file tab button is enabled at first.
        this.basicButton.setEnabled(false);
        this.tocButton.setEnabled(false);
        this.saveButton.setEnabled(false);

        this.fileButton.setOnClickListener(new EditorActionListener(this, 5));
        this.basicButton.setOnClickListener(new EditorActionListener(this, 6));
        this.tocButton.setOnClickListener(new EditorActionListener(this, 7));

        // Started only after every field above has been assigned.
        new WorkerThread(0, this).start();
    }

    /**
     * The fragment selectTab shows for tab 0 and for any value that is not 1 or 2.
     */
    public FileInfoFragment2 fileInfoFragment;

    @Override
    public final void onDestroy() {
        // The loader exists only if a cover was ever requested.
        super.onDestroy();
        ThumbnailLoader thumbnailLoader = this.imageLoader;
        if (thumbnailLoader != null) {
            thumbnailLoader.destroy();
        }
    }

    /**
     * Does nothing unless the finishing view is visible. Otherwise it flags unsavedState as
     * cancelled, then fades the view from alpha 1 to 0 while shrinking its dialog container to 0.8
     * scale over 300 ms. The listener is given 8, which is the value of View.GONE.
     */
    public final void hideFinishSavingView() {
        final View finishView = findViewById(R.id.finish_saving);
        if (finishView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (unsavedState != null) {
            unsavedState.cancelled = true;
        }
        finishView.setVisibility(View.VISIBLE);
        View container = finishView.findViewById(R.id.save_dialog_container);
        AnimatorSet superPowerSet = new AnimatorSet();
        superPowerSet.playTogether(
                ObjectAnimator.ofFloat(finishView, View.ALPHA, new float[]{1.0f, 0.0f}),
                ObjectAnimator.ofFloat(container, View.SCALE_X, new float[]{1.0f, 0.8f}),
                ObjectAnimator.ofFloat(container, View.SCALE_Y, new float[]{1.0f, 0.8f})
        );
        superPowerSet.setDuration(300L);
        superPowerSet.setInterpolator(new DecelerateInterpolator());
        superPowerSet.addListener(new VisibilityAnimListener(finishView, 8));
        superPowerSet.setDuration(300L);
        superPowerSet.start();
    }

    public final void confirmExit() {
        // When the unsaved-changes alert is enabled for this key, a dialog is shown and the method
        // returns; otherwise the activity finishes right away.
        if (AlertDialogFragment.isShowAgainEnabled("edit_exit_unsaved_alert")) {
            AlertDialogFragment newInstance = AlertDialogFragment.newInstance();
            newInstance.setShowAgainKey("edit_exit_unsaved_alert");
            newInstance.setContent(R.string.edit_exit_confirm_title, 0, true, true, new ActivityLauncher(this, 13, newInstance));
            newInstance.show(getSupportFragmentManager(), "unsaved_alert");
            return;
        }
        finish();
    }

    /**
     * With a non-empty series, the name is series, then " v" and the volume, then the year in
     * parentheses, then a space and the scan information, then ".cbz". A volume or year of -1 is
     * left out, and so is empty scan information; for example series "Foo", volume 7 and no year
     * give "Foo v7.cbz". Without a series, the header's file name is used unchanged, and without a
     * header a fixed temporary name is used.
     */
    public final String buildDefaultFileName() {
        StringBuilder builder = new StringBuilder();
        if (comicMetadata != null &&
                comicMetadata.getSeries() != null &&
                !comicMetadata.getSeries().isEmpty()) {
            builder.append(comicMetadata.getSeries());

            if (comicMetadata.getVolume() != -1) {
                builder.append(" v");
                builder.append(comicMetadata.getVolume());
            }
            if (comicMetadata.getYear() != -1) {
                builder.append(" (");
                builder.append(comicMetadata.getYear());
                builder.append(")");
            }
            if (comicMetadata.getScanInformation() != null &&
                    !comicMetadata.getScanInformation().isEmpty()) {
                builder.append(" ");
                builder.append(comicMetadata.getScanInformation());
            }
            builder.append(".cbz");
            return builder.toString();
        }
        else if (fileHeader != null) {
            builder.append(fileHeader.filename);
        }
        else {
            builder.append("kuro_reader_temp_file.cbz");
        }
        return builder.toString();
    }

    /**
     * Returns early when the panel already has the requested visibility, so a repeated Ctrl+S
     * neither restarts the animation nor rebinds anything. Opening fades and scales the panel in
     * from 0.8 and rebinds every control each time. Closing plays the reverse animation. The two
     * AnimatorVisibilityListener codes, 0 and 1, tell the open case from the close case.
     */
    public final void toggleSaveView(boolean show) {
        saveView.requestFocus();

        int visibility = show ? View.VISIBLE : View.GONE;
        if (saveView.getVisibility() == visibility) {
            return;
        }

        AnimatorSet superPowerSet;
        if (show) {
            View view = saveView;
            superPowerSet = new AnimatorSet();
            superPowerSet.playTogether(
                    ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0.0f, 1.0f}),
                    ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{0.8f, 1.0f}),
                    ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{0.8f, 1.0f})
            );
            superPowerSet.setDuration(400L);
            superPowerSet.setInterpolator(new DecelerateInterpolator());
            superPowerSet.addListener(new AnimatorVisibilityListener(this, 0));

            ComicInfo.buildDocument(comicMetadata);

            CheckableViewGroup group = saveView.findViewById(R.id.file_save_selector);
            FolderSelectorView folderSelector = saveView.findViewById(R.id.folder_selector);
            StorageInfo info = ReaderUtils.getPrimaryVolume(this);
            // If there is no primary volume, the folder selector keeps its own default folder.
            if (info != null) {
                FileHeader defaultFolder = FileHeader.parse(info.path + "/Comics");
                folderSelector.setDefaultFolder(defaultFolder);
            }
            TextInputEditText nameInput = saveView.findViewById(R.id.edit_comic_save_name);
            // The name field is refilled each time the panel opens, which replaces any name typed
            // earlier.
            nameInput.setText(buildDefaultFileName());
            group.setOnSelectionChangeListener(new ActionHandler(this, 5, folderSelector));
            View btnOption1 = saveView.findViewById(R.id.btn_generate_name);
            btnOption1.setOnClickListener(new TitleTextClickListener(this, nameInput, 0));
            View btnOption2 = saveView.findViewById(R.id.btn_original_name);
            btnOption2.setOnClickListener(new TitleTextClickListener(this, nameInput, 1));

            // In minimal mode the first save option is hidden and the second is checked, so only
            // the second option can be chosen.
            if (KuroReaderApp.isMinimalMode()) {
                ((CheckboxRoundView) group.getChildAt(0)).setVisibility(View.GONE);
                ((CheckboxRoundView) group.getChildAt(1)).setChecked(true);
            }
            View button = saveView.findViewById(R.id.generate_cbz_button);
            button.setOnClickListener(new EditorActionListener(this, 3));
        }
        else {
            superPowerSet = new AnimatorSet();
            superPowerSet.playTogether(
                    ObjectAnimator.ofFloat(saveView, View.ALPHA, new float[]{1.0f, 0.0f}),
                    ObjectAnimator.ofFloat(saveView, View.SCALE_X, new float[]{1.0f, 0.8f}),
                    ObjectAnimator.ofFloat(saveView, View.SCALE_Y, new float[]{1.0f, 0.8f})
            );
            superPowerSet.setDuration(400L);
            superPowerSet.setInterpolator(new DecelerateInterpolator());
            superPowerSet.addListener(new AnimatorVisibilityListener(this, 1));
        }
        superPowerSet.setDuration(300L);
        superPowerSet.start();
    }

    /**
     * Order matters: the finishing view is closed before the save panel, and exit is asked only
     * when neither is open. Returns true when an overlay was closed and false after confirmExit,
     * whether a dialog was shown or the activity was finished.
     */
    public final boolean handleBackPressed() {
        if (findViewById(R.id.finish_saving).getVisibility() == View.VISIBLE) {
            hideFinishSavingView();
            return true;
        }
        if (saveView.getVisibility() == View.VISIBLE) {
            toggleSaveView(false);
            return true;
        }
        confirmExit();
        return false;
    }

    /**
     * Shows the cover thumbnail and a list of file details for the host activity's FileHeader.
     * onAttach takes the header from ComicEditorNewActivity and hides its loading view.
     * onViewCreated then starts the cover load through the activity's shared ThumbnailLoader and
     * adds one row per detail. Fills nothing when no header was copied.
     */
    public static class FileInfoFragment2 extends Fragment {

        public ComicEditorNewActivity activity;

        public View loadingDisplay;

        public ImageView coverView;

        public FileHeader fileHeader;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_edit_metadata_file_info, container, false);
        }

        /**
         * An empty override without a super call, so the fragment saves no instance state.
         */
        @Override
        public final void onSaveInstanceState(Bundle savedInstanceState) {}

        public LinearLayout detailContainer;

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.close_save_btn).setOnClickListener(new ActionClickListener(15, this));

            this.coverView = view.findViewById(R.id.book_cover);
            this.loadingDisplay = view.findViewById(R.id.loading_display);
            this.detailContainer = view.findViewById(R.id.comic_detail_itens);

            if (this.fileHeader != null) {
                // The loader is shared through the activity, so later tab visits reuse it and
                // onDestroy releases it.
                ThumbnailLoader imageLoader = activity.imageLoader;
                if (imageLoader == null) {
                    imageLoader = ThumbnailLoader.create(getContext());
                    activity.imageLoader = imageLoader;
                }
                ThumbnailTask task = PoolThumbnailRequest.createParams(imageLoader);
                task.loader = this.fileHeader;
                task.state = 1;
                task.pageSource = new ImageTarget(this.coverView, 1);
                task.createRequest().startWorker();

                ((TextView) view.findViewById(R.id.comic_title)).setText(this.fileHeader.filename);
                ((LinearLayout) view.findViewById(R.id.comic_detail_itens)).removeAllViews();
                addInfoRow(R.string.file_info_frag_type, this.fileHeader.extension);
                // With an archive loaded, the tab shows a page count and the archive size;
                // otherwise it shows only the header size and no pages row.
                if (activity.comicArchive != null) {
                    addInfoRow(R.string.file_info_frag_pages, String.valueOf(activity.comicArchive.getPageCount()));
                    // The raw byte count uses DecimalFormat with locale grouping; for example 1536
                    // prints as "1,536" in an English locale.
                    addInfoRow(R.string.file_info_frag_size, Utils.formatFileSize(activity.comicArchive.fileSize) + " (" + new DecimalFormat().format(activity.comicArchive.fileSize) + " bytes)");
                }
                else {
                    addInfoRow(R.string.file_info_frag_size, Utils.formatFileSize(this.fileHeader.size) + " (" + new DecimalFormat().format(this.fileHeader.size) + " bytes)");
                }
                // DateFormat.format(Object) treats a Number as epoch milliseconds, so dateInt is
                // read as milliseconds.
                addInfoRow(R.string.file_info_frag_last_change, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(this.fileHeader.dateInt));
                this.detailContainer.removeView(this.loadingDisplay);
            }
        }

        /**
         * A null value adds no row. Rows appear in the order of the calls. If detailContainer is
         * not set, the inflated row is dropped.
         */
        public final void addInfoRow(int res, String value) {
            if (value == null) {
                return;
            }
            View row = View.inflate(getContext(), R.layout.fragment_file_info_row, null);
            ((TextView) row.findViewById(R.id.item_title)).setText(getResources().getString(res));
            ((TextView) row.findViewById(R.id.item_value)).setText(value);
            LinearLayout container = this.detailContainer;
            if (container != null) {
                container.addView(row);
            }
        }

        @Override
        public final void onAttach(Context context) {
            super.onAttach(context);
            // Only when attached to this activity type. The loading view is hidden and fileHeader
            // copied only if loadingView exists; otherwise fileHeader stays null and onViewCreated
            // fills nothing.
            if (context instanceof ComicEditorNewActivity) {
                activity = (ComicEditorNewActivity) context;
                View loading = activity.loadingView;
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                    this.fileHeader = activity.fileHeader;
                }
            }
        }
    }

    /**
     * Selecting the current tab does nothing. Any value other than 1 or 2 picks the file info
     * fragment; for example tab 5 checks none of the three buttons but still shows file info. The
     * fragment change is posted through runOnUiThread, which runs it at once when called on the UI
     * thread.
     */
    public final void selectTab(int tab) {
        if (currentTab == tab) {
            return;
        }

        fileButton.setChecked(tab == 0);
        basicButton.setChecked(tab == 1);
        tocButton.setChecked(tab == 2);
        currentTab = tab;

        loadingView.setVisibility(View.VISIBLE);

        Fragment f;
        if (tab == 1) {
            f = basicFragment;
        }
        else if (tab != 2) {
            f = fileInfoFragment;
        }
        else {
            f = tocFragment;
        }
        runOnUiThread(new UiRunnable(this, 10, f));
    }
}
