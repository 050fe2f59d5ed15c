/*
 * Background worker that carries out the dialog's file action: mode 0 deletes each entry, and any
 * other mode renames. Each loop walks filePaths by index, waits while the dialog's cancelled flag
 * is set and reports the count handled through updateProgress. Entries marked by the
 * StorageProvider are handled by that provider. In deletion, provider 0 entries are deleted
 * through a DocumentFile from the granted tree and all others count as failures. When the file
 * manager fragment exists its list is updated on the UI thread, and the loop ends by dismissing
 * the dialog, after reporting any deletion failures.
 */
package app.dialogs;

import android.net.Uri;

import app.files.FileManager;
import app.folder.FileHeader;
import app.folder.StorageProvider;
import androidx.documentfile.provider.DocumentFile;
import app.reader.ui.TaskRunner;
import app.tasks.TaskRunnable;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class FileActionThread extends Thread {
    /**
     * 0 selects deletion; any other value selects rename.
     */
    public final int mode;
    public final FileActionDialog dialog;
    public FileActionThread(FileActionDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }
    @Override
    public final void run() {
        switch (mode){
            case 0: {
                FileActionDialog dlg = dialog;
                // Inicia a Ação
                int fails = 0;
                int total = dlg.filePaths.size();
                // Chooses the loop: without the fragment each entry opens its own FileManager, and
                // with it the fragment's current provider is used and its list updated.
                FileManagerFlexFragment fragment = dlg.findFileManagerFragment();
                if(fragment == null){
                    // ação na thread deletar arquivos de arquivos
                    int i = 0;
                    // i advances only after an entry is handled, so a continue taken while
                    // cancelled retries the same entry; for an empty list the loop exits at once.
                    while (true){
                        // aguarda enquanto a permissão de escrita é solicitada
                        if (dlg.cancelled){
                            continue;
                        }
                        if(i == total){
                            break;
                        }
                        FileHeader filePath = (FileHeader) dlg.filePaths.get(i);
                        // abre o provedor para executar a tarefa
                        FileManager fileManager = new FileManager(KuroReaderApp.getInstance().getApplicationContext());
                        fileManager.addDefaultProviders();
                        fileManager.openPath(filePath.toLocator());
                        StorageProvider provider = (StorageProvider) fileManager.comicInfo;
                        // Entries marked by the provider go through provider.open, and a false
                        // result counts as a failure. A thrown exception is printed and also
                        // counted in fails.
                        if(provider.isMarked(filePath)){
                            try {
                                if(!provider.open(filePath)){
                                    fails++;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                                fails++;
                            }
                        }
                        else if(filePath.provider == 0){
                            // A provider 0 entry that exists but fails to delete counts as a
                            // failure, while a file that doesn't exist counts as neither.
                            try {
                                if(!dlg.cancelled) {
                                    DocumentFile file = FileActionDialog.resolveDocumentFile(dlg, filePath.toFile().getAbsolutePath(), dlg.getContext());
                                    if(file != null){
                                        if(file.exists()) {
                                            if(!file.delete()){
                                                fails++;
                                            }
                                        }
                                    } else if (dlg.cancelled) {
                                        // the same entry is retried once the permission is granted
                                        continue;
                                    }
                                }
                            } catch (Exception e){
                                // An exception here is printed and broadcast to the app log but is
                                // not added to fails.
                                e.printStackTrace();
                                KuroReaderApp.getInstance().broadcastLog("FileActionsFragmentDialog -> delete() : "+e.getMessage());
                            }
                        }else{
                            // Entries neither marked nor on provider 0 count as failures without
                            // any attempt.
                            fails++;
                        }
                        i++;
                        // Reports the count handled so far, e.g. 3 after the third entry.
                        dlg.updateProgress(i);
                    }
                }
                else {
                    // ação no fragment deletar arquivos de arquivos
                    StorageProvider currentProvider = (StorageProvider) fragment.fileManager.comicInfo;
                    // With no current provider nothing is processed, but the dialog is still
                    // dismissed below.
                    if(currentProvider != null) {
                        int i = 0;
                        while (true) {
                            // aguarda enquanto a permissão de escrita é solicitada
                            if (dlg.cancelled) {
                                continue;
                            }
                            if (i == total) {
                                break;
                            }
                            FileHeader filePath = (FileHeader) dlg.filePaths.get(i);
                            if(currentProvider.isMarked(filePath)) {
                                try {
                                    if(currentProvider.open(filePath)){
                                        // The fragment's list is updated only when the action
                                        // succeeded, on the UI thread that owns the list.
                                        fragment.hostActivity.runOnUiThread(() -> fragment.updateItem(filePath, null, !filePath.folder ? 1 : 0));
                                    }
                                    else {
                                        fails++;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    fails++;
                                }
                            }
                            else if(filePath.provider == 0){
                                try {
                                    if(!dlg.cancelled) {
                                        DocumentFile file = FileActionDialog.resolveDocumentFile(dlg, filePath.toFile().getAbsolutePath(), dlg.getContext());
                                        if(file != null){
                                            if(file.exists()) {
                                                if(file.delete()){
                                                    // atualiza o resultado
                                                    fragment.hostActivity.runOnUiThread(() -> fragment.updateItem(filePath, null, !filePath.folder ? 1 : 0));
                                                }
                                                else {
                                                    fails++;
                                                }
                                            }
                                        } else if (dlg.cancelled) {
                                            // the same entry is retried once the permission is granted
                                            continue;
                                        }
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                    KuroReaderApp.getInstance().broadcastLog("FileActionsFragmentDialog -> delete() : "+e.getMessage());
                                }
                            }else{
                                fails++;
                            }
                            i++;
                            dlg.updateProgress(i);
                        }
                    }
                    // inform fails and ends the dialog
                    if(fails != 0) {
                        // The error message is posted on the UI thread, with variant 0 on the
                        // fragment path and variant 1 on the standalone path.
                        dlg.getActivity().runOnUiThread(new DeleteErrorRunnable(this, fails, 0));
                    }
                    dlg.dismiss();
                    break;
                }
                // inform fails and ends the dialog
                if(fails != 0) {
                   dlg.getActivity().runOnUiThread(new DeleteErrorRunnable(this, fails, 1));
                }
                dlg.dismiss();
            }
            break;
            // Rename: only entries marked by the fragment's provider are renamed; without the
            // fragment, or for unmarked entries, the loop just advances. The new name is always
            // the trimmed text of the rename field.
            default:{
                // ação na thread renomear arquivos
                FileActionDialog dlg = dialog;
                // Inicia a Ação
                int total = dlg.filePaths.size();
                FileManagerFlexFragment fragment = dlg.findFileManagerFragment();
                int i = 0;
                while (true){
                    // aguarda enquanto a permissão de escrita é solicitada
                    if(dlg.cancelled){
                        continue;
                    }
                    // Unlike deletion, the end of this loop dismisses and returns directly.
                    if(i == total){
                        dlg.dismiss();
                        return;
                    }
                    FileHeader filePath = (FileHeader) dlg.filePaths.get(i);
                    if((fragment != null && ((StorageProvider) fragment.fileManager.comicInfo).isMarked(filePath))){
                        try {
                            // The new path comes from Utils.replaceLastName given the old path,
                            // old filename and trimmed input, and the same input is passed as the
                            // new name.
                            if (((StorageProvider) fragment.fileManager.comicInfo)
                                    .rename(filePath, Utils.replaceLastName(filePath.path, filePath.filename, dlg.renameLayout.getEditText().getText().toString().trim()), dlg.renameLayout.getEditText().getText().toString().trim())) {
                                // On success, a copy of the entry gets the new filename and path,
                                // plus a uri with the URI-encoded name when one exists; TaskRunner
                                // mode 7 receives the old and new entries on the UI thread.
                                FileHeader renamedItem = new FileHeader();
                                renamedItem.copyFrom(filePath);
                                renamedItem.filename = dlg.renameLayout.getEditText().getText().toString().trim();
                                renamedItem.path =  Utils.replaceLastName(filePath.path, filePath.filename, dlg.renameLayout.getEditText().getText().toString().trim());
                                if(filePath.uri != null){
                                    renamedItem.uri =  Uri.parse(
                                                Utils.replaceLastName(filePath.uri.toString(),
                                                    Utils.getFileName(filePath.uri.toString()), Uri.encode(dlg.renameLayout.getEditText().getText().toString().trim())
                                                )
                                            );
                                }
                                dlg.getActivity().runOnUiThread(new TaskRunner(fragment, filePath, renamedItem, 7, false));
                            } else {
                                // error
                                dlg.getActivity().runOnUiThread(new TaskRunnable(24,this));
                            }
                        } catch (Exception e) {
                            // The exception is printed and reported, and the loop moves on to the next entry.
                            e.printStackTrace();
                            dlg.getActivity().runOnUiThread(new TaskRunnable(24,this));
                        }
                    }
                    // The index advances for every entry, renamed or not, so progress always
                    // reaches the total.
                    i++;
                    dlg.updateProgress(i);
                }
            }
        }
    }
}
