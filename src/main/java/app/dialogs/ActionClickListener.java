/*
 * Routes clicks from many unrelated screens through one listener. The constructor stores a target
 * object, an integer kind and a payload, and onClick switches on kind to cast target and payload
 * to the types that branch expects. Each creator must pair a kind with matching target and payload
 * types, or the cast throws ClassCastException at click time. Branches cover license-code
 * activation, metadata scraping, cache deletion, preview-resolution toggles, folder and tag
 * editing, cover cropping and vertical tab selection, and any kind other than 0 to 16 falls
 * through to tab selection. The fields are final, so an instance performs the same action on every
 * click.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.BackgroundTask;
import app.comicinfo.MetadataEntry;
import app.database.LibraryDatabase;
import app.ui2.SnackbarClickListener;
import app.ui2.TipSnackbar;
import app.folder.PickerListAdapter;
import com.bumptech.glide.manager.RequestManagerRetriever;
import app.library4.ComicRecord;
import app.ui4.ContentPickResultHandler;
import app.ui4.WorkerThread;
import app.metadata.MalMetadataScraper;
import app.metadata.PageSource;
import app.offline.OfflineFile;
import app.prefs.ProgressHolder;
import app.library.AppStateHolder;
import app.reader.ui2.ListUpdateTask;
import app.thumbnail.ThumbnailConfigBuilder;
import app.reader.ui.ReaderTask;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.widget.ActivityFolderPickListener;
import br.com.telbetix.leitor_manga.views.widget.AdvancedActionButton;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.FolderPickListener;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;
import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;
import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Listener whose whole behaviour is fixed at construction by the kind; one class serves the
 * dialogs, adapters and widgets listed in the switch.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick: 0 to 16 have their own branches, and every other value
     * reaches the default tab-selection branch.
     */
    public final int kind;
    /**
     * Object whose state the branch reads and changes, cast per kind, for example an
     * ActivationDialog for kind 0 or a CoverSelectorFragment for kinds 8 to 10.
     */
    public final Object target;
    /**
     * Extra argument for the branch, such as an input field, a button, a selected record or raw
     * image bytes; it is cast per kind just like the target.
     */
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch(kind) {
            case 0: {
                // Kind 0: reads a Base64 activation code from the dialog's input field, checks its
                // format, dates and signature, and reports the outcome in a snackbar.
                ActivationDialog owner = (ActivationDialog) this.target;
                TextInputLayout codeInput = (TextInputLayout) this.payload;
                if(codeInput.getEditText() != null) {
                    String base64 = codeInput.getEditText().getText().toString();
                    // An empty field gets an inline error on the input instead of a snackbar; a
                    // non-empty one first clears any earlier inline error.
                    if(!TextUtils.isEmpty(base64)) {
                        codeInput.setError(null);
                        codeInput.setErrorEnabled(false);

                        // Bad Base64, a non-numeric time field or any other exception below lands
                        // in the catch and shows the generic incorrect-code message.
                        try {
                            byte[] base64Bytes = Base64.decode(base64, Base64.NO_WRAP);
                            String codeDecoded = new String(base64Bytes);
                            // The decoded text must split on '|' into exactly three fields,
                            // creation time, expiry time and a Base64 signature; any other count
                            // is rejected as an incorrect code.
                            ArrayList<String> splitCode = Utils.splitToList(codeDecoded, '|');
                            if(splitCode.size() == 3) {
                                String createdAtS = splitCode.get(0);
                                String expireAtS = splitCode.get(1);
                                String signature64 = splitCode.get(2);
                                byte[] signatureBytes = Base64.decode(signature64, Base64.NO_WRAP);
                                long createdAt = Long.parseLong(createdAtS);
                                long expireAt = Long.parseLong(expireAtS);
                                // Both stored times are compared in seconds, so the millisecond
                                // clock is divided by 1000 before comparing.
                                long timestamp = System.currentTimeMillis() / 1000L;

                                // A creation time later than now points at a wrong device clock;
                                // it is checked before the signature so the user sees the date
                                // error rather than an invalid-code one.
                                if(createdAt > timestamp) {
                                    TipSnackbar.makeConfirmation(owner.dialogContent, R.string.license_error_date_incorrect).show();
                                }
                                else if(LicensingSystem.validateLicense(createdAtS, expireAtS, signatureBytes)) {
                                    // With a valid signature the expiry still decides: a genuine
                                    // but expired code reports expiry and is not stored.
                                    if(expireAt < timestamp) {
                                        TipSnackbar.makeConfirmation(owner.dialogContent, R.string.license_error_expired).show();
                                    }
                                    else {
                                        // The raw Base64 code, not its decoded text, is stored
                                        // under license_key in a private preferences file.
                                        SharedPreferences manager = owner.rootView.getContext().getSharedPreferences("license_manager", Context.MODE_PRIVATE);
                                        if(manager != null) {
                                            SharedPreferences.Editor edit = manager.edit();
                                            edit.putString("license_key", base64);
                                            edit.apply();
                                            edit.commit();
                                            // Marks the owning dialog as needing a restart.
                                            owner.restartNeeded = true;
                                            // Turns the activate button into a disabled green
                                            // button with a done icon, so the same dialog cannot
                                            // submit another code.
                                            MaterialButton btn = owner.rootView.findViewById(R.id.btn_activate);
                                            btn.setEnabled(false);
                                            btn.setText(R.string.license_activation_activated);
                                            btn.setBackgroundTintList(ColorStateList.valueOf(owner.getResources().getColor(R.color.green_accept)));
                                            btn.setIconResource(R.drawable.ic_done);
                                            btn.setTextColor(owner.getResources().getColor(android.R.color.white));
                                            btn.setIconTint(ColorStateList.valueOf(owner.getResources().getColor(android.R.color.white)));
                                            // Lets the user dismiss the dialog once activation has
                                            // succeeded.
                                            owner.setCancelable(true);
                                            ViewGroup group = owner.dialogContent;
                                            // expireAt holds seconds, so it is scaled by 1000 to
                                            // the milliseconds DateFormat.format expects, and
                                            // shown in the locale's short date and time style.
                                            String successText = String.format(Locale.getDefault(), 
                                                owner.rootView.getContext().getResources().getString(R.string.license_activation_sucess), 
                                                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(expireAt * 1000L));
                                            // The success snackbar is built by hand so its message
                                            // can be a formatted string; its action button gets a
                                            // SnackbarClickListener of kind 2.
                                            View snackbarView = LayoutInflater.from(group.getContext()).inflate(R.layout.simple_snackbar_confirmation, null, false);
                                            TipSnackbar snackbar = new TipSnackbar(group, snackbarView, TipSnackbar.DEFAULT_CALLBACK);
                                            snackbarView.findViewById(R.id.snackbar_action).setOnClickListener(new SnackbarClickListener(snackbar, 2));
                                            snackbar.setIconRes(R.drawable.ic_done);
                                            snackbar.setMessage(successText);
                                            snackbar.show();
                                        }
                                    }
                                }
                                else {
                                    // Signature check failed: an expired code still reports
                                    // expiry, and any other failure reports an incorrect code.
                                    if(expireAt < timestamp) {
                                        TipSnackbar.makeConfirmation(owner.dialogContent, R.string.license_error_expired).show();
                                    }
                                    else {
                                        TipSnackbar.makeConfirmation(owner.dialogContent, R.string.license_error_code_incorrect).show();
                                    }
                                }
                            }
                            else {
                                TipSnackbar.makeConfirmation(owner.dialogContent, R.string.license_error_code_incorrect).show();
                            }
                        }
                        catch (Exception e) {
                            TipSnackbar.makeConfirmation(owner.dialogContent, R.string.license_error_code_incorrect).show();
                        }
                    }
                    else {
                        codeInput.setError(owner.getString(R.string.cloud_login_field_not_empty));
                    }
                }
                break;
            }
            case 1: {
                // Kind 1: disables the generate button with a loading label, parses the filter
                // text as a page source and hands it to a scraper.
                ScrapingEditorFragment owner = (ScrapingEditorFragment) this.target;
                MaterialButton genButton = (MaterialButton) this.payload;
                genButton.setEnabled(false);
                genButton.setText(R.string.edit_scrap_generate_loading);
                try {
                    PageSource source = owner.hostHolder.parse(owner.filterText.getText().toString());
                    // The fragment and button reach the scraper through ProgressHolder; only an
                    // exception thrown here re-enables the button and restores its label.
                    ProgressHolder loader = new ProgressHolder(17, owner, genButton, false);
                    new MalMetadataScraper(source, source.url, loader);
                }
                catch (Exception e) {
                    genButton.setEnabled(true);
                    genButton.setText(R.string.edit_scrap_generate);
                    // A null message skips the dialog, which also keeps the string switch below
                    // from throwing on null; the stack trace is printed either way.
                    if(e.getMessage() != null) {
                        FragmentActivity activity = owner.getActivity();
                        String title = owner.getString(R.string.error);
                        String eMsg = e.getMessage();
                        // Two known messages are swapped for localized texts; any other message is
                        // shown to the user as it stands.
                        switch(eMsg) {
                            case "NULL_URL":
                                eMsg = owner.getString(R.string.error_invalid_url);
                                break;
                            case "INCOMPATIBLE_URL":
                                eMsg = owner.getString(R.string.error_incompatible_url);
                                break;
                        }
                        app.dialogs.MessageDialog.show(
                            activity, R.drawable.ic_error_outline, title, eMsg
                        );
                    }
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                // Kind 2: shows the payload's loading dialog as a child of the save dialog under a
                // fixed tag.
                ComicSaveDialog owner = (ComicSaveDialog) this.target;
                LoadingDialogFragment inputDialog = (LoadingDialogFragment) this.payload;
                inputDialog.show(owner.getChildFragmentManager(), "generate_cbz_fragment");
                break;
            }
            case 3: {
                // Kind 3: flips the high-resolution flag, mirrors it on the toggle button and
                // persists it, then reconfigures the page preview adapter.
                ComicSaveDialog owner = (ComicSaveDialog) this.target;
                CircleButton attachBtn = (CircleButton) this.payload;
                attachBtn.setChecked(owner.highResolution = !owner.highResolution);
                KuroReaderApp.getInstance().prefs.saveBoolean("pages_preview_high_resolution", owner.highResolution);
                if(owner.comicFragment != null) {
                    if(owner.comicFragment.adapter != null) {
                        try {
                            // Reads the flag back from preferences; the default true only applies
                            // when the key is absent.
                            owner.comicFragment.adapter.highResolution = KuroReaderApp.getInstance().prefs.getBooleanPreference("pages_preview_high_resolution", true);
                            // Thumbnails are 80 dp wide and 1.5 times as tall, so at a density of
                            // 3 they come out 240 by 360 pixels.
                            owner.comicFragment.adapter.thumbSize = Utils.dpToPixelsFor(owner.comicFragment.adapter.context, 80);
                            // An existing pool is reconfigured in place; otherwise a new one is
                            // built with at most 16 requests and RGB_565, which stores two bytes
                            // per pixel.
                            if(owner.comicFragment.adapter.bitmapPool != null) {
                                owner.comicFragment.adapter.bitmapPool.config.useCache = owner.comicFragment.adapter.highResolution;
                                owner.comicFragment.adapter.bitmapPool.config.width = owner.comicFragment.adapter.thumbSize;
                                owner.comicFragment.adapter.bitmapPool.config.height = (int) (owner.comicFragment.adapter.thumbSize * 1.5);
                            }
                            else {
                                ThumbnailConfigBuilder thumbBuilder = ThumbnailConfigBuilder.withSource(owner.comicFragment.adapter.pageSource);
                                thumbBuilder.useCache = owner.comicFragment.adapter.highResolution;
                                thumbBuilder.maxRequests = 16;
                                thumbBuilder.width = owner.comicFragment.adapter.thumbSize;
                                thumbBuilder.height = (int) (owner.comicFragment.adapter.thumbSize * 1.5);
                                thumbBuilder.config = Bitmap.Config.RGB_565;
                                owner.comicFragment.adapter.bitmapPool = thumbBuilder.build();
                            }
                            // Rebinds every item so visible thumbnails pick up the new size and
                            // cache setting; any failure in this block is swallowed.
                            owner.comicFragment.adapter.notifyItemRangeChanged(0, owner.comicFragment.adapter.getItemCount());
                        }
                        catch (Exception ignored) {}
                    }
                }
                break;
            }
            case 4: {
                // Kind 4: deletes the selected cache files for the cache dialog reached through
                // the task's worker thread, clears the offline-file table and switches the dialog
                // to its done state.
                ListUpdateTask owner = (ListUpdateTask) this.target;
                HashSet<String> selectedPaths = (HashSet<String>) this.payload;
                DeleteCacheDialog cacheOwner = (DeleteCacheDialog) 
                    ((WorkerThread) owner.target).target;
                // The dialog cannot be dismissed while deletion runs; it becomes cancelable again
                // at the end of this branch.
                cacheOwner.setCancelable(false);
                cacheOwner.rootView.findViewById(R.id.running_action_layout).setVisibility(View.VISIBLE);
                cacheOwner.rootView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
                // The progress maximum is the number of paths, and each iteration posts the
                // running count to the UI thread, so three paths post 1, 2 and 3.
                cacheOwner.progressBar.setMax(selectedPaths.size());
                int pathCount = 0;
                for(String path : selectedPaths) {
                    try {
                        File fileToDelete = new File(path);
                        // The boolean result of delete is ignored, so a missing or undeletable
                        // file still advances the progress.
                        fileToDelete.delete();
                    }
                    catch (Exception ignored) {}
                    pathCount++;
                    try {
                        cacheOwner.requireActivity().runOnUiThread(
                            new app.runnables.IntRunnable(pathCount, 12, cacheOwner)
                        );
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every offline-file row is removed by its row id, whichever paths were selected.
                ArrayList<OfflineFile> offlineFiles = KuroReaderApp.getInstance().database.getAllOfflineFiles();
                for(OfflineFile off : offlineFiles) {
                    LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                    String where = "_id=" + off.rowId;
                    ((SQLiteDatabase) libraryDb.recentsWriteDb).delete("offline_files", where, null);
                }
                // Replaces the confirm and cancel buttons with a done button, hides the progress
                // layout and size summary, and marks the task text as completed.
                cacheOwner.confirmButton.setVisibility(View.GONE);
                cacheOwner.rootView.findViewById(R.id.btn_cancel_dialog).setVisibility(View.GONE);
                cacheOwner.rootView.findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
                cacheOwner.rootView.findViewById(R.id.total_cache_size).setVisibility(View.GONE);
                cacheOwner.rootView.findViewById(R.id.running_action_layout).setVisibility(View.GONE);
                cacheOwner.rootView.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
                ((TextView) cacheOwner.rootView.findViewById(R.id.temporary_delete_text)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_circle_checked, 0, 0, 0);
                ((TextView) cacheOwner.rootView.findViewById(R.id.action_title)).setText(R.string.cache_clear_done);
                cacheOwner.setCancelable(true);
                break;
            }
            case 5: {
                // Kind 5: passes the chosen language's code and key to the listener and closes the
                // host dialog; without a listener the click does nothing.
                LanguageListAdapter owner = (LanguageListAdapter) this.target;
                MetadataEntry item = (MetadataEntry) this.payload;
                if(owner.listener != null) {
                    owner.listener.onLanguageSelected(item.code, item.key);
                    owner.host.dismiss();
                }
                break;
            }
            case 6: {
                // Kind 6: toggles a record's enabled flag and writes it back to the stored record
                // list.
                ImageView toggleIcon = (ImageView) this.target;
                ComicRecord item = (ComicRecord) this.payload;
                // The icon is picked from the old value, so it ends up matching the new state: a
                // record switching to disabled shows the visibility-off icon.
                toggleIcon.setImageResource(item.enabled ? R.drawable.ic_visibility_off : R.drawable.ic_visibility);
                item.enabled = !item.enabled;
                AppStateHolder itemsHolder = new AppStateHolder(20);
                ArrayList<ComicRecord> folders = (ArrayList<ComicRecord>) itemsHolder.data;
                // indexOf relies on ComicRecord equality; a record not found in the stored list is
                // neither replaced nor saved.
                int idx = folders.indexOf(item);
                if(idx != -1) {
                    folders.set(idx, item);
                    itemsHolder.save();
                }
                break;
            }
            case 7: {
                // Kind 7: removes a folder from the adapter and from the stored list, then shows
                // the no-folder tip once the adapter is empty.
                PickerListAdapter owner = (PickerListAdapter) this.target;
                ComicRecord folder = (ComicRecord) this.payload;
                owner.remove(folder);
                owner.notifyDataSetChanged();
                AppStateHolder itemsHolder = new AppStateHolder(20);
                ((ArrayList) itemsHolder.data).remove(folder);
                // The stored list is saved even if the folder was not in it.
                itemsHolder.save();
                if(owner.getCount() == 0) {
                    ((ManageLibraryFoldersFragment) owner.host).rootView.findViewById(R.id.nofolder_tip).setVisibility(View.VISIBLE);
                }
                break;
            }
            case 8: {
                // Kind 8: cancels cropping by clearing the error and loading panels and disabling
                // the confirm button.
                CoverSelectorFragment owner = (CoverSelectorFragment) this.target;
                MaterialButton confirmRef = (MaterialButton) this.payload;
                owner.errorView.setVisibility(View.GONE);
                owner.setLoading(false);
                confirmRef.setEnabled(false);
                // The crop view is visible at this point, so revealView collapses it toward the
                // clicked button.
                CoverSelectorFragment.revealView(owner.imageCropView, view);
                break;
            }
            case 9: {
                // Kind 9: shows the loading panel and starts a ReaderTask with the image bytes
                // that were shown in the cropper.
                CoverSelectorFragment owner = (CoverSelectorFragment) this.target;
                byte[] imgData = (byte[]) this.payload;
                owner.setLoading(true);
                new ReaderTask(owner, 7, imgData).start();
                break;
            }
            case 10: {
                // Kind 10: like kind 3 but for the cover preview loader, which switches between a
                // thumbnail request queue and a Glide request manager.
                CoverSelectorFragment owner = (CoverSelectorFragment) this.target;
                CircleButton attachBtn = (CircleButton) this.payload;
                attachBtn.setChecked(owner.highResolution = !owner.highResolution);
                KuroReaderApp.getInstance().prefs.saveBoolean("pages_preview_high_resolution", owner.highResolution);
                if(owner.previewLoader != null) {
                    try {
                        owner.previewLoader.useThumbnailRequests = KuroReaderApp.getInstance().prefs.getBooleanPreference("pages_preview_high_resolution", true);
                        // When enabled, a new 16-request RGB_565 queue replaces the old one and
                        // the Glide manager is destroyed; when disabled, a fresh manager is
                        // fetched for the context and the queue is destroyed.
                        if(owner.previewLoader.useThumbnailRequests) {
                            ThumbnailConfigBuilder thumbBuilder = ThumbnailConfigBuilder.withSource(owner.previewLoader.pages);
                            thumbBuilder.maxRequests = 16;
                            thumbBuilder.width = owner.previewLoader.thumbSize;
                            thumbBuilder.height = (int) (owner.previewLoader.thumbSize * 1.5);
                            thumbBuilder.config = Bitmap.Config.RGB_565;
                            owner.previewLoader.thumbnailQueue = thumbBuilder.build();
                            owner.previewLoader.glideManager.onDestroy();
                        }
                        else {
                            owner.previewLoader.glideManager = RequestManagerRetriever.get().get(owner.previewLoader.context);
                            owner.previewLoader.thumbnailQueue.destroy();
                        }
                        owner.previewLoader.notifyDataSetChanged();
                    }
                    catch (Exception ignored) {}
                }
                break;
            }
            case 11: {
                // Kinds 11 and 12 run the error panel's confirm action when one is given, then
                // hide the error view; they differ only in the owner type that holds the fragment.
                DialogTextUpdater owner = (DialogTextUpdater) this.target;
                View.OnClickListener confirm = (View.OnClickListener) this.payload;
                if(confirm != null) {
                    confirm.onClick(view);
                }
                owner.owner.errorView.setVisibility(View.GONE);
                break;
            }
            case 12: {
                ButtonBinder owner = (ButtonBinder) this.target;
                View.OnClickListener confirm = (View.OnClickListener) this.payload;
                if(confirm != null) {
                    confirm.onClick(view);
                }
                owner.Owner.errorView.setVisibility(View.GONE);
                break;
            }
            case 13: {
                // Kind 13: posts a ListUpdateTask to the button's queue, so it runs on the UI
                // thread after this click returns.
                BackgroundTask bgTask = (BackgroundTask) this.target;
                MaterialButton confirmRef = (MaterialButton) this.payload;
                confirmRef.post(new ListUpdateTask(bgTask, 12, confirmRef));
                break;
            }
            case 14: {
                // Kind 14: opens the folder selector from a context that must resolve to an
                // activity; a failure is logged with a hint instead of crashing.
                FolderSelectorView owner = (FolderSelectorView) this.target;
                Context ctx = (Context) this.payload;
                try {
                    FolderSelectorView.FolderSelectorDialog dialog = new FolderSelectorView.FolderSelectorDialog();
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                    dialog.helper = new FolderPickListener(owner);
                    dialog.show(FolderSelectorView.findActivity(ctx).getSupportFragmentManager(), null);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.e("FolderSelectorView", "Try using 'forceInstance(FragmentActivity)' to prevent this error");
                }
                break;
            }
            case 15: {
                // Kind 15: the same dialog opened from an explicit activity, without a catch, so
                // failures propagate to the caller.
                FolderSelectorView owner = (FolderSelectorView) this.target;
                FragmentActivity ctx = (FragmentActivity) this.payload;
                FolderSelectorView.FolderSelectorDialog dialog = new FolderSelectorView.FolderSelectorDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                dialog.helper = new ActivityFolderPickListener(owner);
                dialog.show(ctx.getSupportFragmentManager(), null);
                break;
            }
            case 16: {
                // Kind 16: removes the tapped tag chip, but only while the layout is enabled.
                TagChipInputLayout owner = (TagChipInputLayout) this.target;
                Chip chip = (Chip) this.payload;
                if(owner.enabledState) {
                    owner.chipGroup.removeView(chip);
                    // With the input unfocused and no chips left, the input text is emptied.
                    if(!owner.inputEditText.isFocused() && owner.chipGroup.getChildCount() == 0) {
                        owner.inputEditText.setText("");
                    }
                    if(owner.tagChangeListener != null) {
                        // Listeners receive the remaining tags after the removal.
                        owner.tagChangeListener.onTagsChanged(owner.getText());
                    }
                    owner.animateInputMargin();
                }
                break;
            }
            default: {
                // Any other kind: checks the clicked button and unchecks every other
                // AdvancedActionButton child; selectedIndex is the child index, which also counts
                // children that are not buttons.
                VerticalTabLayout owner = (VerticalTabLayout) this.target;
                AdvancedActionButton selectedView = (AdvancedActionButton) this.payload;
                for(int i = 0; i < owner.getChildCount(); i++) {
                    View v = owner.getChildAt(i);
                    if(v instanceof AdvancedActionButton) {
                        if(v == selectedView) {
                            owner.selectedIndex = i;
                            selectedView.getId();
                            // The pager follows the tab only when syncing is on and a pager is
                            // attached.
                            if(owner.syncWithPager) {
                                if(owner.viewPager != null) {
                                    owner.viewPager.setCurrentItem(i);
                                }
                            }
                            // With a tab listener set, the slide view in the listener's activity
                            // is closed after selection.
                            if(owner.tabListener != null) {
                                ((ContentSlideView) ((ContentPickResultHandler) owner.tabListener).activity.findViewById(R.id.slide_view)).close();
                            }
                        }
                        ((AdvancedActionButton) v).setChecked(v == selectedView);
                    }
                }
                break;
            }
        }
    }
}
