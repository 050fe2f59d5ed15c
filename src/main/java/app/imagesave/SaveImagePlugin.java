/*
 * Adds a reader toolbar button that saves the page being shown as an image file in a chosen
 * folder. A click builds a SaveImageDialog from the host NewReaderFragment's archive and current
 * page. The dialog loads the target folder and naming style from shared preferences into its
 * views. saveAll does the writing: it checks that the folder can be written, may make a subfolder
 * named after the comic, names each page, opens a plain file or storage access framework stream,
 * and writes the page bytes. It returns a numeric code from the table above errorMessageRes, and
 * posts progress and failure counts to the main thread as it goes.
 */
package app.imagesave;

import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.reader.TaggedCallback;
import app.reader.ActionClickListener2;
import app.reader.ui.ProgressUpdateTask;
import app.drawer.UiUpdateTask;
import app.dialogs.ActionClickListener;
import app.ui2.BaseDialogFragment;
import app.ui2.TipSnackbar;
import app.archive.BaseArchive;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import app.folder.FileHeader;
import app.codec.AccountUtil;
import app.metadata.util.ConnectionType;
import app.library3.FileNameParser;
import app.util.PathUtils;
import app.toolbar.ToolbarButtonController;
import app.toolbar.ButtonConfig;
import app.util.ConnectionFactory;
import app.reader.ui2.NewReaderFragment;
import app.runnables.ResultRunnable;
import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveImagePlugin extends ToolbarButtonController {

    public SaveImagePlugin(Context context, Boolean updateWarningVisible) {
        super(context, updateWarningVisible);
    }

    /**
     * Fills the button description: label, icon, the Ctrl+S shortcut and the view id, with long
     * press turned on.
     */
    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 300;
        config.group = 3;
        config.labelRes = R.string.plugin_save_image;
        config.iconRes = R.drawable.ic_save_image;
        config.shortcut = "Ctrl+S";
        config.viewId = R.id.plg_btn_save_image;
        config.longPressEnabled = true;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        NewReaderFragment rd = ((NewReaderFragment)host);
        SaveImageDialog dialog = new SaveImageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        if(rd.archive.extension.equals("folder"))
            dialog.setup(rd.archive, rd.currentPage-1, rd.archive.archivePath.substring(rd.archive.archivePath.lastIndexOf("/")+1));
        else
            dialog.setup(rd.archive, rd.currentPage-1, rd.archive.archivePath.substring(rd.archive.archivePath.lastIndexOf("/")+1, rd.archive.archivePath.lastIndexOf(".")));
        dialog.show(host.getChildFragmentManager(), "SaveSetupFragment");
        return true;
    }
    
    /**
     * Opens the save dialog for the page the reader shows, passing currentPage minus one because
     * the dialog stores zero-based indexes. The folder name is the last path segment of the
     * archive path, with the extension cut off for archives: "/sdcard/Comics/Vol1.cbz" gives
     * "Vol1", while a folder source "/sdcard/Comics/Vol1" keeps "Vol1" whole.
     */
    @Override
    public final void onButtonClick(View v) {
        NewReaderFragment rd=((NewReaderFragment)host);
        SaveImageDialog dialog=new SaveImageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        if(rd.archive.extension.equals("folder"))
            dialog.setup(rd.archive, rd.currentPage-1, rd.archive.archivePath.substring(rd.archive.archivePath.lastIndexOf("/")+1));
        else
            dialog.setup(rd.archive, rd.currentPage-1, rd.archive.archivePath.substring(rd.archive.archivePath.lastIndexOf("/")+1, rd.archive.archivePath.lastIndexOf(".")));
        // Marks the dialog as opened from the button. onViewCreated then shows a blocking message
        // on a folder error, and runs the quick save when save_image_disable_dialog is set.
        dialog.fromSetup=true;
        dialog.show(host.getChildFragmentManager(),"SaveSetupFragment");
    }

    //=====================================//

    public static class SaveImageDialog extends BaseDialogFragment {

        public View rootView;
        /**
         * The archive whose pages are saved; saveAll reads archivePath, spreadMode, page names and
         * page bytes from it.
         */
        public BaseArchive page;
        /**
         * Zero-based page indexes, saved in list order; setup fills it with a single entry.
         */
        public ArrayList<Integer> pageIndexes;
        /**
         * Subfolder name appended by saveAll when save_image_create_subfolder is on; if it is null
         * in that case, saveAll returns 5.
         */
        public String folderName;
        /**
         * Target folder parsed from the chosen path. saveAll treats provider 0 as a file system
         * path and 5 as a storage access framework location, and finds no write access for any
         * other value.
         */
        public FileHeader storage;
        public LinearProgressIndicator progressBar;
        public TextView progressText, errorText;
        public MaterialButton saveButton;
        /**
         * Set by setup for folder sources; saveAll then ignores save_image_keep_folders, so folder
         * parts of page names are never recreated.
         */
        public boolean isFolderSource = false;
        public boolean fromSetup = false;
        /**
         * Read before each page in saveAll; once it is true the loop returns 9, and pages already
         * written stay on disk.
         */
        public boolean cancelled = false;
        public final FileNamingListener namingListener = new FileNamingListener(this);

        /**
         * Has to run before the dialog is shown, since onViewCreated and saveAll both read the
         * archive, index list and folder name it stores.
         */
        public final void setup(BaseArchive arch, int page, String folderName) {
            this.page = arch;
            this.pageIndexes = new ArrayList<>(1);
            this.pageIndexes.add(page);
            this.folderName = folderName;
            if(arch.extension.equals("folder"))
                isFolderSource=true;
        }

        @Override
        public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
            inflater.inflate(R.layout.plugin_set_save_image, container, true);
        }

        /**
         * Fills the dialog from preferences: the target folder, the checked naming option, the two
         * prefix previews and the stored custom prefix. It then wires the cancel and save buttons,
         * and may start an immediate save.
         */
        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            String dir_name;
            super.onViewCreated(view, savedInstanceState);
            rootView = view;

            FolderSelectorView storageSelectorView = (FolderSelectorView) view.findViewById(R.id.folder_selector);
            storageSelectorView.setOnClickListener(new ActionClickListener(storageSelectorView, 15, getActivity()));
            // A stored save_image_path wins; only when none is stored is the default pictures
            // subfolder built and created.
            dir_name = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("save_image_path", null);
            if(dir_name == null) {
                // Fall back to the pictures folder
                dir_name = ConnectionFactory.join(ConnectionType.join(ReaderUtils.getPrimaryVolume(getContext()).path, "/"), Environment.DIRECTORY_PICTURES, "/Kuro Reader");

                File tempStorage = new File(dir_name);
                // A failed mkdirs, or an exception while creating the folder, only reports the
                // problem; the same path is still parsed into storage below.
                if(!tempStorage.exists()) {
                    boolean folderCreated = false;
                    try { folderCreated = new File(dir_name).mkdirs(); } catch (Exception ignored) { }
                    if(!folderCreated) {
                        if (fromSetup)
                        {
                            // Pictures folder could not be created, show dialog
                            MessageDialog.show(getContext(), R.drawable.ic_save_warning, R.string.plugin_save_image_error, errorMessageRes(5));
                            dismiss();
                        } else {
                            TipSnackbar tip = TipSnackbar.makeTip((ViewGroup)rootView.findViewById(R.id.dialog_content), R.string.plugin_save_image_error, errorMessageRes(5), 0, null);
                            tip.show();
                        }
                    }
                }
            }
            // The parsed folder becomes the selector's default, and a TaggedCallback with tag 16
            // and this dialog is set as its path change listener.
            storage = FileHeader.parse(dir_name);
            storageSelectorView.setDefaultFolder(storage);
            storageSelectorView.setOnPathChangeListener(new TaggedCallback(16, this));

            // Naming option
            String namingOption = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("save_image_naming", "original");
            RadioGroup namingGroup = (RadioGroup)rootView.findViewById(R.id.naming_options);
            if(namingGroup != null) {
                // A stored value outside these four cases leaves every option unchecked; only
                // custom_prefix enables the prefix text field.
                switch (namingOption) {
                    case "comic_prefix":
                        namingGroup.check(R.id.filename_comic_prefix);
                        break;
                    case "filename_prefix":
                        namingGroup.check(R.id.filename_file_name_prefix);
                        break;
                    case "custom_prefix":
                        namingGroup.check(R.id.filename_custom_prefix);
                        rootView.findViewById(R.id.filename_custom_prefix_value).setEnabled(true);
                        break;
                    case "original":
                        namingGroup.check(R.id.filename_keep_original);
                        break;
                    default:
                        break;
                }
            }
            ((RadioGroup)view.findViewById(R.id.naming_options)).setOnCheckedChangeListener(namingListener);

            // The previews show the chapter title built from the parsed base name and the plain
            // base name, the same strings saveAll puts in front of page names for comic_prefix and
            // filename_prefix.
            String baseName       = Utils.getBaseName(page.archivePath);
            String chapterTitle   = Utils.buildChapterTitle(FileNameParser.parse(baseName), new File(page.archivePath));
            ((TextView) view.findViewById(R.id.text_filename_comic_prefix)).setText(chapterTitle);
            ((TextView) view.findViewById(R.id.text_filename_file_name_prefix)).setText(baseName);
            ((EditText) view.findViewById(R.id.filename_custom_prefix_value)).setText(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("save_image_custom_prefix", ""));
            // Buttons
            view.findViewById(R.id.btn_cancel).setOnClickListener(new DialogButtonListener(this, 0));
            // Kept in fields so progress and error updates posted later can reach these views.
            progressBar = (LinearProgressIndicator) view.findViewById(R.id.main_progress_bar);
            progressText = (TextView) view.findViewById(R.id.process_file_progress_text);
            errorText = (TextView) view.findViewById(R.id.process_file_error_text);
            saveButton = (MaterialButton) view.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new ActionClickListener2(this, 26, view));

            // When the button opened the dialog and the dialog is disabled in settings, the
            // advanced panel is swapped for the fast save panel and a ForcedSaveThread starts the
            // save at once, without waiting for the save button.
            if(fromSetup && KuroReaderApp.getInstance().prefs.getBooleanPreference("save_image_disable_dialog", false)) {
                if (rootView != null) {
                    rootView.findViewById(R.id.advanced_save).setVisibility(View.GONE);
                    rootView.findViewById(R.id.fast_save).setVisibility(View.VISIBLE);
                }
                new ForcedSaveThread(this).start();
            }
        }

        /**
         * Writes each page in pageIndexes and returns a code from the table above errorMessageRes.
         * It returns 1 without storage, 4 or 6 when the folder cannot be written, 5 when a folder
         * cannot be made, 9 on cancel and 0 when every page was saved. One failed page returns
         * that page's own code; failures among several pages post a summary and return 8.
         */
        public static int saveAll(SaveImageDialog dlg) {
            int code = 1;
            if(dlg.storage != null) {
                // On Android 11 and later without all-files access, a file path is checked with
                // AccountUtil.canWrite instead of File.canWrite; a provider other than 0 or 5
                // leaves this false.
                boolean path_available = false;
                // Storage type 0: file system path, 5: storage access framework
                if(dlg.storage.provider == 0)
                    path_available = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? (Environment.isExternalStorageManager() ? dlg.storage.toFile().canWrite() : AccountUtil.canWrite(dlg.storage.path)) : dlg.storage.toFile().canWrite());
                else if(dlg.storage.provider == 5)
                    path_available = AccountUtil.canWrite(dlg.storage.path);

                if(!path_available) {
                    // 4 is the default failure. For a provider 5 folder it becomes 6 when the path
                    // starts with none of the storage volume paths.
                    code = 4;
                    // Storage not on any known volume: device unavailable
                    if(dlg.storage.provider == 5) {
                        if (dlg.storage.provider == 5) {
                            ArrayList<StorageInfo> volumes = ReaderUtils.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
                            int num = volumes.size();
                            boolean found = false;
                            for (int i = 0; i < num; i++) {
                                StorageInfo info = volumes.get(i);
                                if (dlg.storage.path.startsWith(info.path)) {
                                    found = true;
                                    break;
                                }
                            }
                            if(!found)
                                code = 6;
                        }
                    }
                    return code;
                } else {
                    // dlgName is the directory all pages go into, extended by the subfolder below
                    // when that option is on.
                    String dlgName = dlg.storage.path;

                    // Example: path "/x/Pictures" and folderName "Vol1" give "/x/Pictures/Vol1/".
                    // The slash is added first so the two names never run together.
                    if(KuroReaderApp.getInstance().prefs.getBooleanPreference("save_image_create_subfolder", true)) {
                        if(dlgName.charAt(dlgName.length()-1) != '/')
                            dlgName = dlgName.concat("/");
                        if(dlg.folderName == null)
                            return 5;
                        dlgName = dlgName.concat(dlg.folderName);
                        dlgName = dlgName.concat("/");

                        boolean folderCreated;
                        // Folder creation follows the same split as the write check: mkdirs with
                        // direct file access, AccountUtil.makeDirs otherwise. An existing
                        // directory counts as created.
                        if (dlg.storage.provider == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    folderCreated = AccountUtil.makeDirs(dlg.getContext(), dlgName);
                                } else {
                                    File f = new File(dlgName);
                                    if (!f.exists()) folderCreated = f.mkdirs();
                                    else if (!f.isDirectory()) folderCreated = f.mkdirs();
                                    else folderCreated = true;
                                }
                            } else {
                                File f = new File(dlgName);
                                if (!f.exists()) folderCreated = f.mkdirs();
                                else if (!f.isDirectory()) folderCreated = f.mkdirs();
                                else folderCreated = true;
                            }
                        } else
                            folderCreated = dlg.storage.provider == 5 ? AccountUtil.makeDirs(dlg.getContext(), dlgName) : false;

                        if(!folderCreated)
                            return 5;
                    }

                    // With save_image_replace_file off, a page whose target name already exists is
                    // skipped with code 2 rather than overwritten.
                    boolean canReplaceFile = KuroReaderApp.getInstance().prefs.getBooleanPreference("save_image_replace_file", true);
                    // Fixed for the whole run: true writes pages as DocumentFile entries under a
                    // tree URI, false writes through FileOutputStream.
                    boolean hasFileSaf = dlg.storage.provider == 5 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()); // for SAF operations
                    Uri dirUri = null;

                    if(hasFileSaf)
                        if((dirUri = AccountUtil.getDocumentUri(dlgName)) == null) return 5;

                    // Used only to send the media scanner broadcast; when it is null, no scan is
                    // requested.
                    Context ctx = dlg.getActivity();

                    int size = dlg.pageIndexes.size();
                    int count = 0;
                    int saved = 0;
                    // Each entry pairs a zero-based page index with its error code; the list feeds
                    // both the single-page result and the multi-page summary.
                    ArrayList<Pair<Integer, Integer>> failedPages = new ArrayList<>();

                    for (int pageIndex : dlg.pageIndexes)
                    {
                        if(dlg.cancelled)
                            return 9;

                        OutputStream stream = null;
                        count++;
                        // Posts the total and the one-based count to the main looper, for example
                        // 2 of 5 while the second page is handled.
                        new Handler(Looper.getMainLooper()).post(new ProgressUpdateTask(dlg, size, count, 2));

                        // fname is the page's name inside the archive and may contain folders. ext
                        // holds Utils.getFileName of it and is the base for every naming style.
                        String fname = dlg.page.getPageName(pageIndex), ext = Utils.getFileName(fname);
                        String naming = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("save_image_naming", "original");
                        String filenamePrefix = "";

                        // With save_image_keep_folders on, an archive page such as "ch1/p001.jpg"
                        // keeps "ch1/" in front of its new name; folder sources never do.
                        if(KuroReaderApp.getInstance().prefs.getBooleanPreference("save_image_keep_folders", false) && fname.contains("/") && !dlg.isFolderSource)
                            filenamePrefix = fname.substring(0, fname.lastIndexOf("/") + 1);
                        String comicName = Utils.getBaseName(dlg.page.archivePath);
                        String realName = ext;
                        // Example with ext "p001.jpg" and comic "Vol1": original gives "p001.jpg"
                        // and filename_prefix gives "Vol1_p001.jpg". comic_prefix puts the built
                        // chapter title and "_" in front, and custom_prefix joins the stored
                        // prefix with PathUtils.concat. Any other value keeps ext without the
                        // folder prefix.
                        switch (naming) {
                            case "original":
                                realName = filenamePrefix.concat(ext);
                                break;
                            case "comic_prefix":
                                realName = filenamePrefix + Utils.buildChapterTitle(FileNameParser.parse(comicName), new File(dlg.page.archivePath)) + "_" + ext;
                                break;
                            case "filename_prefix":
                                realName = filenamePrefix + comicName + "_" + ext;
                                break;
                            case "custom_prefix":
                                String prefix = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("save_image_custom_prefix", "");
                                realName = PathUtils.concat(filenamePrefix, prefix, ext);
                                break;
                            default:
                                break;
                        }

                        // A name with a ".." segment is refused with code 3, so no page can land
                        // above dlgName.
                        if(!isWithinFolder(realName)) {
                            failedPages.add(new Pair<>(pageIndex, 3));
                            dlg.updateProgress(failedPages.size());
                            continue;
                        }

                        boolean ignoreFile = false;
                        if(!canReplaceFile && new File(dlgName, realName).exists()) {
                            ignoreFile = true;
                            failedPages.add(new Pair<>(pageIndex, 2));
                            dlg.updateProgress(failedPages.size());
                        }

                        if(!ignoreFile) {
                            String realPath;
                            Uri realDirUri;
                            // scanDir follows the directory actually written to, so the media scan
                            // names the saved file's real location.
                            String scanDir = dlgName;
                            // Add parent folder
                            if (realName.contains("/")) {
                                // Joins dlgName and the page's folder part with single slashes:
                                // "/x/Vol1/" and "ch1" become "/x/Vol1/ch1/".
                                String[] parts = new String[]{dlgName, realName.substring(0, realName.lastIndexOf("/"))};
                                StringBuilder pathBuilder = new StringBuilder();
                                for (String part : parts) {
                                    if (part.charAt(0) != '/')
                                        pathBuilder.append('/');
                                    if (part.charAt(part.length() - 1) == '/')
                                        pathBuilder.append(part.substring(0, part.length() - 1));
                                    else
                                        pathBuilder.append(part);
                                }
                                realPath = pathBuilder.append('/').toString();
                                scanDir = realPath;

                                boolean folderCreated;
                                // For storage access framework writes the folder is reached by URI
                                // and realPath is cleared. With file access realPath stays and
                                // realDirUri is cleared. Which one is set later decides the kind
                                // of stream opened.
                                if (dlg.storage.provider == 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (!Environment.isExternalStorageManager()) {
                                            folderCreated = AccountUtil.makeDirs(dlg.getContext(), realPath);
                                            realDirUri = AccountUtil.getDocumentUri(realPath);
                                            realPath = null;
                                        } else {
                                            File f = new File(realPath);
                                            if (!f.exists()) folderCreated = f.mkdirs();
                                            else if (!f.isDirectory()) folderCreated = f.mkdirs();
                                            else folderCreated = true;
                                            realDirUri = null;
                                        }
                                    } else {
                                        File f = new File(realPath);
                                        if (!f.exists()) folderCreated = f.mkdirs();
                                        else if (!f.isDirectory()) folderCreated = f.mkdirs();
                                        else folderCreated = true;
                                        realDirUri = null;
                                    }
                                } else if (dlg.storage.provider != 5) {
                                    realPath = null;
                                    realDirUri = null;
                                    folderCreated = false;
                                } else {
                                    folderCreated = AccountUtil.makeDirs(dlg.getContext(), realPath);
                                    realDirUri = AccountUtil.getDocumentUri(realPath);
                                    realPath = null;
                                }

                                // A subfolder that could not be made fails only this page with
                                // code 5; the loop moves on to the next page.
                                if (!folderCreated) {
                                    failedPages.add(new Pair<>(pageIndex, 5));
                                    dlg.updateProgress(failedPages.size());
                                    continue;
                                } else // Folder is ready, keep only the file name
                                    realName = Utils.getFileName(realName);
                            } else {
                                // A page without a folder part goes straight into dlgName and
                                // reuses the URI fetched before the loop.
                                realPath = dlgName;
                                realDirUri = dirUri;
                            }
                            try {
                                // createFile takes a MIME type derived from the name. A missing
                                // context or URI, or a null document, records code 3 for this
                                // page.
                                if (hasFileSaf) {
                                    if (dlg.getContext() != null && realDirUri != null) {
                                        DocumentFile document = DocumentFile.fromTreeUri(dlg.getContext(), realDirUri);
                                        document = document.createFile(Utils.getMimeType(realName), realName);
                                        if (document == null) {
                                            failedPages.add(new Pair<>(pageIndex, 3));
                                            dlg.updateProgress(failedPages.size());
                                            continue;
                                        } else stream = dlg.getContext().getContentResolver().openOutputStream(document.getUri());
                                    } else stream = null;
                                } else {
                                    if (realPath != null)
                                        stream = new FileOutputStream(new File(realPath, realName));
                                }

                                if (stream == null) {
                                    failedPages.add(new Pair<>(pageIndex, 3)); // Write error
                                    dlg.updateProgress(failedPages.size());
                                    continue;
                                } else {
                                    byte[] data = null;

                                    // In spread mode the page is rendered by
                                    // ReaderUtils.renderSpreadPage; otherwise the page data read
                                    // from the archive is written unchanged.
                                    if(dlg.page.spreadMode)
                                        data = ReaderUtils.renderSpreadPage(pageIndex, dlg.page);
                                    else
                                        data = dlg.page.readPageData(pageIndex);

                                    if (data == null) // Page processing error
                                    {
                                        stream.close();
                                        failedPages.add(new Pair<>(pageIndex, 7));
                                        dlg.updateProgress(failedPages.size());
                                        continue;
                                    }

                                    stream.write(data, 0, data.length);

                                    // Save image to storage
                                    stream.flush();
                                    stream.close();
                                    // Counts only fully written pages; after the loop this count
                                    // decides between success and the failure result.
                                    saved++;
                                    // Inform media scanner about the new file
                                    if(ctx != null) ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(scanDir, realName))));
                                }
                            } catch (Exception ex) {
                                // Any exception while opening or writing fails this page with code
                                // 3 after a best-effort close, and the loop continues.
                                try {
                                    if (stream != null)
                                        stream.close();
                                } catch (IOException ioException) {
                                }
                                ex.printStackTrace();
                                failedPages.add(new Pair<>(pageIndex, 3));
                            }
                            // The failure count is reposted after each write attempt, so the
                            // dialog shows the current tally.
                            dlg.updateProgress(failedPages.size());
                        }
                    }

                    if(saved != size) {
                        if (size == 1 && failedPages.size() == 1) // Dont show a dialog if it's a single page failure
                            code = failedPages.get(0).second;
                        else {
                            if(!failedPages.isEmpty()) {
                                StringBuilder errorBuilder = new StringBuilder();
                                final String pageStr = dlg.getString(R.string.toc_page);
                                for(Pair<Integer, Integer> p : failedPages) {
                                    if(errorBuilder.length() > 0) errorBuilder.append("\n");
                                    errorBuilder.append(String.format(pageStr, p.first + 1));
                                    errorBuilder.append(": ");
                                    errorBuilder.append(dlg.getString(errorMessageRes(p.second)));
                                }

                                new Handler(Looper.getMainLooper()).post(new ResultRunnable(dlg, failedPages, errorBuilder, 14));
                            }
                            code = 8;
                        }
                     } else
                        code = 0;
                }
            }

            return code;
        }

        /**
         * Splits on "/" and rejects only exact ".." segments: "a/../b.jpg" fails, while "..b.jpg"
         * and "a/./b.jpg" pass.
         */
        private static boolean isWithinFolder(String relativeName) {
            for (String part : relativeName.split("/")) {
                if (part.equals(".."))
                    return false;
            }
            return true;
        }

        /**
         * Posts a UiUpdateTask with the failure count to the main looper, so this can be called
         * from whatever thread runs saveAll.
         */
        public final void updateProgress(int errorCount) {
            new Handler(Looper.getMainLooper()).post(new UiUpdateTask(errorCount, 7, this));
        }

        //Error codes:
        //0= No error or failure
        //1= Internal app error
        //2= File already exists (skip file)
        //3= Failed to create file (IO error)
        //4= Storage read-only or no write perms
        //5= Failed to create folders (IO error)
        //6= Storage device not available
        //7= Failed to process image
        //8= Multiple page save process error
        //9= Process cancelled

        public static int errorMessageRes(int error) {
            // Codes 0, 1, 8 and 9 and any value not listed all return the internal app error
            // string.
            if(error == 2)
                return R.string.plugin_save_image_error_file_exists;
            else if(error == 3)
                return R.string.error_storage_write;
            else if(error == 4)
                return R.string.plugin_save_image_error_read_only;
            else if(error ==5)
                return R.string.plugin_save_image_error_mkdir;
            else if(error ==6)
                return R.string.cloud_error_storage_device;
            else if(error ==7)
                return R.string.error_opening_file;
            else
                return R.string.error_internal_app;
        }

        /**
         * Code 8 starts nothing, since saveAll posts its summary of failed pages before returning
         * it; every other code goes to a new SaveRunnerThread together with the snackbar flag.
         */
        public final void startSave(int code, boolean showSnack) {
            if(code != 8)
                new SaveRunnerThread(this, code, showSnack).start();
        }
    }

}
