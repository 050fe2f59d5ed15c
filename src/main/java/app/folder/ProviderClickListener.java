/*
 * Click handler bound to one storage provider: action code 0 disconnects it, and any other code
 * calls connect, which StorageProvider describes as the add-login action.
 */
package app.folder;

import android.view.View;

import androidx.annotation.NonNull;

public final class ProviderClickListener implements View.OnClickListener {
    public final StorageProvider provider;
    public final int action;

    public ProviderClickListener(@NonNull StorageProvider provider, int action){
        this.action = action;
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 0:
                provider.disconnect();
                break;
            default:
                provider.connect();
                break;
        }
    }
}
