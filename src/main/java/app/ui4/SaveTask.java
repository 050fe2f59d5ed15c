/*
 * Finishes saving an edited comic after the new archive has been written. With overwrite set, it
 * swaps the new archive in for the original. The original is renamed to a backup, the new file
 * takes the original's name with a .cbz extension, and the backup is deleted unless keepBackup is
 * set. When updateMetadata is also set, the library record found by the old path is refreshed and
 * saved. Mode 0 handles plain files with target as a String path, and any other mode handles
 * documents through the Storage Access Framework with target as a Uri. On success the save panel
 * switches to its saved state; on a failure it reports through the state's showTip or showCount
 * and returns without touching the panel.
 */
package app.ui4;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.codec.AccountUtil;
import app.comicinfo2.ComicInfo;
import app.library3.FileNameParser;
import app.reader.ReaderUtils;
import app.util.PathUtils;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;

public final class SaveTask implements Runnable {
    public final int mode;
    /**
     * Gives access to the editor activity and to the error reporting used on failure.
     */
    public final ComicEditorUiUpdater state;
    public final boolean overwrite;
    /**
     * The written archive: a String file path in mode 0 and a document Uri otherwise. The wrong
     * type makes the cast in run throw ClassCastException.
     */
    public final Comparable target;
    /**
     * Keeps the .bak copy of the original after a successful swap.
     */
    public final boolean keepBackup;
    /**
     * Rewrites the library entry of the original after the swap; it is only read when overwrite is
     * set.
     */
    public final boolean updateMetadata;
    public final LinearProgressIndicator progressBar;
    public final TextView statusLabel;
    public final ImageView statusIcon;
    public final TextView statusText;
    public final TextView nameText;
    public final MaterialButton continueButton;
    public final MaterialButton finishButton;
    /**
     * Root of the save panel, inside which saving_layout is looked up.
     */
    public final View rootView;

    /**
     * Parameter names differ from the fields they fill, as the assignments below show; for example
     * done becomes updateMetadata, and pageCount becomes nameText.
     */
    public SaveTask(ComicEditorUiUpdater state, boolean overwrite, Comparable target, boolean keepBackup, boolean done, LinearProgressIndicator progressBar, TextView inProgress, ImageView icon, TextView loadMessage, TextView pageCount, MaterialButton router, MaterialButton cancelButton, View rootView, int mode) {
        this.mode = mode;
        this.state = state; this.overwrite = overwrite; this.target = target; this.keepBackup = keepBackup; this.updateMetadata = done; this.progressBar = progressBar; this.statusLabel = inProgress; this.statusIcon = icon; this.statusText = loadMessage; this.nameText = pageCount; this.continueButton = router; this.finishButton = cancelButton; this.rootView = rootView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                String parentPath = (String)target;
                ComicEditorUiUpdater updateNew = this.state;
                ComicEditorNewActivity compilerTheme = updateNew.activity;
                // Without overwrite, the written file stays where it is and only the panel is
                // updated.
                if (this.overwrite) {
                    File file = compilerTheme.fileHeader.toFile();
                    // Checked before any rename, so a read-only original is left untouched.
                    if (!file.exists() || !file.canWrite()) {
                        updateNew.showTip("Could not modify original file. The file is not writable.");
                        return;
                    }
                    String oldName = file.getAbsolutePath();
                    // First step: the original moves to its backup path. If this fails, nothing
                    // has changed yet.
                    if (!file.renameTo(new File(PathUtils.concat(oldName, ".bak")))) {
                        updateNew.showCount(R.string.error_temporary_file);
                        return;
                    }
                    // The swapped-in file always gets the .cbz extension, whatever extension the
                    // original had.
                    File newValue = new File(Utils.removeExtension(oldName) + ".cbz");
                    // If this rename fails, the original is moved back from its .bak path.
                    if (!new File(parentPath).renameTo(newValue)) {
                        new File(PathUtils.concat(oldName, ".bak")).renameTo(file);
                        updateNew.showCount(R.string.error_storage_write);
                        return;
                    }
                    // The backup is deleted only after the new file is in place, and a failed
                    // delete is not reported.
                    if (!this.keepBackup) {
                        new File(PathUtils.concat(oldName, ".bak")).delete();
                    }
                    if (this.updateMetadata) {
                        // Looked up by the original path from before the swap, since the record
                        // still stores that path.
                        ComicBookData comicBookData = KuroReaderApp.getInstance().database.getComicByPath(oldName);
                        if (comicBookData != null) {
                            ComicInfo comicInfo = compilerTheme.comicMetadata;
                            // A count of 0 means the pages were not counted yet. The PageCount tag
                            // is used instead, and the result is written back into the editor's
                            // metadata.
                            if (comicInfo.pageCount == 0) {
                                comicInfo.pageCount = comicInfo.getTagInt("PageCount");
                            }
                            int numPages = comicInfo.pageCount;
                            comicBookData.numPages = numPages;
                            // With zero pages, only numPages changes on the in-memory record, and
                            // nothing is saved.
                            if (numPages != 0) {
                                comicBookData.xml = ComicInfo.toXmlString(compilerTheme.comicMetadata);
                                // Title, tag, year, chapter and volume come from the new file
                                // name, not from the metadata.
                                FileNameParser compileReplaceNotice = FileNameParser.parse(newValue.getName());
                                comicBookData.COMPILED_NAME = compileReplaceNotice.title;
                                // An empty parsed title falls back to the name of the folder that
                                // holds the file.
                                if (compileReplaceNotice.title.isEmpty() && newValue.getParentFile() != null) {
                                    comicBookData.COMPILED_NAME = newValue.getParentFile().getName();
                                }
                                comicBookData.author = compileReplaceNotice.tag;
                                comicBookData.filepath = newValue.getParent();
                                comicBookData.FILENAME = newValue.getName();
                                comicBookData.type = "cbz";
                                comicBookData.fileSize = newValue.length();
                                comicBookData.year = compileReplaceNotice.year;
                                comicBookData.CHAPTER = compileReplaceNotice.chapter;
                                if (compileReplaceNotice.volume != null) {
                                    // A single-character volume gets a leading zero, so "3"
                                    // becomes "03", while "12" stays as it is.
                                    comicBookData.VOLUME = compileReplaceNotice.volume.length() == 1 ? "0" + compileReplaceNotice.volume : compileReplaceNotice.volume;
                                }
                                if (comicBookData.xml != null) {
                                    // Parsed again from the XML just written, so the series lookup
                                    // below sees the edited metadata.
                                    comicBookData.metadata = ComicInfo.parseOrEmpty(comicBookData.xml);
                                }
                                // The metadata's series is used first; the title parsed from the
                                // name is used only when that series is null.
                                String series = comicBookData.metadata.getSeries() != null ? comicBookData.metadata.getSeries() : compileReplaceNotice.title;
                                String coverPath = comicBookData.cover;
                                int serieId;
                                if (series != null) {
                                    int unitClass = KuroReaderApp.getInstance().database.getSerieId(series);
                                    // An unknown series, for which getSerieId returns -1, is
                                    // inserted with the comic's current cover, and the new row id
                                    // is narrowed to int. A null series gives -1.
                                    serieId = unitClass == -1 ? (int) KuroReaderApp.getInstance().database.insertSerie(new String[]{series, coverPath, null}) : unitClass;
                                } else {
                                    serieId = -1;
                                }
                                comicBookData.serieId = serieId;
                                // The record is saved to the database first, and then the app's
                                // in-memory copy is updated.
                                KuroReaderApp.getInstance().database.updateComic(comicBookData);
                                KuroReaderApp.getInstance().updateComicBook(comicBookData);
                            }
                        }
                    }
                }
                // Saved state: the name field shows the full path of the written file, and the
                // finish button appears beside continue editing.
                this.progressBar.setProgress(100);
                this.statusLabel.setVisibility(View.VISIBLE);
                this.statusIcon.setVisibility(View.VISIBLE);
                this.statusText.setText(R.string.edit_comic_save_saved);
                this.nameText.setVisibility(View.VISIBLE);
                this.nameText.setText(parentPath);
                this.continueButton.setText(R.string.metadata_editor_continue_editing);
                this.finishButton.setVisibility(View.VISIBLE);
                ReaderUtils.expandHeight(this.rootView.findViewById(R.id.saving_layout));
                break;
            // Every mode other than 0 lands here. It performs the same swap through document
            // renames, which take file names rather than full paths.
            default:
                Uri path = (Uri)target;
                ComicEditorUiUpdater updateNewUpdated = this.state;
                ComicEditorNewActivity compilerThemeCompiled = updateNewUpdated.activity;
                if (this.overwrite) {
                    // Kept for the library lookup, because fileHeader.path is changed below.
                    String oldPath = compilerThemeCompiled.fileHeader.path;
                    Uri backupUri;
                    try {
                        // The backup URI is built before the rename, and it has to point at the
                        // document as renamed to its filename plus .bak.
                        backupUri = AccountUtil.pathToUri(compilerThemeCompiled.fileHeader.path + ".bak");
                        // Renames the original document in place to its file name with .bak added.
                        if (!AccountUtil.renameDocument(AccountUtil.pathToUri(compilerThemeCompiled.fileHeader.path), compilerThemeCompiled.fileHeader.filename + ".bak")) {
                            updateNewUpdated.showTip("Could not create SAF backup file. The file is not writable.");
                            return;
                        }

                        // Changes fileHeader.path itself to end in .cbz, for example /x/book.cbr
                        // becomes /x/book.cbz. The library lookup below uses the path saved before.
                        if (!compilerThemeCompiled.fileHeader.path.endsWith(".cbz")) {
                            // A path with no dot makes substring throw, and the catch below
                            // reports that as a not-writable original.
                            compilerThemeCompiled.fileHeader.path = compilerThemeCompiled.fileHeader.path.substring(0, compilerThemeCompiled.fileHeader.path.lastIndexOf('.')) + ".cbz";
                        }
                        // The written document takes the final file name, for example book.cbz.
                        if (!AccountUtil.renameDocument(path, Utils.getFileName(compilerThemeCompiled.fileHeader.path))) {
                            updateNewUpdated.showTip("Could not finish writing SAF file.");
                            return;
                        }
                    } catch (Exception e) {
                        updateNewUpdated.showTip("Could not modify original SAF file. The file is not writable.");
                        return;
                    }
                    // A failed or throwing delete stops before the panel is updated, although the
                    // new file is already in place.
                    if (!this.keepBackup) {
                        try {
                            if (!AccountUtil.deleteDocument(backupUri)) {
                                updateNewUpdated.showTip("Could not delete original SAF file. The file is not writable.");
                                return;
                            }
                        } catch (Exception e) {
                            updateNewUpdated.showTip("Could not modify original SAF file. The file is not writable.");
                            return;
                        }
                    }
                    if (this.updateMetadata) {
                        // Looked up by the old path, as in the file branch.
                        ComicBookData comicBookData2 = KuroReaderApp.getInstance().database.getComicByPath(oldPath);
                        if (comicBookData2 != null) {

                            ComicInfo comicInfo2 = compilerThemeCompiled.comicMetadata;
                            if(comicInfo2.pageCount == 0) {
                                comicInfo2.pageCount = comicInfo2.getTagInt("PageCount");
                            }
                            int numPages2 = comicInfo2.pageCount;
                            comicBookData2.numPages = numPages2;
                            // Unlike the file branch, here the XML is set before the page-count
                            // check.
                            comicBookData2.xml = ComicInfo.toXmlString(compilerThemeCompiled.comicMetadata);
                            if (numPages2 != 0) {
                                // Built from the rewritten path, so the parsed name and the length
                                // refer to the .cbz name. length() returns 0 when that path is not
                                // a readable plain file.
                                File file2 = new File(compilerThemeCompiled.fileHeader.path);
                                FileNameParser loadParts = FileNameParser.parse(file2.getName());
                                comicBookData2.COMPILED_NAME = loadParts.title;
                                if (loadParts.title.isEmpty() && file2.getParentFile() != null) {
                                    comicBookData2.COMPILED_NAME = file2.getParentFile().getName();
                                }
                                comicBookData2.author = loadParts.tag;
                                comicBookData2.filepath = file2.getParent();
                                comicBookData2.FILENAME = file2.getName();
                                comicBookData2.type = "cbz";
                                comicBookData2.fileSize = file2.length();
                                comicBookData2.year = loadParts.year;
                                comicBookData2.CHAPTER = loadParts.chapter;
                                if (loadParts.volume != null) {
                                    comicBookData2.VOLUME = loadParts.volume.length() == 1 ? "0" + loadParts.volume : loadParts.volume;
                                }
                                if (comicBookData2.xml != null) {
                                    comicBookData2.metadata = ComicInfo.parseOrEmpty(comicBookData2.xml);
                                }
                                String series2 = comicBookData2.metadata.getSeries() != null ? comicBookData2.metadata.getSeries() : loadParts.title;
                                String coverPath2 = comicBookData2.cover;
                                int serieId2;
                                if (series2 != null) {
                                    int unitClass2 = KuroReaderApp.getInstance().database.getSerieId(series2);
                                    serieId2 = unitClass2 == -1 ? (int) KuroReaderApp.getInstance().database.insertSerie(new String[]{series2, coverPath2, null}) : unitClass2;
                                } else {
                                    serieId2 = -1;
                                }
                                comicBookData2.serieId = serieId2;
                                KuroReaderApp.getInstance().database.updateComic(comicBookData2);
                                KuroReaderApp.getInstance().updateComicBook(comicBookData2);
                            }
                        }
                    }
                }
                this.progressBar.setProgress(100);
                this.statusLabel.setVisibility(View.VISIBLE);
                this.statusIcon.setVisibility(View.VISIBLE);
                this.statusText.setText(R.string.edit_comic_save_saved);
                this.nameText.setVisibility(View.VISIBLE);
                // Only the last segment of the document URI is shown, not a full path.
                this.nameText.setText(path.getLastPathSegment());
                this.continueButton.setText(R.string.metadata_editor_continue_editing);
                // After an overwrite through documents, the continue-editing button is hidden, so
                // only finish remains.
                if (this.overwrite) {
                    this.continueButton.setVisibility(View.GONE);
                }
                this.finishButton.setVisibility(View.VISIBLE);
                ReaderUtils.expandHeight(this.rootView.findViewById(R.id.saving_layout));
                break;
        }
    }
}
