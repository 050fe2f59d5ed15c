/*
 * One callback object whose int kind picks the behaviour of each interface method it implements,
 * so a single class can serve image loads, activity results, preference clicks, list selections
 * and dialog results. The owner and target fields are untyped and are cast differently in each
 * branch. A caller must pair a kind with the objects that branch expects, or the cast throws
 * ClassCastException. All three fields are final and set once in the constructor, and no method
 * changes them.
 */
package app.background;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.DialogSwitchOffListener;
import br.com.telbetix.leitor_manga.DismissSwitchCallback;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.SwitchSyncListener;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui4.CacheSummaryUpdater;
import app.ui4.ComicEditorUiUpdater;
import app.ui4.WorkerThread;
import app.files.FileManager;
import app.cover.ViewTaskRunnable;
import androidx.biometric.BiometricPrompt.PromptInfo;
import app.reader.ReaderUtils;
import app.reader.ui3.AlertDialogFragment;
import app.reader.region.DrawableCallback;
import app.reader.region.TiledDrawable;
import app.reader.ResultCallback;
import app.reader.ui3.ItemSelectListener;
import app.reader.ui3.CheckChangeListener;
import app.ui2.DialogResultListener;
import app.prefs.AppSettings;
import app.dialogs.CacheSettingsFragment;
import app.dialogs.CoverSelectorFragment;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference.OnPreferenceClickListener;

public final class ActionHandler implements DrawableCallback, ItemSelectListener, ResultCallback, OnPreferenceClickListener, DialogResultListener, CheckChangeListener {
    /**
     * Chooses the branch in each method. A value not listed in a switch falls to that switch's
     * default branch, so any unlisted kind gets the default behaviour rather than an error.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    /**
     * The parameter order is owner, kind, target. This differs from the field order, so callers
     * must put the int in the middle.
     */
    public ActionHandler(Object owner, int kind, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    // Left out: WorkManager's executeAsync helper (a CallbackToFutureAdapter resolver that runs a block on an
    // executor), merged in by the shrinker; nothing of the app builds it and WorkManager runs its own.
    /* Left out: the constructor of WorkManager's executeAsync helper noted above.
    public ActionHandler(Executor executor, SuspendBlock block) {
        this.kind = 1;
        this.owner = executor;
        this.target = (SuspendBlockImpl) block;
    }
    */

    @Override
    public void applyDrawable() {
        // Kind 3 puts the tiled drawable held in target into the image view held in owner. Every
        // other kind treats owner as the cover selector and target as the view.
        switch (kind) {
            case 3 -> ((PinchImageView)this.owner).setImageDrawable((TiledDrawable) target);
            default -> {
                CoverSelectorFragment cropFragment = (CoverSelectorFragment) owner;
                PinchImageView coverCropView = (PinchImageView) target;
                // The view gets the fragment's cropController as its drawable. The fit matrix is
                // recomputed only after that, so it reflects the new drawable.
                coverCropView.setImageDrawable(cropFragment.cropController);
                coverCropView.updateFitMatrix();
            }
        }
    }

    /* Left out: used only with the constructor above: the resolver side of WorkManager's executeAsync.
    @Override
    public Object startWork(Completer completer) {
        switch (kind) {
            case 0 -> {
                Executor executor = (Executor) owner;
                WorkTask task = (WorkTask) target;

                // The same flag object goes to both the cancellation listener and the executor
                // task, so they share one view of completion.
                final AtomicBoolean completedSuccessfully = new AtomicBoolean(false);

                final var onCancel = new ScrollDeltaCalculator(completedSuccessfully, 0);
                final var _cancel_listeners = completer.cancellation;
                if (_cancel_listeners != null)
                    _cancel_listeners.addCancellationListener(onCancel, BookListFragment.INSTANCE);
                executor.execute(new androidx.emoji2.text.m_2(completedSuccessfully, completer, task, 1));
                // Kind 0 returns this label string. The default branch returns
                // UnitResult.INSTANCE.
                return "setForegroundAsync";
            }
            default -> {
                Executor executor = (Executor) owner;
                SuspendBlockImpl block = (SuspendBlockImpl)target;

                final AtomicBoolean completedSuccessfully = new AtomicBoolean(false);
                final var onCancel = new ScrollDeltaCalculator(completedSuccessfully, 1);

                final var _cancel_listeners = completer.cancellation;
                if (_cancel_listeners != null) {
                    _cancel_listeners.addCancellationListener(onCancel, BookListFragment.INSTANCE);
                }

                executor.execute(new androidx.emoji2.text.m_2(completedSuccessfully, completer, (SuspendBlock) block));
                return UnitResult.INSTANCE;
            }
        }
    }
    */

    @Override
    public void onResult(Object object) {
        // Kind 6 finishes a save from the comic editor. Kind 8 checks a folder grant for the
        // permission screen. Any other kind checks a folder grant for the migration screen; it has
        // the same checks as kind 8 but a different ending.
        switch (kind) {
            case 6 -> {
                var activity = (ComicEditorNewActivity)owner;
                var uiUpdater = (ComicEditorUiUpdater) target;
                final androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult)object;

                // A cancelled or failed result runs ViewTaskRunnable(21) on the UI thread and
                // stops, so no file work starts.
                if (result.getResultCode() != Activity.RESULT_OK) {
                    activity.runOnUiThread(new ViewTaskRunnable(21, activity));
                    return;
                }
                Intent data = result.getData();
                // An intent with no data, or no URI, takes the same ViewTaskRunnable(21) path as a
                // cancelled result.
                if (data == null || data.getData() == null) {
                    activity.runOnUiThread(new ViewTaskRunnable(21, activity));
                } else {
                    Uri uri = data.getData();
                    // The new FileManager gets the editor's archive and metadata plus the chosen
                    // URI. It is stored in unsavedState, so the activity keeps a reference to the
                    // pending save.
                    activity.unsavedState = new FileManager(activity, activity.comicArchive, activity.comicMetadata, uri);
                    // The callback is set before start(). Thread.start's happens-before rule then
                    // guarantees the worker thread sees it.
                    activity.unsavedState.callback = uiUpdater;
                    new WorkerThread(1, activity.unsavedState).start();
                }
            }
            case 8 -> {
                var activity = (PermissionManagerActivity)owner;
                String path = (String) target;
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult)object;

                // Throws NullPointerException at once if the owner cast produced null, before any
                // result is read.
                Objects.requireNonNull(activity);
                if (result.getResultCode() != Activity.RESULT_OK)
                    return;
                Intent data = result.getData();
                Uri uri = data.getData();
                if (uri == null)
                    return;

                // Turns the picked tree URI into a folder path. A null path means the URI could
                // not be resolved, and a write-error message is shown.
                String folderPath = ReaderUtils.getTreePathFromUri(activity, uri);
                // On a resolved path, the grant is accepted when the picked folder equals the
                // wanted path or is a parent of it. A trailing slash is added before the prefix
                // test. For example, with folderPath "/sd/Comics", the path "/sd/Comics/A"
                // matches, but "/sd/ComicsOld" does not, because "/sd/Comics/" is not a prefix of
                // it.
                if (folderPath == null) {
                    app.dialogs.MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.permission_write_error), null);
                }
                else if(folderPath.equals(path) || path.startsWith(folderPath.endsWith("/") ? folderPath : folderPath + "/")) {
                    // The result is set before finish(), so the launching screen receives
                    // RESULT_OK.
                    activity.setResult(Activity.RESULT_OK);

                    int takeFlags = (
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Read and write are granted to the app's own package and then taken as a
                    // persistable permission. This keeps access to the tree across restarts
                    // instead of only for this session.
                    activity.grantUriPermission(activity.getPackageName(), uri, takeFlags);
                    final ContentResolver resolver = activity.getContentResolver();
                    resolver.takePersistableUriPermission(uri, takeFlags);

                    app.dialogs.MessageDialog.show(activity, R.drawable.ic_folder_multiple, activity.getString(R.string.permission_granted),
                            null);

                    activity.finish();
                } else {
                    // A folder that resolves but does not cover the wanted path gets the
                    // incorrect-storage message plus a cause string. The activity stays open so
                    // the user can pick again.
                    String stringCause = activity.getString(R.string.permission_saf_folder_grant_access_error);
                    app.dialogs.MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.permission_write_incorrect_storage),
                            stringCause);
                }
            }
            // Migration variant: the result is not set here. After a successful grant it refreshes
            // the folder list, opens the main screen and finishes.
            default -> {
                var activity = (SAFMigrationAndroid11Activity)owner;
                String pathForGrant = (String) this.target;
                final androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult)object;

                if (result.getResultCode() != Activity.RESULT_OK)
                    return;
                Intent data = result.getData();
                Uri uri = data.getData();
                if(uri == null)
                    return;

                String folderPath = ReaderUtils.getTreePathFromUri(activity, uri);
                if (folderPath == null) {
                    app.dialogs.MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.permission_write_error), null);
                }
                else if (folderPath.equals(pathForGrant) || pathForGrant.startsWith(folderPath.endsWith("/") ? folderPath : folderPath + "/")) {
                    int takeFlags = (
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    activity.grantUriPermission(activity.getPackageName(), uri, takeFlags);
                    ContentResolver resolver = activity.getContentResolver();
                    resolver.takePersistableUriPermission(uri, takeFlags);
                    // Refreshes the adapter so the list reflects the folder that was just granted.
                    activity.folderAdapter.notifyDataSetChanged();

                    activity.startActivity(new Intent(activity, FlexMainActivity.class));
                    activity.finish();
                    app.dialogs.MessageDialog.show(activity, R.drawable.ic_folder_multiple, activity.getString(R.string.permission_granted),
                            null);
                } else {
                    String stringCause = activity.getString(R.string.permission_saf_folder_grant_access_error);
                    app.dialogs.MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.permission_write_incorrect_storage),
                            stringCause);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each branch yields the listener's return value. Kind 11 yields false on every path;
        // kinds 9 and 10 and the default yield true.
        return switch (kind) {
            case 10 -> {
                SettingsNavigationActivity.LibraryDisplaySettingsFragment owner = (SettingsNavigationActivity.LibraryDisplaySettingsFragment)this.owner;
                SwitchPreferenceCompat originalEvent = (SwitchPreferenceCompat) this.target;

                // If the switch reads checked, nothing more happens. Otherwise it is turned back
                // on and the warning dialog takes over the decision.
                if (originalEvent.isChecked())
                    yield true;

                // setChecked(true) runs before the warning is shown. DialogSwitchOffListener is given the
                // same switch.
                originalEvent.setChecked(true);
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
                dialogFragment.iconRes = R.drawable.ic_warning;
                dialogFragment.countdownMs = 5000;
                dialogFragment.setContent(
                        R.string.set_library_adaptive_name, R.string.set_library_adaptive_name_disclaimer,
                        true, true, new DialogSwitchOffListener(originalEvent));
                // Kinds 9 and 10 share the fragment tag "adaptiveFilenamePref". They differ only
                // in the fragment type cast and the listener class given the switch.
                dialogFragment.show(owner.requireActivity().getSupportFragmentManager(), "adaptiveFilenamePref");
                yield true;
            }
            case 11 -> {
                SettingsNavigationActivity.PrivacySettingsFragment owner = (SettingsNavigationActivity.PrivacySettingsFragment)this.owner;
                SwitchPreferenceCompat originalEvent = (SwitchPreferenceCompat) this.target;
                // Without a host activity, the clicked preference is turned off and no prompt is
                // shown.
                if (owner.getActivity() != null) {
                    final KeyguardManager keyguardManager = owner.getActivity().getSystemService(KeyguardManager.class);
                    // With a secure lock screen, a biometric prompt is built on the main-thread
                    // executor. The executor and prompt are stored on the fragment, and
                    // SwitchSyncListener receives the fragment and the switch to act on the
                    // outcome.
                    if (keyguardManager.isDeviceSecure()) {
                        owner.executor = ContextCompat.getMainExecutor(owner.getActivity());
                        owner.biometricManager = new androidx.biometric.BiometricPrompt(
                                owner.getActivity(),
                                owner.executor,
                                new SwitchSyncListener(owner, originalEvent)
                        );

                        androidx.biometric.BiometricPrompt.PromptInfo.Builder builder = new androidx.biometric.BiometricPrompt.PromptInfo.Builder();
                        // The prompt title is the app name string; no subtitle or description is
                        // set.
                        builder.setTitle(owner.getString(R.string.app_name));
                        builder.setAllowedAuthenticators(33023);
                        PromptInfo info = builder.build();
                        owner.biometricManager.authenticate(info);
                    } else {
                        // Without a lock screen, the switch is reset through setChecked(false) and the
                        // security settings screen is opened. If no activity handles that action,
                        // the exception is only logged.
                        try {
                            ((SwitchPreferenceCompat) preference).setChecked(false);
                            // The toast is shown before the settings intent is started, so it
                            // appears even if starting the intent throws.
                            Toast.makeText(owner.getActivity(), R.string.set_privacy_lock_app_more, Toast.LENGTH_LONG).show();
                            final Intent secSettings = new Intent("android.settings.SECURITY_SETTINGS");
                            owner.startActivity(secSettings, null);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                }else{
                    ((SwitchPreferenceCompat) preference).setChecked(false);
                }

                yield false;
            }
            case 9 -> {
                SettingsActivity.LibrarySettingsFragment owner = (SettingsActivity.LibrarySettingsFragment)this.owner;
                SwitchPreferenceCompat originalEvent = (SwitchPreferenceCompat) this.target;

                // Same flow as kind 10, but for the library settings fragment, with
                // DismissSwitchCallback as the dialog listener.
                if (originalEvent.isChecked())
                    yield true;

                originalEvent.setChecked(true);
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
                dialogFragment.iconRes = R.drawable.ic_warning;
                dialogFragment.countdownMs = 5000;
                dialogFragment.setContent(
                        R.string.set_library_adaptive_name, R.string.set_library_adaptive_name_disclaimer,
                        true, true, new DismissSwitchCallback(originalEvent));
                dialogFragment.show(owner.requireActivity().getSupportFragmentManager(), "adaptiveFilenamePref");
                yield true;
            }
            // Default click: opens a frameless cache-settings dialog in mode 4 under the tag
            // "thumb_render_quality".
            default -> {
                SettingsNavigationActivity.ThumbnailSettingsFragment owner = (SettingsNavigationActivity.ThumbnailSettingsFragment) this.owner;
                Preference preference2 = (Preference) this.target;

                CacheSettingsFragment cacheSettingsDialog = new CacheSettingsFragment(4);
                cacheSettingsDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                cacheSettingsDialog.show(owner.requireActivity().getSupportFragmentManager(), "thumb_render_quality");
                // The updater is attached after show(). It receives the preference held in target
                // with mode 2.
                cacheSettingsDialog.overlayController = new CacheSummaryUpdater(preference2, 2);
                yield true;
            }
        };
    }

    @Override
    public void onItemSelected(int selected_index) {
        // Kind 5 toggles sections of the editor's save view. Any other kind toggles two plain
        // views passed as owner and target.
        switch (kind) {
            case 5 -> {
                ComicEditorNewActivity activity = (ComicEditorNewActivity)owner;
                FolderSelectorView sectionContentFolder = (FolderSelectorView) target;

                final View expand_new_file_section = activity.saveView.findViewById(R.id.expand_new_file);
                final View expand_override_section = activity.saveView.findViewById(R.id.expand_override);

                // Indices 0 and 1 call expandView on the new-file section and expandHeight on the
                // override section. Only index 0 also calls expandView on the folder selector;
                // index 1 calls expandHeight on it. Any other index reverses the two section calls
                // and leaves the folder selector untouched.
                if(selected_index == 0 || selected_index == 1){
                    ReaderUtils.expandView(expand_new_file_section);
                    if (selected_index == 0)
                        ReaderUtils.expandView(sectionContentFolder);
                    else
                        ReaderUtils.expandHeight(sectionContentFolder);
                    ReaderUtils.expandHeight(expand_override_section);
                }else {
                    ReaderUtils.expandHeight(expand_new_file_section);
                    ReaderUtils.expandView(expand_override_section);
                }
            }
            default -> {
                View storageOptionList = (View) owner;
                View customPathContainer = (View) target;

                int server_default = PermissionManagerActivity.DEFAULT_FLAG;
                // Only indices 0 and 1 act here. Any other index changes neither view.
                if (selected_index == 0) {
                    ReaderUtils.expandView(storageOptionList);
                    ReaderUtils.expandHeight(customPathContainer);
                } else if (selected_index == 1) {
                    ReaderUtils.expandHeight(storageOptionList);
                    ReaderUtils.expandView(customPathContainer);
                }
            }
        }
    }

    @Override
    public void onResult() {
        // Ignores kind. The owner must be the rendering-mode preference, and the target the
        // category that holds the dependent preferences.
        Preference renderingPreference = (Preference) owner;
        PreferenceCategory rendering_preferences = (PreferenceCategory) target;

        try {
            boolean is_classic_reader = false;
            // A null prefs object throws here. The catch at the end swallows it, so neither the
            // summary nor the visibility changes.
            Objects.requireNonNull(KuroReaderApp.getInstance().prefs);
            int rendering_mode = AppSettings.getRenderingMode();
            // Mode 0 sets the optimized summary and mode 1 the classic one. Any other mode keeps
            // the old summary and leaves is_classic_reader false.
            if(rendering_mode == 0){
                renderingPreference.setSummary(R.string.setting_reader_rendering_mode_optimized);
            }else if(rendering_mode == 1){
                renderingPreference.setSummary(R.string.setting_reader_rendering_mode_classic);
                is_classic_reader = true;
            }

            // Each dependent preference is shown only in classic mode. A key missing from the
            // category is skipped instead of failing.
            Preference page_pre_render = rendering_preferences.findPreference("page_pre_render");
            if(page_pre_render != null)
                page_pre_render.setVisible(is_classic_reader);

            Preference max_res = rendering_preferences.findPreference("max_res");
            if(max_res != null)
                max_res.setVisible(is_classic_reader);

            Preference  dynamic_bg = rendering_preferences.findPreference("dynamic_background");
            if(dynamic_bg != null)
                dynamic_bg.setVisible(is_classic_reader);
        }
        catch (Exception ignored) {}
    }
}
