package app.background;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SwitchInvertListener;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.cover.ViewTaskRunnable;
import app.comicinfo.Collection2;
import app.pridatro.ItemAdapter;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.CacheSettingsFragment;
import app.ui.PageAdapter;
import app.ui.holder.ComicSelectViewHolder;
import app.ui2.DismissCallback;
import androidx.biometric.BiometricPrompt.PromptInfo;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * One class serves several callback interfaces. kind picks the branch, and each branch casts
 * owner, target and extra to its own types, so the constructor arguments must match the kind or
 * the cast throws ClassCastException.
 */
public final class ToggleHandler implements OnPreferenceClickListener, DismissCallback {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object extra;

    // Left out: WorkManager's CoroutineWorker launch (a CallbackToFutureAdapter resolver that starts the worker's
    // coroutine), merged in by the shrinker; nothing of the app builds it and WorkManager runs its own.
    /**
     * Always builds kind 0, the only shape startWork reads: a scope owner, a launch context and
     * the suspend function.
     */
    /* Left out: the constructor of WorkManager's CoroutineWorker launch noted above.
    public ToggleHandler(ScopeOwner owner, LaunchContext target, SuspendFunction function) {
        this.kind = 0;
        this.owner = owner;
        this.target = target;
        this.extra = (SuspendFunctionImpl) function;
    }
    */

    public ToggleHandler(Object owner, Object target, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void requestDismiss(boolean checked) {
        // Kind 3 only records the choice in the batch dialog. Every other kind writes to the
        // database at once.
        switch (kind) {
            case 3 -> {
                PageAdapter adapter = (PageAdapter) owner;
                Collection2 collection = (Collection2) target;
                ComicSelectViewHolder holder = (ComicSelectViewHolder) extra;

                BatchCollectionDialog dialog = (BatchCollectionDialog) adapter.owner;
                if (checked)
                    dialog.unusedList.add(collection);
                else
                    dialog.unusedList.remove(collection);

                // The accept button stays enabled only while at least one collection is selected.
                dialog.acceptButton.setEnabled(dialog.unusedList.size() != 0);

                // The icon follows holder.checkableLayout.checked, not the checked argument, so
                // that layout must already hold the new state when this runs.
                holder.checkbox.setImageResource(holder.checkableLayout.checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
            }
            default -> {
                ItemAdapter owner = (ItemAdapter) this.owner;
                Collection2 collection = (Collection2) target;
                var holder = (ComicSelectViewHolder) extra;

                var comic = (ComicBookData) owner.tag;
                // Adding or removing takes effect immediately for this one comic, with no
                // confirmation step.
                if (checked)
                    KuroReaderApp.getInstance().database.addComicToCollection(collection.id, comic.id);
                else
                    KuroReaderApp.getInstance().database.removeComicFromCollection(collection.id, comic.id);

                holder.checkbox.setImageResource(holder.checkableLayout.checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
            }
        }
    }

    /* Left out: used only with the constructor above.
    @Override
    public Object startWork(Completer completer) {
        ScopeOwner owner = (ScopeOwner) this.owner;
        LaunchContext target = (LaunchContext)this.target;
        SuspendFunctionImpl function = (SuspendFunctionImpl)extra;

        // The listener is read from the owner's context, so it must be present there before work
        // starts.
        final ChangeListener listener = (ChangeListener) owner.getContextElement(CoroutineKeys.LISTENER_KEY);
        final ViewTaskRunnable runnable = new ViewTaskRunnable(9, listener);
        final CancellationListeners _cancel_listeners = completer.cancellation;
        // With no cancellation list on the completer, nothing is registered, but the launch still
        // happens.
        if (_cancel_listeners != null)
            _cancel_listeners.addCancellationListener(runnable, BookListFragment.INSTANCE);

        // The launched job is returned as the work result.
        return Logger2.launch(Logger2.scopeOf(owner), null, target, new WorkCoroutine((SuspendFunction) function, completer, null), 1);
    }
    */

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return switch (kind) {
            case 1 -> {
                SettingsNavigationActivity.PrivacySettingsFragment owner = (SettingsNavigationActivity.PrivacySettingsFragment)this.owner;
                TwoStatePreference originalEvent = (SwitchPreferenceCompat) this.target;
                SwitchPreferenceCompat v = (SwitchPreferenceCompat) this.extra;
                // With no activity, only the clicked preference is reset through setChecked(false). With
                // an activity but isChecked() false, nothing happens.
                if(owner.getActivity() != null){
                    if(originalEvent.isChecked()){
                        owner.executor = ContextCompat.getMainExecutor(owner.getActivity());
                        owner.biometricManager = new androidx.biometric.BiometricPrompt(owner.getActivity(), owner.executor, new SwitchInvertListener(v));

                        androidx.biometric.BiometricPrompt.PromptInfo.Builder builder = new androidx.biometric.BiometricPrompt.PromptInfo.Builder();
                        builder.setTitle(owner.getString(R.string.app_name));
                        builder.setAllowedAuthenticators(33023);
                        PromptInfo info = builder.build();
                        // SwitchInvertListener receives v, so the prompt outcome is applied to that
                        // switch.
                        owner.biometricManager.authenticate(info);
                    }
                }else{
                    ((SwitchPreferenceCompat) preference).setChecked(false);
                }
                // Always reports the click as not handled, whatever path ran.
                yield false;
            }
            default -> {
                SettingsNavigationActivity.ReaderSettingsFragment owner = (SettingsNavigationActivity.ReaderSettingsFragment) this.owner;
                Preference preference2 = (Preference) this.target;
                PreferenceCategory render_category = (PreferenceCategory) this.extra;

                CacheSettingsFragment cacheSettingsDialog = new CacheSettingsFragment(3);
                cacheSettingsDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                cacheSettingsDialog.show(owner.requireActivity().getSupportFragmentManager(), "reader_rendering_mode");
                // ActionHandler takes (owner, kind, target). Passing the preference first and the
                // category last matches what onResult() casts for kind 12.
                cacheSettingsDialog.overlayController = new ActionHandler(
                        preference2, 12, render_category);
                yield true;
            }
        };
    }
}
