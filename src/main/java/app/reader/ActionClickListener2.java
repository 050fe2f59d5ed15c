/*
 * Routes taps from many screens through one View.OnClickListener: each instance holds an integer
 * action, a target object and a payload, and onClick switches on the action, casts target and
 * payload to the types that branch expects and runs its handler. The branches cover installing a
 * downloaded package, applying scraped metadata in the comic editor, retrying reader page loads,
 * choosing storage folders, resetting control-bar settings, toggling favorites, opening comics in
 * the viewer with a cover transition, and clipboard copy and paste. The three fields are final, so
 * a listener's behaviour is fixed when it is built. Whoever creates one must pair each action with
 * the matching target and payload types, or the casts throw ClassCastException on the first click.
 */
package app.reader;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import app.dialogs.MessageDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.callbacks.ActionCallback;
import app.background.ActionHandler;
import app.reader.ResultCallback;
import app.prefs.ProgressHolder;
import app.ui2.BaseActivity;
import app.cover.ViewTaskRunnable;
import app.comic.editor.ApplyMetadataDialog;
import app.comic.editor.DeferredActionTask;
import app.comic.editor.EditMetadataFragment;
import app.comicinfo2.ComicInfo;
import app.pridatro.Issue;
import app.pridatro.ItemAdapter;
import app.pridatro.ScrapeApplyCallback;
import app.pridatro.SearchFragment;
import app.pridatro.Volume;
import app.adapter.BookmarkAdapter;
import app.adapter.ComicListAdapter;
import app.adapter.ComicPopupMenu2;
import app.adapter.TableOfContentsAdapter;
import app.accessibility.HostDelegate;
import app.dialogs.ActivationDialog;
import app.dialogs.BookmarksDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.TableOfContentsDialog;
import app.folder.FileHeader;
import app.files.StorageHelper;
import app.imagesave.SaveImagePlugin;
import app.imagesave.SaveThread;
import app.library2.LibraryMode;
import app.library3.ChapterKey;
import app.library3.FileNameParser;
import app.library3.ReadingProgress;
import app.metadata.MalMetadataScraper;
import app.metadata.PageSource;
import app.metadata.toc.ReaderController;
import app.reader.ui.ReaderFragment;
import app.reader.ui.ViewerPageAdapter;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.ComicPopupMenu;
import app.reader.ui2.CoverTransitionTask;
import app.reader.ui2.HistoryFragment;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.PreferenceMapHandler;
import app.reader.ui2.TransitionScrollCallback;
import androidx.recyclerview.widget.RecyclerView;
import app.notification.SharedElementAdapter;
import androidx.core.app.ActivityOptionsCompat;
import app.ui.ScrapingEditorFragment;
import app.ui.holder.ComicItemViewHolder;
import app.ui.holder.ReaderPageViewHolder;
import app.ui4.ComicHolder;
import app.ui4.DriveSyncDeleteFragment;
/* Left out: kind 3 below is a library role
import app.snackbar.ActionSnackbarBuilder;
*/
import smb.login.SmbLoginFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Shared click listener; {@code action} selects the handler, and the meaning of
 * {@code target} and {@code payload} depends on it.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value without its own case, including negatives and
     * values above 28, falls to the clipboard-paste default branch.
     */
    public final int action;
    /**
     * The object the branch acts on, usually a dialog, fragment, activity or adapter; each branch
     * casts it to one concrete type without checking first.
     */
    public final Object target;
    /**
     * Extra data for the branch, such as a file, a view, a button, a list item or a path string;
     * its type is fixed by the action.
     */
    public final Object payload;

    /**
     * Parameters come in the order target, action, payload, which differs from the field order, so
     * callers must pass the action second.
     */
    public ActionClickListener2(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Runs the handler for this listener's action. Each branch ends in return or throws, so no
     * case falls through into the next; the clicked view is used only by branches that need its
     * context, its child views or a transition source.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            // Installs a downloaded package file. Nothing happens when the file no longer exists.
            case 0:
                UpdateDialog updateDialog = (UpdateDialog) target;
                File file = (File) payload;
                Objects.requireNonNull(updateDialog);
                if (file.exists()) {
                    Uri fromFile = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fromFile = FileProvider.getUriForFile(updateDialog.requireContext(), updateDialog.requireContext().getPackageName() + ".provider", file);
                    }
                    Intent intent2 = new Intent("android.intent.action.VIEW", fromFile);
                    intent2.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    // setDataAndType replaces the data set in the constructor and adds the
                    // package-archive MIME type the installer matches on.
                    intent2.setDataAndType(fromFile, "application/vnd.android.package-archive");
                    // NEW_TASK with CLEAR_TASK starts the installer in a fresh task; the read
                    // grant lets it open the content URI.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    updateDialog.requireActivity().startActivity(intent2);
                    return;
                }
                return;
            // Returns the update dialog from its downloading state to the download buttons and
            // lets the user cancel it again.
            case 1:
                UpdateDialog updateDialog2 = (UpdateDialog) target;
                View view2 = (View) payload;
                updateDialog2.setCancelable(true);
                view2.findViewById(R.id.downloading_layout).setVisibility(View.GONE);
                view2.findViewById(R.id.download_buttons).setVisibility(View.VISIBLE);
                return;
            // Applies metadata held by the apply dialog to the editor's comic metadata.
            case 2:
                ApplyMetadataDialog applyMetadataDialog = (ApplyMetadataDialog) target;
                Spinner spinner = (Spinner) payload;
                // The finally block dismisses the dialog on every path, including when the host is
                // not the editor or a merge throws.
                try {
                    FragmentActivity hostActivity = applyMetadataDialog.getActivity();
                    if (hostActivity instanceof ComicEditorNewActivity) {
                        // Spinner position 0 calls mergeFrom; any other position calls
                        // fillBlanksFrom.
                        if (spinner.getSelectedItemPosition() == 0) {
                            ((ComicEditorNewActivity) hostActivity).comicMetadata.mergeFrom(applyMetadataDialog.metadata);
                        } else {
                            ((ComicEditorNewActivity) hostActivity).comicMetadata.fillBlanksFrom(applyMetadataDialog.metadata);
                        }
                        // The basic fragment may not exist yet; when present it is refreshed so
                        // its sub-fragments show the updated metadata.
                        EditMetadataFragment editMetadataFragment = ((ComicEditorNewActivity) hostActivity).basicFragment;
                        if (editMetadataFragment != null) {
                            editMetadataFragment.refreshSubFragments();
                            return;
                        }
                        return;
                    }
                    return;
                } finally {
                    applyMetadataDialog.dismiss();
                }
            /* Left out: kind 3: the material snackbar action wrapper (calls the app listener, then dispatchDismiss(DISMISS_EVENT_ACTION)); nothing in the app builds it and Snackbar.setAction does this itself
            case 3:
                ActionSnackbarBuilder actionSnackbarBuilder = (ActionSnackbarBuilder) target;
                ((ActionClickListener2) payload).onClick(view);
                actionSnackbarBuilder.dispatchDismiss(1);
                return;
            */
            case 4:
                // Starts metadata generation from the URL typed in the scraping editor.
                ScrapingEditorFragment scrapingEditorFragment = (ScrapingEditorFragment) target;
                final MaterialButton btn = (MaterialButton) payload;
                // The button is disabled and shows the loading text while work runs; the catch
                // block restores both.
                btn.setEnabled(false);
                btn.setText(R.string.edit_scrap_generate_loading);
                try {
                    // hosts.parse turns the typed URL into a page source and throws when the URL
                    // cannot be used; the message of that exception picks the error text below.
                    final PageSource remote = scrapingEditorFragment.hosts.parse(scrapingEditorFragment.urlInput.getText().toString());
                    // ProgressHolder is given the button, the code 4 and the fragment, and is
                    // handed to the scraper as its result callback.
                    ProgressHolder resultCallback = new ProgressHolder(btn, 4, scrapingEditorFragment);

                    final MalMetadataScraper task = new MalMetadataScraper(remote, remote.url, resultCallback);
                } catch (Exception e) {
                    btn.setEnabled(true);
                    btn.setText(R.string.edit_scrap_generate);
                    // An exception without a message shows no dialog, only the stack trace.
                    if (e.getMessage() != null) {
                        FragmentActivity errorActivity = scrapingEditorFragment.getActivity();
                        int icon = R.drawable.ic_error_outline;
                        String title = scrapingEditorFragment.getString(R.string.error);
                        String message = e.getMessage();
                        Objects.requireNonNull(message);
                        String text;
                        // Two known messages map to localized strings; any other message is shown
                        // as it is, so a message "INCOMPATIBLE_URL" shows error_incompatible_url
                        // while "timeout" shows "timeout".
                        switch (message) {
                            case "INCOMPATIBLE_URL":
                                text = scrapingEditorFragment.getString(R.string.error_incompatible_url);
                                break;
                            case "NULL_URL":
                                text = scrapingEditorFragment.getString(R.string.error_invalid_url);
                                break;
                            default:
                                text = message;
                                break;
                        }
                        MessageDialog.show(errorActivity, icon, title, text);
                    }
                    e.printStackTrace();
                    return;
                }
                return;
            case 5:
                // Retries a page that failed to load: shows the spinner, hides the reload button
                // and queues the page's load state on the reader's decode thread.
                final ReaderPageViewHolder holder = (ReaderPageViewHolder) payload;
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.reloadButton.setVisibility(View.GONE);
                // The adapter's host must be a ReaderFragment here; the similar action 25 expects
                // a NewReaderFragment and its thumbnail thread instead.
                holder.loadState.enqueue(((ReaderFragment) ((ViewerPageAdapter) target).host).decodeThread);
                return;
            case 6:
                // Applies a chosen search result to the editor's metadata, the same way as action
                // 2 but reading the mode spinner from the search fragment's apply view.
                SearchFragment searchFragment = (SearchFragment) target;
                ComicInfo comicInfo = (ComicInfo) payload;
                try {
                    FragmentActivity editorActivity = searchFragment.getActivity();
                    if (editorActivity instanceof ComicEditorNewActivity) {
                        if (((Spinner) searchFragment.applyView.findViewById(R.id.apply_mode)).getSelectedItemPosition() == 0) {
                            ((ComicEditorNewActivity) editorActivity).comicMetadata.mergeFrom(comicInfo);
                        } else {
                            ((ComicEditorNewActivity) editorActivity).comicMetadata.fillBlanksFrom(comicInfo);
                        }
                        EditMetadataFragment editMetadataFragment2 = ((ComicEditorNewActivity) editorActivity).basicFragment;
                        if (editMetadataFragment2 != null) {
                            editMetadataFragment2.refreshSubFragments();
                            return;
                        }
                        return;
                    }
                    return;
                } finally {
                    searchFragment.dismiss();
                }
            case 7:
                // Loads details for a tapped issue card. The adapter's tag must be an
                // ActionHandler whose owner is the search fragment and whose target is the volume;
                // a null tag or an empty detail URL ignores the tap.
                ItemAdapter cards = (ItemAdapter) target;
                Issue issue = (Issue) payload;
                ActionHandler handler = (ActionHandler) cards.tag;
                if (handler != null) {
                    SearchFragment searchFragment2 = (SearchFragment) handler.owner;
                    Volume volume3 = (Volume) handler.target;
                    String detailUrl = issue.apiDetailUrl;
                    if (!TextUtils.isEmpty(detailUrl)) {
                        // Loading is switched on before the request starts, and the catch block
                        // turns it back off with the searching text so the fragment is not left
                        // stuck in loading.
                        searchFragment2.setLoading(R.string.metadata_scrapper_loading_details, true, false);
                        try {
                            // The request URL is the issue's detail URL with the fragment's API
                            // key and JSON format appended as query parameters; the last argument
                            // is 1, where the volume branch below passes 0.
                            new ScrapeApplyCallback(searchFragment2, detailUrl + "?api_key=" + searchFragment2.apiKey + "&format=json", volume3, 1).start2();
                            return;
                        } catch (Exception exc2) {
                            int errorIcon = R.drawable.ic_error_outline;
                            MessageDialog.show(errorIcon, R.string.cloud_error_connect_host, searchFragment2.getContext(), exc2.getMessage());
                            searchFragment2.setLoading(R.string.metadata_scrapper_searching, false, false);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 8:
                // Loads the issues of a tapped volume card. The tag must be a TaggedCallback whose
                // target is the search fragment; taps are ignored while the fragment is already
                // loading or when the volume has no detail URL.
                ItemAdapter cards2 = (ItemAdapter) target;
                Volume volume2 = (Volume) payload;
                TaggedCallback taggedCallback = (TaggedCallback) cards2.tag;
                if (taggedCallback != null) {
                    SearchFragment searchFragment3 = (SearchFragment) taggedCallback.target;
                    if (!searchFragment3.loading) {
                        // Focus is cleared and the soft keyboard hidden so the loading state is
                        // not covered; "input_method" is the input method service name.
                        searchFragment3.searchInput.clearFocus();
                        InputMethodManager systemService2 = (InputMethodManager) searchFragment3.requireContext().getSystemService("input_method");
                        if (systemService2 != null) {
                            View view3 = searchFragment3.searchInput;
                            if (view3 != null) {
                                systemService2.hideSoftInputFromWindow(view3.getWindowToken(), 0);
                            }
                        }
                        String str5 = volume2.apiDetailUrl;
                        if (!TextUtils.isEmpty(str5)) {
                            searchFragment3.setLoading(R.string.metadata_scrapper_loading_details, true, false);
                            try {
                                // The base URL comes from the shared preference "vine_api_url";
                                // the request asks for issues filtered by the volume id, for
                                // example a volume with id 42 adds filter=volume:42.
                                new ScrapeApplyCallback(searchFragment3, ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("vine_api_url", "") + "/issues/?api_key=" + searchFragment3.apiKey + "&format=json&&filter=volume:" + volume2.id, volume2, 0).start2();
                                return;
                            } catch (Exception exc) {
                                int errorIcon = R.drawable.ic_error_outline;
                                MessageDialog.show(errorIcon, R.string.cloud_error_connect_host, searchFragment3.getContext(), exc.getMessage());
                                searchFragment3.setLoading(R.string.metadata_scrapper_searching, false, false);
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                // Fills the SMB login form from a server found by the network scan. The tag must
                // be an ActionCallback whose target is the login fragment.
                ItemAdapter cards3 = (ItemAdapter) target;
                Pair pair = (Pair) payload;
                ActionCallback callback = (ActionCallback) cards3.tag;
                if (callback != null) {
                    SmbLoginFragment smbLoginFragment = (SmbLoginFragment) callback.target;
                    Object secondValue = pair.second;
                    // The pair's second string wins when it is non-empty; otherwise the first is
                    // used if non-empty. With both empty the fields keep their text, but the form
                    // still switches to manual setup below.
                    if (secondValue == null || ((String) secondValue).isEmpty()) {
                        Object firstValue = pair.first;
                        if (firstValue != null && !((String) firstValue).isEmpty()) {
                            smbLoginFragment.connectionName.getEditText().setText((CharSequence) pair.first);
                            smbLoginFragment.hostLayout.getEditText().setText((CharSequence) pair.first);
                        }
                    } else {
                        smbLoginFragment.connectionName.getEditText().setText((CharSequence) pair.second);
                        smbLoginFragment.hostLayout.getEditText().setText((CharSequence) pair.second);
                    }
                    // Marks the scan as cancelled and swaps the scan layout and the tip card for
                    // the manual setup view.
                    smbLoginFragment.scanCancelled = true;
                    smbLoginFragment.noIpTipCard.setVisibility(View.GONE);
                    smbLoginFragment.autoScanLayout.setVisibility(View.GONE);
                    smbLoginFragment.manualSetupView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 10:
                // Opens the drive-sync delete bottom sheet for the library fragment, then closes
                // the activity's slide view.
                FlexMainActivity flexMainActivity = (FlexMainActivity) target;
                LibraryFlexFragment libraryFragment = (LibraryFlexFragment) payload;
                DriveSyncDeleteFragment bottomSheetFragment = new DriveSyncDeleteFragment();
                bottomSheetFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                // The sheet's view model wraps the library fragment, giving the sheet access to
                // it.
                bottomSheetFragment.viewModel = new ComicHolder(libraryFragment);
                bottomSheetFragment.show(flexMainActivity.getSupportFragmentManager(), null);
                flexMainActivity.slideView.close();
                return;
            case 11:
                // Starts a folder-access request for the path the user picked.
                PermissionManagerActivity permissionManagerActivity = (PermissionManagerActivity) target;
                String chosenPath = (String) payload;
                int i5 = PermissionManagerActivity.DEFAULT_FLAG;
                // On Android R and later, the first storage volume whose path prefixes the chosen
                // path is named in a warning dialog with the rest of the path, e.g. volume path
                // "/storage/X" and chosen "/storage/X/Comics" shows the description followed by ":
                // /Comics".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Iterator it = ReaderUtils.getStorageVolumes(permissionManagerActivity).iterator();
                        while (it.hasNext()) {
                            StorageInfo storageInfo = (StorageInfo) it.next();
                            if (chosenPath.startsWith(storageInfo.path)) {
                                MessageDialog.show(permissionManagerActivity, R.drawable.ic_save_warning, permissionManagerActivity.getString(R.string.permission_write_dialog), storageInfo.description + ": " + chosenPath.replace(storageInfo.path, ""));
                                break;
                            }
                        }
                        // The picked path is reset to the default storage path before opening the
                        // tree picker hinted at the chosen path; any exception is only logged.
                        permissionManagerActivity.pickedPath = permissionManagerActivity.defaultStoragePath;
                        permissionManagerActivity.openDocumentTreeWithHint(chosenPath);
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                } else {
                    // Below R, each volume whose path prefixes the chosen path is handled; the
                    // picked path becomes the volume's root.
                    Iterator it2 = ReaderUtils.getStorageVolumes(permissionManagerActivity).iterator();
                    while (it2.hasNext()) {
                        StorageInfo storage = (StorageInfo) it2.next();
                        if (chosenPath.startsWith(storage.path)) {
                            // Inside this branch SDK is below R, so the first test selects
                            // versions below N and Q itself; those get a warning dialog and the
                            // generic tree picker.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                permissionManagerActivity.pickedPath = storage.path;
                                MessageDialog.show(permissionManagerActivity, R.drawable.ic_save_warning, permissionManagerActivity.getString(R.string.permission_write_dialog), storage.description + " (" + storage.path + ")");
                                permissionManagerActivity.openDocumentTree();
                            } else {
                                permissionManagerActivity.pickedPath = storage.path;
                                // On N through P the volume-specific access intent is used; a null
                                // intent falls back to the tree picker, and the result returns
                                // with request code 104.
                                Intent intent3 = StorageHelper.createStorageAccessIntent(storage.volume);
                                if (intent3 == null) {
                                    permissionManagerActivity.openDocumentTree();
                                } else {
                                    try {
                                        permissionManagerActivity.startActivityForResult(intent3, 104);
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                        MessageDialog.show(permissionManagerActivity, R.drawable.ic_save_warning, "Internal Android Error", "Failed to request access to SD");
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            case 12:
                // Saves the storage mode the user picked in the selector.
                PermissionManagerActivity permissionManagerActivity2 = (PermissionManagerActivity) target;
                CheckableViewGroup checkableViewGroup = (CheckableViewGroup) payload;
                int i6 = PermissionManagerActivity.DEFAULT_FLAG;
                // Index 0 turns minimal mode on with no further check; other indexes need
                // all-files access, and without it a dialog asks the user to grant it and nothing
                // is saved.
                if (checkableViewGroup.getSelectedIndex() == 0) {
                    KuroReaderApp.getInstance().prefs.saveBoolean("minimal_mode", true);
                    Objects.requireNonNull(KuroReaderApp.getInstance());
                } else if (!Environment.isExternalStorageManager()) {
                    MessageDialog.show(permissionManagerActivity2, R.drawable.ic_save_warning, permissionManagerActivity2.getString(R.string.permission_selector_need_request), null);
                    return;
                } else {
                    KuroReaderApp.getInstance().prefs.saveBoolean("minimal_mode", false);
                    Objects.requireNonNull(KuroReaderApp.getInstance());
                }
                // After saving, a ViewTaskRunnable with code 25 is posted to the main looper with
                // a 500 ms delay.
                new Handler(Looper.getMainLooper()).postDelayed(new ViewTaskRunnable(25, permissionManagerActivity2), 500L);
                return;
            case 13:
                // Resets the reader control bar to its defaults: checks the button, moves the bar
                // to position 0, copies the default width and spacings into the fields and saves
                // each one.
                SplitViewerSetupActivity splitViewerSetupActivity = (SplitViewerSetupActivity) target;
                MaterialButton btn2 = (MaterialButton) payload;

                int i7 = SplitViewerSetupActivity.DEFAULT_VALUE;
                btn2.setChecked(true);
                splitViewerSetupActivity.setControlBarPosition(0);
                splitViewerSetupActivity.controlBarWidth = splitViewerSetupActivity.defaultWidth;
                splitViewerSetupActivity.controlBarRound = splitViewerSetupActivity.defaultSpacing;
                splitViewerSetupActivity.controlBarPaddingVertical = splitViewerSetupActivity.defaultSmallSpacing;
                splitViewerSetupActivity.controlBarPaddingHorizontal = splitViewerSetupActivity.defaultSpacing;
                splitViewerSetupActivity.controlBarMargin = splitViewerSetupActivity.defaultSpacing;
                // saveInt takes the value first and the key second.
                KuroReaderApp.getInstance().prefs.saveInt(0, "reader_controlbar_position");
                KuroReaderApp.getInstance().prefs.saveInt(splitViewerSetupActivity.defaultWidth, "reader_controlbar_width");
                KuroReaderApp.getInstance().prefs.saveInt(splitViewerSetupActivity.defaultSpacing, "reader_controlbar_round");
                KuroReaderApp.getInstance().prefs.saveInt(splitViewerSetupActivity.defaultSmallSpacing, "reader_controlbar_padding_vertical");
                KuroReaderApp.getInstance().prefs.saveInt(splitViewerSetupActivity.defaultSpacing, "reader_controlbar_padding_horizontal");
                KuroReaderApp.getInstance().prefs.saveInt(splitViewerSetupActivity.defaultSpacing, "reader_controlbar_margin");
                // Layout params are reapplied and sliders rebuilt after the fields change, so the
                // preview and the sliders show the reset values.
                splitViewerSetupActivity.applyLayoutParams();
                splitViewerSetupActivity.setupSliders();
                return;
            case 14:
                // Asks for confirmation before resetting the reader actions: a DeferredActionTask
                // with mode 1 gets the reset message, confirm label and icon, and is shown only
                // after they are set.
                CustomizeReaderActionsActivity customizeReaderActionsActivity = (CustomizeReaderActionsActivity) target;
                ViewGroup root = (ViewGroup) payload;

                int i8 = CustomizeReaderActionsActivity.NO_OPTIONS;
                ReaderController task3 = new DeferredActionTask(customizeReaderActionsActivity, customizeReaderActionsActivity, view, root, 1);
                task3.messageRes = R.string.reader_actions_reset_description;
                task3.confirmRes = R.string.reader_actions_reset;
                task3.iconRes = R.drawable.ic_backup_restore;
                task3.show();
                return;
            case 15:
                // Requests access to the payload folder, passing true as the second argument.
                SAFMigrationAndroid11Activity sAFMigrationAndroid11Activity = (SAFMigrationAndroid11Activity) target;
                String folderPath = (String) payload;

                int i9 = SAFMigrationAndroid11Activity.NO_OPTIONS;
                sAFMigrationAndroid11Activity.requestFolderAccess(folderPath, true);
                return;
            case 16:
                // Jumps the reader to a bookmark. The adapter's listener target must be the
                // bookmarks dialog, whose options helper has the dialog as owner and the reader
                // fragment as target.
                BookmarkAdapter bookmarkAdapter = (BookmarkAdapter) target;
                ReadingProgress bookmarkData = (ReadingProgress) payload;
                ActionHandler bookmarkHandler = ((BookmarksDialog) bookmarkAdapter.listener.target).optionsHelper;
                // The stored value is a one-based page number; the dialog is dismissed before the
                // reader moves.
                int pageNumber = bookmarkData.totalPages;
                BookmarksDialog bookmarksDialog = (BookmarksDialog) bookmarkHandler.owner;
                NewReaderFragment readerFragment = (NewReaderFragment) bookmarkHandler.target;
                bookmarksDialog.dismiss();
                // Translate the stored page through the reader's page map when it is active
                if (readerFragment.archive.spreadMode) {
                    // The page is made zero-based, mapped to its spread index and made one-based
                    // again; if findSpreadIndex maps index 4 to 2, bookmark page 5 becomes page 3.
                    pageNumber = readerFragment.archive.findSpreadIndex(pageNumber - 1) + 1;
                }
                // Both the archive's current page and the shown page are set to the same number,
                // keeping them in step.
                readerFragment.archive.setCurrentPage(pageNumber);
                readerFragment.showPage(pageNumber, false, false);
                return;
            case 17:
                // Opens a comic from the history list in the viewer.
                ComicListAdapter comicListAdapter = (ComicListAdapter) target;
                ComicBookData comicBookData = (ComicBookData) payload;
                HostDelegate delegate = comicListAdapter.settings;
                // An id of 0 marks an entry that is not in the library: it opens as a recent file
                // with a parsed FileHeader whose size is copied from the entry; any other id opens
                // as a recent library comic with the whole record.
                boolean inLibrary = comicBookData.id != 0;
                // PreferenceMapHandler with code 4 is set as the activity's exit shared-element
                // callback before the viewer starts.
                PreferenceMapHandler prefMapHelper = new PreferenceMapHandler(4);
                HistoryFragment historyFragment = (HistoryFragment) delegate.target;
                ((BaseActivity) historyFragment.activity).setExitSharedElementCallback(prefMapHelper);
                Intent viewerIntent = new Intent(historyFragment.activity, ViewerActivity.class);
                viewerIntent.putExtra("reader_mode", inLibrary ? LibraryMode.MODE_RECENT_LIB : LibraryMode.MODE_RECENT_FILE);
                if (inLibrary) {
                    viewerIntent.putExtra("comic_data", comicBookData);
                } else {
                    FileHeader header = FileHeader.parse(comicBookData.filepath);
                    header.size = comicBookData.fileSize;
                    viewerIntent.putExtra("file_header", header);
                }
                viewerIntent.putExtra("cover", comicBookData.cover);
                viewerIntent.putExtra("title", Utils.buildChapterTitle(FileNameParser.parse(comicBookData.FILENAME), comicBookData.getFile()));
                // Clearing the selected index and filtered list means the viewer gets no library
                // list to page through from history.
                KuroReaderApp.getInstance().selectedIndex = -1;
                KuroReaderApp.getInstance().setFilteredList(null);
                // The clicked item's cover view is the shared element, under the name
                // "cover_transit", for the scene transition.
                historyFragment.startActivity(viewerIntent, ActivityOptions.makeSceneTransitionAnimation(historyFragment.activity, view.findViewById(R.id.comic_cover), "cover_transit").toBundle());
                return;
            case 18:
                // Jumps to a table-of-contents entry: the key's number is passed plus one, so
                // number 0 selects page 1, then the dialog is dismissed.
                TableOfContentsAdapter tableOfContentsAdapter = (TableOfContentsAdapter) target;
                ChapterKey page = (ChapterKey) payload;

                TableOfContentsDialog tableOfContentsDialog = (TableOfContentsDialog) tableOfContentsAdapter.listener.target;
                tableOfContentsDialog.listener.onPageSelected(page.number + 1);
                tableOfContentsDialog.dismiss();
                return;
            case 19:
                // Opens a comic from an expanded category in the viewer with a cover transition.
                ComicCategoryExpandedFragment comicCategoryExpandedFragment = (ComicCategoryExpandedFragment) target;
                ComicBookData comic2 = (ComicBookData) payload;

                // If the comic is not in the adapter list, indexOf returns -1 and the view-holder
                // lookups below find nothing.
                int indexOf5 = comicCategoryExpandedFragment.adapter.comics.indexOf(comic2);
                try {
                    // An item whose holder is not bound is scrolled to first, so its cover can be
                    // bound for the shared-element callbacks; errors here are ignored so the
                    // viewer still opens.
                    if (comicCategoryExpandedFragment.recyclerView.findViewHolderForAdapterPosition(indexOf5) == null) {
                        comicCategoryExpandedFragment.recyclerView.getLayoutManager().scrollToPosition(indexOf5);
                    }
                    // The same CoverTransitionTask serves as exit callback and, wrapped in
                    // SharedElementAdapter, as enter callback, so the cover can map back on
                    // return.
                    CoverTransitionTask task2 = new CoverTransitionTask(indexOf5, 1, comicCategoryExpandedFragment);
                    comicCategoryExpandedFragment.activity.setExitSharedElementCallback(task2);
                    Activity categoryActivity = comicCategoryExpandedFragment.activity;
                    Objects.requireNonNull(categoryActivity);
                    SharedElementAdapter callback2 = new SharedElementAdapter(task2);
                    categoryActivity.setEnterSharedElementCallback(callback2);
                } catch (Exception ignored) {
                }
                Intent intent4 = new Intent(comicCategoryExpandedFragment.context, ViewerActivity.class);
                intent4.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
                // The category's comic list becomes the app's filtered list, giving the viewer the
                // neighbouring comics.
                KuroReaderApp.getInstance().setFilteredList(comicCategoryExpandedFragment.comicList);
                intent4.putExtra("comic_data", comic2);
                intent4.putExtra("cover", comic2.cover);
                intent4.putExtra("title", Utils.buildComicTitle(comic2));
                try {
                    RecyclerView.ViewHolder holder3 = comicCategoryExpandedFragment.recyclerView.findViewHolderForAdapterPosition(indexOf5);
                    androidx.core.util.Pair pair2;
                    // Only a ComicItemViewHolder supplies a cover image to animate; otherwise the
                    // pair is null.
                    if (holder3 instanceof ComicItemViewHolder) {
                        ImageView coverImage = ((ComicItemViewHolder) holder3).coverImage;
                        pair2 = new androidx.core.util.Pair(coverImage, "cover_transit");
                    } else {
                        pair2 = null;
                    }
                    comicCategoryExpandedFragment.startActivity(intent4, ActivityOptionsCompat.makeSceneTransitionAnimation(comicCategoryExpandedFragment.activity, pair2).toBundle());
                    return;

                } catch (Exception ignored) {
                    // If building the transition options or starting with them throws, the viewer
                    // starts without any transition.
                    comicCategoryExpandedFragment.startActivity(intent4, null);
                    return;
                }
            case 20:
                // Toggles the favorite flag of the popup's comic and stamps lastRead with the
                // current time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
                ComicPopupMenu popupMenu8 = (ComicPopupMenu) target;
                CircleButton favorite1 = (CircleButton) payload;

                ComicBookData comicBookData3 = popupMenu8.comic;
                comicBookData3.favorite = !comicBookData3.favorite;
                comicBookData3.lastRead = System.currentTimeMillis() / 1000L;
                // The database is written first, then the button icon and tooltip follow the new
                // flag, then the app-wide copy of the comic is updated.
                KuroReaderApp.getInstance().database.updateComic(comicBookData3);
                favorite1.setIcon(comicBookData3.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
                favorite1.setTooltip(comicBookData3.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
                KuroReaderApp.getInstance().updateComicBook(comicBookData3);
                return;
            case 21:
                // Opens a comic from a folder list in the viewer, like action 19 but with a
                // TransitionScrollCallback and the folder's comic list as the filtered list.
                ComicFolderFragment comicFolderFragment = (ComicFolderFragment) target;
                ComicBookData comic = (ComicBookData) payload;

                int indexOf2 = comicFolderFragment.comicBooks.indexOf(comic);
                try {
                    if (comicFolderFragment.comicList.findViewHolderForAdapterPosition(indexOf2) == null) {
                        comicFolderFragment.comicList.getLayoutManager().scrollToPosition(indexOf2);
                    }
                    TransitionScrollCallback task1 = new TransitionScrollCallback(comicFolderFragment, indexOf2, 0);
                    comicFolderFragment.mainActivity.setExitSharedElementCallback(task1);
                    Activity folderActivity = comicFolderFragment.mainActivity;
                    Objects.requireNonNull(folderActivity);
                    SharedElementAdapter callback3 = new SharedElementAdapter(task1);
                    folderActivity.setEnterSharedElementCallback(callback3);
                } catch (Exception ignored) {
                }
                Intent intent5 = new Intent(comicFolderFragment.activityContext, ViewerActivity.class);
                intent5.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
                KuroReaderApp.getInstance().setFilteredList(comicFolderFragment.comicBooks);
                intent5.putExtra("comic_data", comic);
                intent5.putExtra("cover", comic.cover);
                intent5.putExtra("title", Utils.buildComicTitle(comic));
                try {
                    comicFolderFragment.comicList.findViewHolderForAdapterPosition(indexOf2);
                    // A failure while building options or starting with them falls through to the
                    // plain start below.
                    comicFolderFragment.startActivity(intent5, ActivityOptionsCompat.makeSceneTransitionAnimation(comicFolderFragment.mainActivity, new androidx.core.util.Pair[]{null}).toBundle());
                    return;
                } catch (Exception ignored) {
                }
                comicFolderFragment.startActivity(intent5, null);
                return;
            case 22:
                // Same favorite toggle as action 20, but the comic comes from the data field of a
                // ComicPopupMenu2, which must hold a ComicBookData.
                ComicPopupMenu2 popupMenu7 = (ComicPopupMenu2) target;
                CircleButton favorite = (CircleButton) payload;

                ComicBookData comicBookData2 = (ComicBookData) popupMenu7.data;
                comicBookData2.favorite = !comicBookData2.favorite;
                comicBookData2.lastRead = System.currentTimeMillis() / 1000L;
                KuroReaderApp.getInstance().database.updateComic(comicBookData2);
                favorite.setIcon(comicBookData2.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
                favorite.setTooltip(comicBookData2.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
                KuroReaderApp.getInstance().updateComicBook(comicBookData2);
                return;
            case 23:
                // Opens the delete dialog for the comic shown in the info fragment, wrapped as a
                // one-item mutable list.
                ComicInfoFragment comicInfoFragment = (ComicInfoFragment) target;
                FragmentManager fragment = (FragmentManager) payload;

                DeleteComicsDialog batchDeleteDialog = DeleteComicsDialog.newInstance(new ArrayList<>(Collections.singletonList(comicInfoFragment.comic)));
                // A null fragment manager throws here, after the dialog is built but before it is
                // shown.
                Objects.requireNonNull(fragment);
                // The progress tracker is a TaggedCallback with code 15 holding the payload
                // fragment manager; the dialog itself is shown through the info fragment's parent
                // manager under the tag "batch_delete".
                batchDeleteDialog.progressTracker = new TaggedCallback(15, fragment);
                batchDeleteDialog.show(comicInfoFragment.getParentFragmentManager(), "batch_delete");
                return;
            case 24:
                ComicInfoFragment comicInfoFragment2 = (ComicInfoFragment) target;
                String link = (String) payload;

                // Uri.parse does not validate the link. If no app handles the view intent,
                // the tap is ignored.
                Intent browserOpenIntent = new Intent("android.intent.action.VIEW");
                browserOpenIntent.setData(Uri.parse(link));
                try {
                    comicInfoFragment2.startActivity(browserOpenIntent, null);
                } catch (ActivityNotFoundException e4) {
                    e4.printStackTrace();
                }
                return;
            case 25:
                // Retries a failed page in the newer reader, queueing its load state on the
                // NewReaderFragment's thumbnail thread.
                ViewerPageAdapter pageAdapter = (ViewerPageAdapter) target;
                final ReaderPageViewHolder holder2 = (ReaderPageViewHolder) payload;
                holder2.progressBar.setVisibility(View.VISIBLE);
                holder2.reloadButton.setVisibility(View.GONE);
                holder2.loadState.enqueue(((NewReaderFragment) pageAdapter.host).thumbnailThread);
                return;
            case 26:
                // Saves the current page image. The custom filename prefix typed in the dialog is
                // stored first, so the save thread reads the value just entered.
                final SaveImagePlugin.SaveImageDialog saveImageDialog = (SaveImagePlugin.SaveImageDialog) target;
                View finalView = (View) payload;
                KuroReaderApp.getInstance().prefs.saveString("save_image_custom_prefix", ((EditText) finalView.findViewById(R.id.filename_custom_prefix_value)).getText().toString());
                saveImageDialog.saveButton.setText(R.string.plugin_save_image_saving);
                // The button shows the saving text and is disabled, so another tap cannot start a
                // second save while this thread runs.
                saveImageDialog.saveButton.setEnabled(false);
                new SaveThread(saveImageDialog).start();
                return;
            case 27:
                // Dismisses the file long-click hint: hides the hint view, stores "1" under
                // "file_long_click" and hides the info fragment in a committed transaction.
                FileInfoFragment fileInfoFragment = (FileInfoFragment) target;

                ((View) payload).setVisibility(View.GONE);
                KuroReaderApp.getInstance().prefs.saveString("file_long_click", "1");
                FragmentManager fM = fileInfoFragment.getParentFragmentManager();
                FragmentTransaction transaction = fM.beginTransaction();
                transaction.hide(fileInfoFragment);
                transaction.commit();
                return;
            case 28:
                // Copies the activation dialog's device id to the clipboard as plain text labelled
                // "device_id" and confirms with a short toast.
                final ActivationDialog activationDialog = (ActivationDialog) target;

                Objects.requireNonNull(activationDialog);
                ClipboardManager clipboard = (ClipboardManager) ((View) payload).getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("device_id", activationDialog.deviceId);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(view.getContext(), "Copied", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Pastes the clipboard into the input layout's text field, only when the clip
                // describes plain text; target must be a View, used for its context.
                final TextInputLayout input = (TextInputLayout) payload;
                finalView = (View) target;

                ClipboardManager clipboard1 = (ClipboardManager) finalView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard1.hasPrimaryClip() && clipboard1.getPrimaryClipDescription() != null && clipboard1.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    // Only the first clip item is read; a null item leaves the field unchanged.
                    ClipData.Item item = clipboard1.getPrimaryClip().getItemAt(0);
                    if (item != null) {
                        input.getEditText().setText(item.getText());
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
