/*
 * Click handler that makes the file manager switch its current location to the stored file header
 * on the stored storage provider.
 */
package app.folder;

import android.view.View;

import androidx.annotation.NonNull;

import app.files.FileManager;

public final class ActionClickListener implements View.OnClickListener {
    public final FileManager listener;
    public final FileHeader file;
    public final StorageProvider provider;
    /**
     * Action code read in onClick; 0 and every other value lead to the same setCurrentPath call.
     */
    public final int action;

    public ActionClickListener(@NonNull FileManager listener, @NonNull FileHeader file, @NonNull StorageProvider provider, int action){
        this.action = action;
        this.listener = listener;
        this.file = file;
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 0:
                listener.setCurrentPath(file, provider);
                break;
            default:
                listener.setCurrentPath(file, provider);
                break;
        }
    }
}
