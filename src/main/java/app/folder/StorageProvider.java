/*
 * Base class for a storage back end that the file manager browses. Subclasses describe themselves
 * through getInfo, list files through listFiles2 with a FileFilter, and open streams. The base
 * keeps the context, the listener, the current login and the home-row view. Optional operations
 * such as open, delete and listRoots default to false or an empty list.
 */
package app.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbData;
import app.files.FileManager;
import app.provider.ProviderInfo;
import app.reader.ActivityResults;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import smb.login.StatusException;

public abstract class StorageProvider {

    public FileManager listener;
    public final Context context;
    /**
     * Starts as an empty ServerLogin rather than null, so getLogin returns a non-null object
     * unless the field is reassigned.
     */
    public ServerLogin login = new ServerLogin();

    /**
     * Set by addHomeView to the last inflated home row.
     */
    public View view;

    public StorageProvider(Context context){
        this.context = context;
    }

    /**
     * Without an argument the context comes from the ActivityResults singleton.
     */
    public StorageProvider(){
        this.context = ActivityResults.getInstance().getContext();
    }

    /**
     * Looks up a saved connection in the app database; a null or "0" id returns null without a
     * lookup.
     */
    public static ServerLogin loginById(String id) {
        ServerLogin login = null;
        if(id != null && !id.equals("0")) {
            login = KuroReaderApp.getInstance().database.getConnection(id);
        }
        return login;
    }

    public abstract ProviderInfo getInfo();

    public abstract BreadcrumbData getDetails(FileHeader fileHeader);

    public abstract void connect();

    /**
     * Called before a folder is listed. The providers here open their connections as they list,
     * so there is nothing to prepare; connect() is the add-login action and is not for this.
     */
    public void load() {
    }

    public abstract void disconnect();

    public abstract boolean isConnected() throws StatusException;

    public abstract boolean rename(FileHeader file, String oldName, String newName) throws StatusException;

    public boolean open(@NonNull FileHeader file) throws StatusException {
        return false;
    }

    public abstract InputStream openStream(@NonNull FileHeader h, boolean write) throws IOException, StatusException;

    public abstract List listFavorites();

    public abstract List listRecent();

    public abstract ArrayList listShortcuts();

    /**
     * Default folders offered on the provider's home row; none unless a provider has them.
     */
    public ArrayList listRoots() {
        return new ArrayList();
    }

    /**
     * Deletes a file or folder; providers that can delete override this.
     */
    public boolean delete(FileHeader file) {
        return false;
    }

    public abstract ArrayList listFiles2(@Nullable FileHeader file, FileFilter filter) throws StatusException;

    /**
     * Default reads the header's own marked flag.
     */
    public boolean isMarked(FileHeader file) {
        return file.marked;
    }

    public final ServerLogin getLogin(){
        return this.login;
    }

    /**
     * Inflated with a null root, so the layout's root layout attributes are not applied, and
     * addView gives the row default ones. getInfo is called here, so it needs to return a title
     * resource.
     */
    public final void addHomeView(@NonNull LinearLayoutCompat parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.file_manager_home_provider,null);
        TextView title = view.findViewById(R.id.provider_title);
        title.setText(getInfo().titleRes);
        parent.addView(view);
    }

}
