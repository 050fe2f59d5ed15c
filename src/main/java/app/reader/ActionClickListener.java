/*
 * Routes clicks from many unrelated screens through one listener type: the constructor stores an
 * integer kind and a target object, and onClick switches on kind, casts target to the type that
 * kind expects and acts on it. Most kinds dismiss a dialog, go back, or open a dialog, activity or
 * web page. A few do real work: parsing a quick table-of-contents draft into entries, validating a
 * network login form before starting a scan thread, cycling the stored theme mode and recreating
 * the activity, and inserting a collection row before broadcasting a library refresh. Kind and
 * target must match, since a mismatched pair fails with a ClassCastException at click time.
 */
package app.reader;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

/* Left out: imports of library classes no longer used (the alert dialog now goes through AlertDialog.Builder).
import app.alert.DialogBuilder;
import app.alertparams.DialogParams;
*/
import app.broadcast.LocalBroadcaster;
import app.comicinfo2.ReaderPrefs;
import app.comic.editor.ApplyMetadataDialog;
import app.comic.editor.EditComicFragment;
import app.comic.editor.QuickDraftDialog;
import app.comic.editor.TocEditFragment;
import app.pridatro.VineApiDialog;
/* Left out: import of a library class no longer used (appcompat's ContextThemeWrapper is named in place).
import app.context.ThemedContextWrapper;
*/
import app.database.LibraryDatabase;
import app.dialogs.ActivationDialog;
import app.dialogs.CollectionCreateDialog;
import app.dialogs.FileManagerSettingsDialog;
import app.dialogs.LanguageSelectorFragment;
import app.dialogs.SetStatusDialog;
import br.com.telbetix.leitor_manga.filesystem.PickerItem;
import app.folder.FolderPickerDialog;
import app.imagesave.SaveImagePlugin;
import app.imagesave.SaveRunnerThread;
import app.imagesave.StorageResultCallback;
import app.library2.LibraryMode;
import app.library2.LibraryUpdate;
import app.prefs.AppSettings;
import app.reader.ui2.HistoryFragment;
import app.reader.ui2.ReaderBaseFragment;
import app.reader.ui2.RecentsClearListener;
/* Left out: imports used only by the library kinds left out below.
import app.textfield.DropdownMenu;
import app.textfield.DropdownMenuHolder;
import app.textfield.PasswordToggleDelegate;
*/
import app.selection.SelectionListener;
import app.toolbar.ToolbarButtonController;
import app.ui2.BaseActivity;
import app.ui2.BaseDialogFragment;
import app.ui4.MainStartupCallback;
import app.ui4.WorkerThread;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker$LayoutFragment;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.utils.preference.ProStatusPreference;
import br.com.telbetix.leitor_manga.views.preferences.FullscreenPreference;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceRangeSwitch;
import br.com.telbetix.leitor_manga.views.preferences.SwitchAdvancedPreference;

import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Objects;

import smb.login.NetworkScanThread;
import smb.login.SmbLoginFragment;

/**
 * Pairs a dispatch code with the object it acts on; both fields are set once in the constructor
 * and only read in onClick.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Receiver of the action, whose runtime type is fixed by kind: kind 23 needs a
     * HistoryFragment, kind 28 a CollectionCreateDialog, and the default branch a
     * FileManagerSettingsDialog.
     */
    public final Object target;
    /**
     * Selects the switch branch; any value without its own case, negative or above 28 included,
     * reaches the default branch.
     */
    public final int kind;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ((UpdateDialog) target).dismiss();
                break;
            }
            case 1: {
                ((ApplyMetadataDialog) target).dismiss();
                break;
            }
            case 2: {
                final EditComicFragment.PublishFragment pf = (EditComicFragment.PublishFragment) target;
                // The language picker opens only while the publish fragment is enabled; otherwise
                // the click does nothing.
                if (pf.enabled) {
                    LanguageSelectorFragment languageDialog = new LanguageSelectorFragment();
                    languageDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
                    languageDialog.languageFilter = new TaggedCallback(1, pf);
                    // Showing it on pf's child fragment manager ties the picker to pf's lifecycle
                    // rather than the activity's.
                    languageDialog.show(pf.getChildFragmentManager(), "language_dialog");
                }
                break;
            }
            case 3: {
                final QuickDraftDialog qd = (QuickDraftDialog) target;
                String text = qd.editorText.getText().toString();
                TocEditFragment owner = qd.owner;
                ArrayList<ReaderPrefs> parsedEntries = new ArrayList<>();
                // Each line is expected as "<page number> <title>"
                String[] lines = text.split("\\n");
                for (String line : lines) {
                    char[] chars = line.toCharArray();
                    StringBuilder pageBuilder = new StringBuilder();
                    StringBuilder titleBuilder = new StringBuilder();
                    int pageNumber = -1;
                    boolean readingTitle = false;
                    // Digits seen before the title starts build the page number. The first
                    // whitespace after at least one digit ends it and switches to title mode,
                    // after which every character, spaces included, goes to the title. Other
                    // characters before that point are skipped, so "p12 Intro" parses as page 12
                    // with title "Intro". A line with no whitespace after its digits, such as
                    // "12", never sets pageNumber.
                    for (char c : chars) {
                        if (Character.isDigit(c) && !readingTitle) {
                            pageBuilder.append(c);
                        } else {
                            if (Character.isWhitespace(c) && pageBuilder.length() > 0 && !readingTitle) {
                                // parseInt throws NumberFormatException for a digit run beyond the
                                // int range.
                                pageNumber = Integer.parseInt(pageBuilder.toString());
                                readingTitle = true;
                            } else if (readingTitle) {
                                titleBuilder.append(c);
                            }
                        }
                    }
                    // Lines that never reached title mode keep pageNumber -1, and page 0 is
                    // rejected too, so only pages of 1 or more become entries.
                    if (pageNumber > 0) {
                        String title = titleBuilder.toString().trim();
                        if (title.isEmpty()) {
                            // A line such as "7 " with nothing after the number still yields an
                            // entry, titled "Unknown".
                            title = "Unknown";
                        }
                        ReaderPrefs rp = new ReaderPrefs();
                        // Pages are typed 1-based and stored 0-based in mode, so "12 Intro" is
                        // stored as 11.
                        rp.mode = pageNumber - 1;
                        rp.author = title;
                        rp.quality = 1;
                        // When owner already holds the entry, the item at the index indexOfPage
                        // finds for rp.mode is replaced in place. Only that row is redrawn, and
                        // the list is then pushed to the activity. A new page goes through
                        // insertEntry instead.
                        if (owner.containsEntry(rp)) {
                            ArrayList<ReaderPrefs> current = owner.tocEntries;
                            int pos = TocEditFragment.indexOfPage(current, rp.mode);
                            current.set(pos, rp);
                            owner.tocAdapter.notifyItemChanged(pos);
                            owner.syncToActivity();
                        } else {
                            owner.insertEntry(rp);
                        }
                        parsedEntries.add(rp);
                    }
                }

                // The draft dialog closes only after every line has been applied.
                qd.dismiss();
                break;
            }
            /* Left out: kind 4: material date picker's own button (library copy); nothing in the app builds it.
            case 4: {
                ((com.google.android.material.datepicker.m_2) target).h0();
                throw null;
            }
            */
            case 5: {
                final Preference p = (ProStatusPreference) target;
                BaseDialogFragment dialog = ActivationDialog.newInstance();
                final Context ctx = p.getContext();
                androidx.fragment.app.FragmentActivity act = null;

                // The preference's context can be a theme wrapper around the activity, so the
                // wrapper's base context is unwrapped to reach the FragmentActivity whose fragment
                // manager shows the dialog.
                if (ctx instanceof androidx.appcompat.view.ContextThemeWrapper) {
                    ContextWrapper wrapper = (androidx.appcompat.view.ContextThemeWrapper) ctx;
                    if (wrapper.getBaseContext() instanceof Activity) {
                        act = (androidx.fragment.app.FragmentActivity) wrapper.getBaseContext();
                    }
                } else if (ctx instanceof androidx.fragment.app.FragmentActivity) {
                    act = (androidx.fragment.app.FragmentActivity) ctx;
                }
                dialog.show(act.getSupportFragmentManager(), "activateProDialog");
                break;
            }
            /* Left out: kinds 6-8: material text field end-icon delegates (clear text, dropdown, password toggle): library copies nothing in the app builds.
            case 6: {
                final DropdownMenuHolder dm = (DropdownMenuHolder) target;
                if (dm.editText != null) {
                    Editable e = dm.editText.getText();
                    if (e != null) {
                        e.clear();
                    }
                    dm.updateIconVisibility();
                }
                break;
            }
            case 7: {
                ((DropdownMenu) target).toggleDropdown();
                break;
            }
            case 8: {
                final PasswordToggleDelegate delegate = (PasswordToggleDelegate) target;
                if (delegate.passwordField != null) {
                    // The cursor position is read before the transformation changes, then put back
                    // afterwards, so toggling visibility does not move the cursor.
                    int selectionEnd = delegate.passwordField.getSelectionEnd();
                    // A masked field becomes plain text; any other state becomes masked again.
                    if ((delegate.passwordField != null) && (delegate.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        delegate.passwordField.setTransformationMethod(null);
                    } else {
                        delegate.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        delegate.passwordField.setSelection(selectionEnd);
                    }
                    delegate.refreshIcon();
                }
                break;
            }
            */
            case 9: {
                androidx.fragment.app.Fragment fragment = (VineApiDialog) target;
                Objects.requireNonNull(fragment);
                // Opens the configuration help page in whichever app handles ACTION_VIEW for a web
                // address, started from the dialog fragment.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://wiki.example/Vine-API-Configuration"));
                fragment.startActivity(intent);
                break;
            }
            case 10: {
                final PickerItem currentItem = ((AdvancedFilePicker$LayoutFragment) target).item;
                // Without a current picker item there is no context to host the folder picker, so
                // the click is ignored.
                if (currentItem != null) {
                    FolderPickerDialog frag = new FolderPickerDialog();
                    frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                    // The item's context is cast to FragmentActivity to get a fragment manager,
                    // and the dialog is added without a tag.
                    frag.show(((androidx.fragment.app.FragmentActivity) currentItem.context).getSupportFragmentManager(), null);
                }
                break;
            }
            case 11: {
                ((FullscreenPreference.AutoFullscreenFragment) target).dismiss();
                break;
            }
            case 12: {
                PreferenceRangeSwitch preferenceRangeSwitch = (PreferenceRangeSwitch) target;
                // Clicking the row toggles the embedded switch. The flags are read after
                // performClick returns, so any listener the switch triggers has already run. The
                // slider is then enabled only when both customBrightnessEnabled and enabledFlag
                // hold.
                preferenceRangeSwitch.switchWidget.performClick();
                Slider slider = preferenceRangeSwitch.slider;
                if (slider != null) {
                    slider.setEnabled(preferenceRangeSwitch.customBrightnessEnabled && preferenceRangeSwitch.enabledFlag);
                }
                break;
            }
            case 13: {
                ((SwitchAdvancedPreference) target).switchWidget.performClick();
                break;
            }
            case 14: {
                SmbLoginFragment smbLoginFragment = (SmbLoginFragment) target;
                // Every field is checked even after one fails, so all empty fields show their
                // error together. Each field that passes has its error cleared and its error space
                // disabled.
                boolean valid = true;

                // Input is trimmed first, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(smbLoginFragment.connectionName.getEditText().getText().toString().trim())) {
                    smbLoginFragment.connectionName.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                    valid = false;
                } else {
                    smbLoginFragment.connectionName.setError(null);
                    smbLoginFragment.connectionName.setErrorEnabled(false);
                }

                if (TextUtils.isEmpty(smbLoginFragment.hostLayout.getEditText().getText().toString().trim())) {
                    smbLoginFragment.hostLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                    valid = false;
                } else {
                    smbLoginFragment.hostLayout.setError(null);
                    smbLoginFragment.hostLayout.setErrorEnabled(false);
                }

                // Credentials are only required for non-anonymous logins
                if (!smbLoginFragment.anonymousCheckBox.isChecked()) {
                    if (TextUtils.isEmpty(smbLoginFragment.usernameLayout.getEditText().getText().toString().trim())) {
                        smbLoginFragment.usernameLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                        valid = false;
                    } else {
                        smbLoginFragment.usernameLayout.setError(null);
                        smbLoginFragment.usernameLayout.setErrorEnabled(false);
                    }

                    if (TextUtils.isEmpty(smbLoginFragment.passwordLayout.getEditText().getText().toString().trim())) {
                        smbLoginFragment.passwordLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                        valid = false;
                    } else {
                        smbLoginFragment.passwordLayout.setError(null);
                        smbLoginFragment.passwordLayout.setErrorEnabled(false);
                    }
                }
                // On success the dialog is made non-cancelable and its create button is disabled
                // with a connecting label before the scan thread starts, so a second tap cannot
                // start another connection.
                if (valid) {
                    smbLoginFragment.setCancelable(false);
                    smbLoginFragment.createButton.setText(R.string.cloud_login_connecting);
                    smbLoginFragment.createButton.setIcon(null);
                    smbLoginFragment.createButton.setEnabled(false);
                    NetworkScanThread networkScanThread = new NetworkScanThread(smbLoginFragment, 0);
                    networkScanThread.start();
                }
                break;
            }
            case 15: {
                ComicEditorNewActivity a = ((ComicEditorNewActivity.FileInfoFragment2) target).activity;
                // A null activity reference makes the click a no-op.
                if (a != null) {
                    a.confirmExit();
                }
                break;
            }
            case 16: {
                ((MainStartupCallback) target).activity.checkAppLock();
                break;
            }
            case 17: {
                ((SettingsActivity) target).onBackPressed();
                break;
            }
            case 18: {
                ((SettingsNavigationActivity) target).getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 19: {
                final SettingsNavigationActivity a = ((SettingsNavigationActivity.MainFragment) target).activity;
                // A null activity reference makes the click a no-op.
                if (a != null) {
                    a.getOnBackPressedDispatcher().onBackPressed();
                }
                break;
            }
            case 20: {
                ((SAFMigrationAndroid11Activity) target).finish();
                break;
            }
            case 21: {
                final ToolbarButtonController btn = (ToolbarButtonController) target;
                // The controller is reset before its own click handler runs with the clicked view.
                btn.reset();
                btn.onButtonClick(v);
                break;
            }
            case 22: {
                final ReaderBaseFragment core = (ReaderBaseFragment) target;
                // One listener serves two menu buttons: the clicked view's id picks the action,
                // and any other id does nothing.
                final int id = v.getId();
                final androidx.fragment.app.FragmentActivity act = core.requireActivity();
                if (id == R.id.btn_menu_settings) {
                    // Inside a BaseActivity the settings screen is launched through its
                    // fragmentController together with a SelectionListener; in any other host it
                    // is a plain startActivity.
                    if (act instanceof BaseActivity) {
                        ((BaseActivity) act).fragmentController.launch(new Intent(core.getContext(), SettingsNavigationActivity.class), new SelectionListener(5));
                    } else {
                        core.startActivity(new Intent(core.getContext(), SettingsNavigationActivity.class));
                    }
                    // The slide view is left open only when hasFlagsSet reports true.
                    if (!core.hasFlagsSet()) {
                        core.dismissSlideView();
                    }
                } else if (id == R.id.btn_theme_switch) {
                    AppSettings appSettings = KuroReaderApp.getInstance().prefs;
                    SharedPreferences.Editor le = (SharedPreferences.Editor) appSettings.editor;
                    // theme_mode reads as 1 when it has never been stored.
                    int mode = ((SharedPreferences) appSettings.preferences).getInt("theme_mode", 1);
                    final boolean requirePro = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

                    // Cycle through the theme modes
                    if (mode == 0) {
                        appSettings.saveInt(1, "theme_mode");
                    } else if (mode == 1) {
                        appSettings.saveInt(2, "theme_mode");
                    } else if (mode == 2) {
                        appSettings.saveInt(requirePro ? 0 : 1, "theme_mode");
                    }
                    le.apply();
                    le.commit();

                    BaseActivity a = (BaseActivity) act;
                    Objects.requireNonNull(a);
                    // The app-wide theme state is refreshed and the activity recreated with a fade
                    // so the new mode takes effect. Any exception here is swallowed, leaving the
                    // saved mode in place.
                    try {
                        KuroReaderApp.getInstance().updateThemeState();
                        a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        a.recreate();
                    } catch (Exception e2) {

                    }
                }
                break;
            }
            case 23: {
                final HistoryFragment hf = (HistoryFragment) target;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hf.activity);
                builder.setTitle(R.string.tab_recent_clean_list_title);
                builder.setMessage(R.string.tab_recent_clean_list_desc);
                builder.setNegativeButton(android.R.string.no, null);
                // Only the positive button clears the recent list, through RecentsClearListener
                // bound to hf; the negative button has no listener and just closes the dialog.
                RecentsClearListener clearListener = new RecentsClearListener(hf);
                builder.setPositiveButton(android.R.string.yes, clearListener);
                builder.create().show();
                break;
            }
            case 24: {
                final SaveImagePlugin.SaveImageDialog d = ((SaveRunnerThread) target).owner;
                Intent intent = new Intent(d.getContext(), PermissionManagerActivity.class);
                intent.putExtra("path", d.storage.path);
                ((BaseActivity) ActivityResults.getInstance().getCurrentActivity()).fragmentController.launch(intent, new StorageResultCallback((SaveRunnerThread) target, 1));
                break;
            }
            case 25: {
                FileInfoFragment fif = (FileInfoFragment) target;
                fif.requireContext();
                Intent intent = new Intent(fif.getContext(), ViewerActivity.class);

                // Folders open in folder mode and also pass their filename as the title, while
                // files open in file mode. Both pass the item itself as file_header, plus the
                // absolute path of its cover thumbnail.
                if (fif.fileItem.folder) {
                    intent.putExtra("reader_mode", LibraryMode.MODE_FOLDER);
                    intent.putExtra("title", fif.fileItem.filename);
                    intent.putExtra("file_header", fif.fileItem);
                } else {
                    intent.putExtra("reader_mode", LibraryMode.MODE_FILE);
                    intent.putExtra("file_header", fif.fileItem);
                }
                intent.putExtra("cover", Utils.getThumbFile(fif.fileItem.path).getAbsolutePath());
                // The page_cover view is shared under the name cover_transit so the viewer can
                // animate the cover from this screen. fif.context must be an Activity for this
                // cast.
                ActivityOptions opt = android.app.ActivityOptions.makeSceneTransitionAnimation((Activity) fif.context, fif.getView().findViewById(R.id.page_cover), "cover_transit");
                fif.context.startActivity(intent, opt.toBundle());
                break;
            }
            case 26: {
                FileInfoFragment.FileInfoSheet fif = (FileInfoFragment.FileInfoSheet) target;
                fif.requireContext();
                Intent intent = new Intent(fif.getContext(), ViewerActivity.class);

                if (fif.item.folder) {
                    intent.putExtra("reader_mode", LibraryMode.MODE_FOLDER);
                    intent.putExtra("title", fif.item.filename);
                    intent.putExtra("file_header", fif.item);
                } else {
                    intent.putExtra("reader_mode", LibraryMode.MODE_FILE);
                    intent.putExtra("file_header", fif.item);
                }
                intent.putExtra("cover", Utils.getThumbFile(fif.item.path).getAbsolutePath());
                // Unlike the fragment version, the sheet starts the viewer without a
                // shared-element transition and dismisses itself afterwards.
                fif.context.startActivity(intent);
                fif.dismiss();
                break;
            }
            case 27: {
                final SetStatusDialog dlg = (SetStatusDialog) target;
                // The dialog becomes non-cancelable and swaps its form for the progress layout
                // before the worker thread starts. The bar's maximum is the number of selected
                // comics.
                dlg.setCancelable(false);
                dlg.rootView.findViewById(R.id.default_layout).setVisibility(View.GONE);
                dlg.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((ProgressBar) dlg.rootView.findViewById(R.id.deleteProgress)).setMax(dlg.comics.size());
                new WorkerThread(7, dlg).start();
                break;
            }
            case 28: {
                final CollectionCreateDialog frag = (CollectionCreateDialog) target;
                // The name must be non-blank after trimming; otherwise the error is shown and the
                // dialog stays open.
                if (TextUtils.isEmpty(frag.nameLayout.getEditText().getText().toString().trim())) {
                    frag.nameLayout.setError(frag.getString(R.string.library_collection_name_not_empty));
                    break;
                }
                LibraryDatabase database = KuroReaderApp.getInstance().database;
                String name = frag.nameLayout.getEditText().getText().toString().trim();
                String[] columns = {"_id"};
                // sqlEscapeString quotes the name, so O'Neil becomes 'O''Neil' in the selection.
                // The query is limited to one row because only existence matters.
                String selection = "name= " + DatabaseUtils.sqlEscapeString(name);
                boolean exists;
                try (Cursor cursor = ((SQLiteDatabase) database.mainReadDb).query("collection", columns, selection, null, null, null, null, "1")) {
                    exists = cursor.moveToFirst();
                }
                if (exists) {
                    frag.nameLayout.setError(frag.getString(R.string.library_collection_name_already_exists));
                    break;
                }
                String filtro = frag.tagsLayout.getEditText().getText().toString().trim();
                if ((filtro != null) && (!filtro.isEmpty())) {
                    // Tags are split on single spaces and each one must start with #. "#action
                    // #drama" passes, while "#action drama" shows the invalid-tags error and
                    // returns with the dialog open. Two spaces in a row yield an empty token,
                    // which also fails.
                    String[] tags = filtro.split(" ");
                    for (String tag : tags) {
                        // Confirmar se a tag começa com #
                        if (!tag.startsWith("#")) {
                            frag.tagsLayout.setError(frag.getString(R.string.library_collection_tags_invalid));
                            return;
                        }
                    }
                }
                // The form is dismissed before the insert, so both failure and success are
                // reported through a separate message dialog.
                frag.dismiss();
                LibraryDatabase db = KuroReaderApp.getInstance().database;
                String nome = frag.nameLayout.getEditText().getText().toString().trim();
                String descricao = frag.descriptionLayout.getEditText().getText().toString().trim();
                String tags = frag.tagsLayout.getEditText().getText().toString().trim();
                try {
                    ContentValues values = new ContentValues();
                    values.put("name", nome);
                    // description and tag_filter are only put into the row when non-empty.
                    if (descricao != null && !descricao.isEmpty()) {
                        values.put("description", descricao);
                    }
                    if (tags != null && !tags.isEmpty()) {
                        values.put("tag_filter", tags);
                    }
                    // SQLiteDatabase.insert signals failure by returning -1 rather than throwing,
                    // so that case is turned into an exception to share the error path below.
                    if (((SQLiteDatabase) db.mainWriteDb).insert("collection", null, values) == -1) {
                        throw new android.database.SQLException("collection insert returned -1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    app.dialogs.MessageDialog.show(frag.getContext(), R.drawable.ic_error_outline, frag.getString(R.string.library_collection_create_error), null);
                    break;
                }
                app.dialogs.MessageDialog.show(frag.getContext(), R.drawable.ic_done, frag.getString(R.string.library_collection_create_success), null);
                // Only after a successful insert does a local broadcast ask the library to refresh
                // its book list; the break in the catch block skips this on failure.
                Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
                intent.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
                LocalBroadcaster.getInstance(frag.getContext()).sendBroadcast(intent);
                break;
            }
            default: {
                ((FileManagerSettingsDialog) target).dismiss();
                break;
            }
        }
    }
}
