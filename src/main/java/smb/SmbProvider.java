package smb;

import app.folder.FileFilter;
import app.folder.FileHeader;
import app.folder.FileSortComparator;
import app.folder.ProviderCapability;
import app.folder.ServerLogin;
import app.folder.StorageProvider;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbData;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import smb.login.SmbLoginFragment;
import smb.login.StatusException;
import app.reader.ReaderUtils;
import app.reader.TaggedCallback;
import app.accessibility.HostDelegate;
import app.comic.content.ActivityHolder;
import app.comic.content.SmbClient;
import app.comic.content.StreamFactory;
import app.database.LibraryDatabase;
import app.database.ComicColumns;
import app.util.ConnectionFactory;
import app.metadata.util.ConnectionType;
import app.provider.ProviderInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.common.SmbPath;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.transport.RPCTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import jcifs.CIFSException;

import jcifs.SmbResourceLocator;
import jcifs.smb.SmbFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Provider for SMB network shares; most methods read the inherited login field or getLogin(), so a
 * login has to be in place before listing, opening, renaming or deleting.
 */
public final class SmbProvider extends StorageProvider {

    /* SMB backend in use: 1 for jcifs, 2 for smbj */
    public int smbBackend;

    /**
     * Picks the backend from the preference "files_smb_backend" on Android O and later: the
     * default "smbj" gives 2, and any other stored value gives 1. Below O, jcifs (1) is always
     * used.
     */
    public SmbProvider() {
        smbBackend = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            smbBackend = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("files_smb_backend", "smbj").equals("smbj") ? 2 : 1;
    }

    /**
     * Opens the login dialog, which reports back through a TaggedCallback bound to this provider.
     * The context must be an AppCompatActivity, because the cast is needed to reach its fragment
     * manager.
     */
    @Override
    public void connect() {
        SmbLoginFragment loginDialog = new SmbLoginFragment();
        loginDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        loginDialog.overlayController = new TaggedCallback(12, SmbProvider.this);
        loginDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "cloud_login_dialog");
    }

    /**
     * Does no work; sessions cached by SmbSessions or HostDelegate are left open.
     */
    @Override
    public void disconnect() {

    }

    /**
     * Returns true once the library call returns and false on any exception, after printing the
     * stack trace. No StatusException is thrown from here.
     */
    @Override
    public boolean delete(FileHeader fileHeader) {
        try {
            if (smbBackend == 1) {
                String smbUri = "smb://" + login.host;
                StreamFactory streamFactory = SmbSessions.getInstance().getFactory(login);
                SmbFile smbFile = new SmbFile((smbUri + fileHeader.path + "/").replace('\\', '/'), streamFactory.auth);
                smbFile.delete();
                return true;
            } else {
                SmbClient smb = HostDelegate.getInstance().findOrCreateEntry(login);
                // With smbj, the work uses fileHeader.uri rather than path, so uri must be set.
                // The host and the decoded path are rejoined as //host/path so that SmbPath.parse
                // can split off the share name.
                String smbUri = "//".concat(fileHeader.uri.getHost()).concat(fileHeader.uri.getPath());
                if (fileHeader.uri.getFragment() != null && !fileHeader.uri.getFragment().isEmpty())
                    smbUri += "#" + fileHeader.uri.getFragment();
                SmbPath uribj = SmbPath.parse(smbUri);
                String actualPath = uribj.getPath();

                DiskShare share = (DiskShare) smb.getSession().connectShare(uribj.getShareName());
                // Folders are removed with the recursive flag set, so a folder's contents go with
                // it. Files use rm.
                if (fileHeader.folder) {
                    share.rmdir(actualPath, true);
                    return true;
                } else {
                    share.rm(actualPath);
                    return true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads every saved login for this provider type, sorted by name. When there are no rows, the
     * result is an empty list.
     */
    @Override
    public List<ServerLogin> listFavorites() {
        LibraryDatabase database = KuroReaderApp.getInstance().database;
        int type = getInfo().type;
        ArrayList<ServerLogin> favorites = new ArrayList<>();
        // The selection is built by string concatenation from the type name of getInfo().type,
        // which is 4. It is not passed as a bound argument.
        String selection = "type= " + ConnectionType.typeName(type);
        Cursor cursor = ((SQLiteDatabase) database.connectionsDb).query("connections", ComicColumns.CONNECTION_COLUMNS, selection, null, null, null, "name ASC");
        // moveToFirst is false for an empty result, which skips the loop. The cursor is still
        // closed below.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            int typeIndex = cursor.getColumnIndex("type");
            int nameIndex = cursor.getColumnIndex("name");
            int hostIndex = cursor.getColumnIndex("host");
            int hostIpIndex = cursor.getColumnIndex("host_ip");
            int portIndex = cursor.getColumnIndex("port");
            int startPathIndex = cursor.getColumnIndex("start_path");
            int anonymousIndex = cursor.getColumnIndex("anonymous");
            int usernameIndex = cursor.getColumnIndex("username");
            int passwordIndex = cursor.getColumnIndex("password");
            int extraIndex = cursor.getColumnIndex("extra");
            do {
                ServerLogin entry = new ServerLogin();
                // Column values are copied into the fields exactly as written here: the row _id
                // goes into providerType, and the converted type code goes into id. Other code
                // that reads these fields relies on this layout.
                entry.providerType = cursor.getInt(idIndex);
                entry.id = ConnectionFactory.connectionTypeFromCode(cursor.getInt(typeIndex));
                entry.name = cursor.getString(nameIndex);
                entry.host = cursor.getString(hostIndex);
                entry.share = cursor.getString(hostIpIndex);
                entry.port = cursor.getInt(portIndex);
                entry.basePath = cursor.getString(startPathIndex);
                // anonymous == 1 marks a guest login. Any other stored value is treated as a login
                // with credentials, whose stored password is decrypted.
                entry.guest = cursor.getInt(anonymousIndex) == 1;
                entry.user = cursor.getString(usernameIndex);
                // guest entries carry no password
                if (!entry.guest) {
                    entry.password = Utils.decryptString(cursor.getString(passwordIndex));
                }
                entry.token = cursor.getString(extraIndex);
                favorites.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return favorites;
    }

    /**
     * Builds breadcrumb entries from a slash-separated path. The first segment is always shown as
     * the login's name with path "/", and every later non-empty segment adds an entry whose path
     * is the prefix up to and including it.
     */
    @Override
    public BreadcrumbData getDetails(FileHeader fileHeader) {
        BreadcrumbData details = new BreadcrumbData();
        details.entries = new ArrayList<>();
        details.root = 3;
        // String.split drops trailing empty strings, so "/" splits into an empty array. That case
        // takes the first branch and produces only the root entry.
        String[] path = fileHeader.path.split("/");
        if(path.length == 0) {
            BreadcrumbEntry entry = new BreadcrumbEntry();
            entry.title = login.name;
            entry.path = "/";
            entry.iconRes = this.getInfo().iconRes;
            details.entries.add(entry);
        } else {
            // Example: "/Comics/One" splits into ["", "Comics", "One"]. Index 0 adds the root
            // entry, index 1 adds "Comics" with path "/Comics/", and index 2 adds "One" with path
            // "/Comics/One/". A path without a leading slash, such as "Comics", has its first
            // segment replaced by the root entry.
            for (int i = 0; i < fileHeader.path.split("/").length; i++) {
                if (i == 0) {
                    BreadcrumbEntry entry = new BreadcrumbEntry();
                    entry.title = login.name;
                    entry.path = "/";
                    entry.iconRes = this.getInfo().iconRes;
                    details.entries.add(entry);
                } else if(!path[i].equals("")) {
                    BreadcrumbEntry entry = new BreadcrumbEntry();
                    entry.title = path[i];
                    StringBuilder current = new StringBuilder();
                    for(int j = 0; j <= i; j++) {
                        current.append(path[j]).append("/");
                    }
                    entry.path = current.toString();
                    details.entries.add(entry);
                }
            }
        }
        // The last entry, which is the deepest folder, is marked as selected. When only the root
        // entry exists, this index is 0.
        details.selectedIndex = details.entries.size() - 1;
        details.path = fileHeader.path;
        return details;
    }

    /**
     * Returns a fixed set of capability flags for this provider. Arrays.asList gives a fixed-size
     * list, so callers cannot add or remove elements.
     */
    @Override
    public List<ProviderCapability> listRecent() {
        return Arrays.asList(new ProviderCapability[]{ProviderCapability.REQUIRES_LOGIN, ProviderCapability.FAST_ACCESS,
                ProviderCapability.REQUIRES_DOWNLOAD, ProviderCapability.FILE_OPTIONS, ProviderCapability.FOLDER_OPTIONS,
                ProviderCapability.SUPPORT_IMAGE_READ, ProviderCapability.CREATE, ProviderCapability.DELETE,
                ProviderCapability.RENAME, ProviderCapability.GET_TYPE, ProviderCapability.GET_LAST_MODIFIED,
                ProviderCapability.LIST_CHILDREN, ProviderCapability.READ_CONTENT, ProviderCapability.URI,
                ProviderCapability.WRITE_CONTENT, ProviderCapability.APPEND_CONTENT,
                ProviderCapability.RANDOM_ACCESS_READ, ProviderCapability.RANDOM_ACCESS_WRITE,
                ProviderCapability.MINIMAL_MODE, ProviderCapability.NORMAL_MODE});
    }

    @Override
    public ProviderInfo getInfo() {
        // A new ProviderInfo is built on every call. Type 4 is the same value that listFiles2
        // passes to ConnectionType.typeName for each header's provider.
        ProviderInfo info = new ProviderInfo(1);
        info.type = 4;
        info.titleRes = R.string.storage_smb;
        info.iconRes = R.drawable.ic_network_outline;
        info.key = "SMB";
        return info;
    }

    /**
     * This provider offers no shortcuts; each call returns a new empty list.
     */
    @Override
    public ArrayList<FileHeader> listShortcuts() {
        return new ArrayList<>();
    }

    /**
     * Lists a folder, or the host's shares when the path is "/". Each result becomes a FileHeader,
     * and the list is sorted with the user's sort preferences. Failures from either library are
     * rethrown as StatusException codes.
     */
    @Override
    public ArrayList<FileHeader> listFiles2(FileHeader fileHeader, FileFilter filter) throws StatusException {
        if(smbBackend == 1) {
            ArrayList<FileHeader> files = new ArrayList<>();
            // A null header yields an empty list instead of an error.
            if(fileHeader == null)
                return files;
            // The leading slash is added to the caller's header object itself, so the caller sees
            // the normalized path afterwards.
            if(!fileHeader.path.startsWith("/"))
                fileHeader.path = "/"+fileHeader.path;
            String smbUri = "smb://" + getLogin().host;
            if(fileHeader.path.equals("/")) {
                try {
                    StreamFactory streamFactory = SmbSessions.getInstance().getFactory(getLogin());
                    SmbFile smbFile = new SmbFile(smbUri.replace('\\', '/'), streamFactory.auth);
                    // At the root, jcifs lists share names, which may end with "/". That slash is
                    // stripped before the name is used.
                    for (String share : smbFile.list()) {
                        FileHeader file = new FileHeader();
                        file.provider = ConnectionType.typeName(4);
                        file.loginId = getLogin().providerType;
                        file.filename = share.replace("/", "");
                        String name = file.filename;
                        file.size = -1;
                        file.folder = true;
                        file.hidden = false;
                        // Names ending in "$" are hidden shares. They are marked invisible and
                        // left out of the result. The filter is not applied to share entries.
                        file.visible = name.endsWith("$") ? false : true;
                        file.marked = false;
                        file.dateInt = 0;
                        file.path = "/"+file.filename;
                        // For share entries, the position field holds the network icon drawable
                        // instead of a list position.
                        file.position = R.drawable.ic_network_outline;
                        if(file.visible)
                            files.add(file);
                    }
                    // Sorting happens after filtering, using the sort mode, reverse flag and
                    // natural-order flag read from preferences at call time.
                    Collections.sort(files, new FileSortComparator(KuroReaderApp.getInstance().prefs.getSortingMode(), KuroReaderApp.getInstance().prefs.isSortingReversed(), KuroReaderApp.getInstance().prefs.isNaturalFilesSort()));
                    return files;
                } catch (CIFSException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        String err = e.getMessage();
                        // The error text is compared word for word, with case ignored for the
                        // logon message and prefix matching for the rest. A message that matches
                        // none of them falls through to the check on the cause below.
                        if("Logon failure: unknown user name or bad password.".equalsIgnoreCase(err)) {
                            throw new StatusException(2);
                        } else if(err.startsWith("Failed to connect")) {
                            throw new StatusException(4);
                        } else if(err.startsWith("Access is denied.")) {
                            throw new StatusException(12);
                        }
                    }
                    // The cause is recognised by the text of its toString, so an unknown host is
                    // reported as status 4, the same as a failed connect.
                    if(e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
                        throw new StatusException(4);
                    } else {
                        throw new StatusException(1);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new StatusException(6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new StatusException(1);
                }
            } else {
                try {
                    StreamFactory streamFactory = SmbSessions.getInstance().getFactory(getLogin());
                    // Folder URLs always end in "/", because jcifs lists the children of a
                    // resource only when its URL ends in a slash.
                    SmbFile smbFile = new SmbFile((smbUri+fileHeader.path+"/").replace('\\', '/'), streamFactory.auth);
                    SmbFile[] files2 = smbFile.listFiles();
                    for (SmbFile smbFile1 : files2) {
                        boolean directory = smbFile1.isDirectory();
                        SmbResourceLocator loc = smbFile1.getLocator();
                        // Both branches fill the same fields the same way. Directory and file
                        // entries differ only in the order in which uri and path are assigned.
                        if(directory) {
                            FileHeader file = new FileHeader();
                            file.provider = ConnectionType.typeName(4);
                            file.loginId = getLogin().providerType;
                            file.filename = smbFile1.getName().replace("/", "");
                            file.size = smbFile1.getContentLengthLong();
                            file.folder = smbFile1.isDirectory();
                            file.hidden = smbFile1.getName().startsWith(".");
                            file.visible = smbFile1.canRead();
                            file.marked = smbFile1.canWrite();
                            file.dateInt = smbFile1.getLastModified();
                            file.uri = buildUri(smbFile1);
                            file.path = loc.getURL().toString().replace(smbUri, "/").replace("//", "/");
                            // The extension is everything after the last dot, in lower case.
                            // "Vol.01.CBZ" gives "cbz", and a name without a dot gives null.
                            file.extension = file.filename.lastIndexOf(".") != -1 ? file.filename.substring(file.filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
                            // Only entries that the caller's filter accepts are kept, for both
                            // folders and files.
                            if(filter.accepts(file))
                                files.add(file);
                        } else {
                            FileHeader file = new FileHeader();
                            file.provider = ConnectionType.typeName(4);
                            file.loginId = getLogin().providerType;
                            file.filename = smbFile1.getName().replace("/", "");
                            file.size = smbFile1.getContentLengthLong();
                            file.folder = smbFile1.isDirectory();
                            file.hidden = smbFile1.getName().startsWith(".");
                            file.visible = smbFile1.canRead();
                            file.marked = smbFile1.canWrite();
                            file.dateInt = smbFile1.getLastModified();
                            file.path = loc.getURL().toString().replace(smbUri, "/").replace("//", "/");
                            file.uri = buildUri(smbFile1);
                            file.extension = file.filename.lastIndexOf(".") != -1 ? file.filename.substring(file.filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
                            if(filter.accepts(file))
                                files.add(file);
                        }
                    }
                    Collections.sort(files, new FileSortComparator(KuroReaderApp.getInstance().prefs.getSortingMode(), KuroReaderApp.getInstance().prefs.isSortingReversed(), KuroReaderApp.getInstance().prefs.isNaturalFilesSort()));
                    return files;
                } catch (CIFSException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        String err = e.getMessage();
                        if("Logon failure: unknown user name or bad password.".equalsIgnoreCase(err)) {
                            throw new StatusException(2);
                        } else if("The system cannot find the file specified.".equalsIgnoreCase(err)) {
                            throw new StatusException(7);
                        } else if("0x8000002D".equalsIgnoreCase(err)) {
                            throw new StatusException(13);
                        } else if(err.startsWith("Access is denied.")) {
                            throw new StatusException(12);
                        } else if(err.startsWith("Failed to connect") || err.startsWith("Disconnecting during tree connect")) {
                            throw new StatusException(4);
                        }
                    }
                    if(e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
                        throw new StatusException(4);
                    } else {
                        throw new StatusException(1);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new StatusException(6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new StatusException(1);
                }
            }
        } else if(smbBackend == 2) {
            ArrayList<FileHeader> files = new ArrayList<>();
            if(fileHeader == null)
                return files;
            if(!fileHeader.path.startsWith("/"))
                fileHeader.path = "/"+fileHeader.path;
            // smbj paths use the //host/share/path form that SmbPath.parse expects, with no
            // scheme.
            String smbUri = "//".concat(getLogin().host);
            if(fileHeader.path.equals("/")) {
                try {
                    SmbClient smb = HostDelegate.getInstance().findOrCreateEntry(getLogin());
                    // Shares are enumerated over the server-service RPC pipe, carried on the same
                    // authenticated session.
                    RPCTransport transport = SMBTransportFactories.SRVSVC.getTransport(smb.getSession());
                    for (Object entry : new ServerService(transport).getShares0()) {
                        NetShareInfo0 share = (NetShareInfo0) entry;
                        FileHeader file = new FileHeader();
                        file.provider = ConnectionType.typeName(4);
                        file.loginId = getLogin().providerType;
                        file.filename = share.getNetName();
                        String name = file.filename;
                        file.size = -1;
                        file.folder = true;
                        file.hidden = false;
                        // As in the jcifs branch, shares whose names end in "$" are dropped.
                        file.visible = name.endsWith("$") ? false : true;
                        file.marked = false;
                        file.dateInt = 0;
                        file.path = "/".concat(file.filename);
                        file.position = R.drawable.ic_network_outline;
                        if(file.visible)
                            files.add(file);
                    }
                    Collections.sort(files, new FileSortComparator(KuroReaderApp.getInstance().prefs.getSortingMode(), KuroReaderApp.getInstance().prefs.isSortingReversed(), KuroReaderApp.getInstance().prefs.isNaturalFilesSort()));
                    return files;
                } catch (SMBApiException smbex) {
                    // map the NT status of the failed request to a connection status
                    switch (NtStatus.valueOf(smbex.getStatusCode()).ordinal()) {
                        // The switch uses the NtStatus constant's ordinal, which is its position
                        // in the enum, and not the numeric status value. The same table is
                        // repeated in the folder-listing branch.
                        case 8:
                            throw new StatusException(13);
                        case 16:
                            throw new StatusException(12);
                        case 27:
                            throw new StatusException(2);
                        case 64:
                        case 65:
                            throw new StatusException(4);
                        case 66:
                            throw new StatusException(7);
                        default:
                            throw new StatusException(1);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new StatusException(6);
                } catch (Exception ex) {
                    // At the share root, any other failure is reported as 4. The folder-listing
                    // branch below reports 1 instead.
                    throw new StatusException(4);
                }
            } else {
                try {
                    SmbClient smb = HostDelegate.getInstance().findOrCreateEntry(getLogin());
                    // The trailing slash is added before parsing. SmbPath.parse then takes the
                    // first segment as the share name and the rest as the path inside the share;
                    // for "//nas/share/", that path is empty, which is the share's top folder.
                    SmbPath uribj = SmbPath.parse(smbUri+fileHeader.path+"/");

                    // A new share connection is requested from the cached session on every
                    // listing.
                    DiskShare diskShare = (DiskShare) smb.getSession().connectShare(uribj.getShareName());

                    // Every directory record is read. "." and ".." also come back from the server
                    // and are removed by the check below.
                    for(Object entry : diskShare.list(uribj.getPath())) {
                        FileIdBothDirectoryInformation fileInfo = (FileIdBothDirectoryInformation) entry;
                        long attributes = fileInfo.getFileAttributes();
                        FileHeader file = new FileHeader();
                        file.provider = ConnectionType.typeName(4);
                        file.loginId = getLogin().providerType;
                        file.filename = fileInfo.getFileName().replace("/", "");
                        file.size = fileInfo.getEndOfFile();
                        // The folder, hidden and writable flags all come from the entry's
                        // attribute bit mask. marked is true unless the read-only bit is set.
                        file.folder = EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
                        file.hidden = EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_HIDDEN);
                        file.visible = true;
                        file.marked = !EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_READONLY);
                        // Windows file time (100 ns steps since 1601) to epoch milliseconds
                        file.dateInt = new Date(TimeUnit.MILLISECONDS.convert((fileInfo.getLastWriteTime().getWindowsTimeStamp() - 116444736000000000L) * 100L, TimeUnit.NANOSECONDS)).getTime();
                        // The path is rebuilt from the requested folder path. "/share/dir" plus
                        // "a.cbz" gives "/share/dir/a.cbz".
                        file.path = fileHeader.path+"/"+file.filename;
                        // Guest logins get a plain smb URI. Other logins embed the user and the
                        // result of encryptPassword(). The file name is percent-encoded, so a '#'
                        // or space inside it stays part of the path.
                        if(getLogin().guest) {
                            file.uri = Uri.parse("smb://"+ getLogin().host + fileHeader.path+"/"+ Uri.encode(file.filename));
                        } else {
                            file.uri = Uri.parse("smb://" + getLogin().user + ":" + getLogin().encryptPassword() +"@" +getLogin().host + fileHeader.path+"/"+ Uri.encode(file.filename));
                        }
                        file.extension = file.filename.lastIndexOf(".") != -1 ? file.filename.substring(file.filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
                        // Dot entries are excluded before the filter is consulted.
                        if(!file.filename.equals(".") && !file.filename.equals("..") && filter.accepts(file))
                            files.add(file);
                    }
                    Collections.sort(files, new FileSortComparator(KuroReaderApp.getInstance().prefs.getSortingMode(), KuroReaderApp.getInstance().prefs.isSortingReversed(), KuroReaderApp.getInstance().prefs.isNaturalFilesSort()));
                    return files;
                } catch (SMBApiException smbex) {
                    // map the NT status of the failed request to a connection status
                    switch (NtStatus.valueOf(smbex.getStatusCode()).ordinal()) {
                        case 8:
                            throw new StatusException(13);
                        case 16:
                            throw new StatusException(12);
                        case 27:
                            throw new StatusException(2);
                        case 64:
                        case 65:
                            throw new StatusException(4);
                        case 66:
                            throw new StatusException(7);
                        default:
                            throw new StatusException(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new StatusException(1);

                }
            }
        } else
            return null;
    }

    /**
     * Checks that a session can be obtained for the current login. The method returns true or
     * throws, with 3 when there is no login. It returns false only when smbBackend is neither 1
     * nor 2.
     */
    @Override
    public boolean isConnected() throws StatusException {
        if (smbBackend == 1) {
            if(login != null) {
                try {
                    // Getting the factory opens or reuses the jcifs session. Its errors are mapped
                    // with the same message checks that the root listing uses.
                    SmbSessions.getInstance().getFactory(login);
                } catch (CIFSException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        String err = e.getMessage();
                        if ("Logon failure: unknown user name or bad password.".equalsIgnoreCase(err)) {
                            throw new StatusException(2);
                        } else if (err.startsWith("Failed to connect")) {
                            throw new StatusException(4);
                        } else if (err.startsWith("Access is denied.")) {
                            throw new StatusException(12);
                        }
                    }
                    if (e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
                        throw new StatusException(4);
                    } else {
                        throw new StatusException(1);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new StatusException(6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new StatusException(1);
                }
                return true;
            } else {
                throw new StatusException(3);
            }
        } else if (smbBackend == 2) {
            if (login != null) {
                try {
                    // With smbj, every failure, including a malformed URL, is reported as 4.
                    HostDelegate.getInstance().findOrCreateEntry(login);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new StatusException(4);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new StatusException(4);
                }
                return true;
            } else {
                throw new StatusException(3);
            }
        } else
            return false;
    }

    /**
     * Returns true once the rename call finishes and false on any exception.
     */
    @Override
    public boolean rename(FileHeader fileHeader, String root, String newName) {
        if(smbBackend == 1) {
            try {
                String smbUri = "smb://" + login.host;
                StreamFactory streamFactory = SmbSessions.getInstance().getFactory(login);
                SmbFile from = new SmbFile((smbUri + fileHeader.path).replace('\\', '/'), streamFactory.auth);
                // With jcifs, the destination URL is built from root alone, so root must already
                // hold the full new path, including the new name.
                SmbFile to = new SmbFile((smbUri + root).replace('\\', '/'), streamFactory.auth);
                from.renameTo(to);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            try {
                // With smbj, the item is located from fileHeader.uri in the same way as in delete,
                // so uri must be set.
                SmbClient smb = HostDelegate.getInstance().findOrCreateEntry(this.login);
                String smbUri = "//".concat(fileHeader.uri.getHost()).concat(fileHeader.uri.getPath());
                if (fileHeader.uri.getFragment() != null && !fileHeader.uri.getFragment().isEmpty())
                    smbUri += "#" + fileHeader.uri.getFragment();
                SmbPath uribj = SmbPath.parse(smbUri);
                String actualPath = uribj.getPath();

                DiskShare share = (DiskShare) smb.getSession().connectShare(uribj.getShareName());
                if (fileHeader.folder) {
                    // FILE_OPEN fails if the folder does not exist, instead of creating it. The
                    // handle is requested with full access because the rename is sent through the
                    // open handle.
                    DiskEntry directory = share.openDirectory(actualPath, EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                    try {
                        // The target path is formed by putting newName in place of the last
                        // occurrence of the old filename within the share path that was opened.
                        // It is then applied through the handle's rename request.
                        String newpath = Utils.replaceLastName(actualPath, fileHeader.filename, newName);
                        directory.rename(newpath);
                    } finally {
                        // The handle is closed even when the rename throws. Otherwise it would
                        // stay open on the share.
                        directory.close();
                    }
                } else {
                    DiskEntry file = share.openFile(actualPath, EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                    try {
                        // Same derivation as in the folder branch. Path "dir/old.cbz", filename
                        // "old.cbz" and newName "new.cbz" give "dir/new.cbz".
                        String newpath = Utils.replaceLastName(actualPath, fileHeader.filename, newName);
                        file.rename(newpath);
                    } finally {
                        file.close();
                    }
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * With jcifs, the stream is opened from the header's path. With smbj, it delegates to the Uri
     * overload, so smbj needs fileHeader.uri.
     */
    @Override
    public InputStream openStream(FileHeader fileHeader, boolean shouldReopen) throws IOException, StatusException {
        if(smbBackend == 1) {
            StreamFactory streamFactory = SmbSessions.getInstance().getFactory(this.login);
            String smbUri = "smb://" + login.host;
            // The URL is the host URL plus the path plus a trailing slash, with backslashes
            // changed to forward slashes. shouldReopen is passed on to the factory.
            return streamFactory.openStream(new SmbFile((ConnectionType.toBuilder(smbUri).append(fileHeader.path).append("/").toString()).replace('\\', '/'), streamFactory.auth), shouldReopen);
        } else
            return openStream(fileHeader.uri, shouldReopen);

    }

    /**
     * The method is synchronized on the provider, and each branch locks the same monitor again.
     * Java allows this re-entry, and stream opening is serialized per provider instance.
     */
    public synchronized InputStream openStream(Uri source, boolean shouldReopen) throws IOException, StatusException {
        if(smbBackend == 1) {
            synchronized (this) {
                StreamFactory streamFactory = SmbSessions.getInstance().getFactory(login);
                // The jcifs branch uses the URI text as given, so any credentials that buildUri
                // embedded are passed to jcifs along with the URL.
                return streamFactory.openStream(new SmbFile(source.toString().replace('\\', '/'), streamFactory.auth), shouldReopen);
            }
        } else {
            synchronized (this) {
                    SmbClient smb = HostDelegate.getInstance().findOrCreateEntry(this.login);
                    String smbUri = "//".concat(source.getHost()).concat(source.getPath());
                    if (source.getFragment() != null && !source.getFragment().isEmpty())
                        smbUri += "#" + source.getFragment();
                    SmbPath uribj = SmbPath.parse(smbUri);
                    String actualPath = uribj.getPath();

                    DiskShare share = (DiskShare) smb.getSession().connectShare(uribj.getShareName());
                    // The file is opened read-only, and only other readers may share it, so a
                    // concurrent writer's open would be refused while this handle is held.
                    File file = share.openFile(actualPath, EnumSet.of(AccessMask.GENERIC_READ), null, EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ), SMB2CreateDisposition.FILE_OPEN, null);

                    // The open handle goes to the client's stream wrapper together with
                    // shouldReopen. Closing it is left to that wrapper.
                    return smb.openStream(file, shouldReopen);
                }
            }
    }

    /**
     * Looks for a saved login for a host in three passes, and returns null if none match.
     */
    public ServerLogin findConnectionByHost(String host) {
        /* first look for another guest entry */
        for(ServerLogin item : listFavorites()) {
            if(item.guest && item.host.equalsIgnoreCase(host))
                return item;
        }
        /* if we couldn't find anything just parse the host correctly */
        if(!host.matches("^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$")) {
            host = ActivityHolder.resolveHost(host);
        }
        /* and also look for unresolved entries */
        ArrayList<ServerLogin> unres = new ArrayList<>();
        // Pass two compares cached addresses without doing any lookups. Entries with no cached
        // address are set aside, so that pass three resolves only those.
        for(ServerLogin item : listFavorites()) {
            String res = ActivityHolder.cachedHostIp(item.host);
            if(res == null) {
                unres.add(item);
                continue;
            }
            if(res.equalsIgnoreCase(host))
                return item;
        }
        // Pass three resolves each remaining host, which may go to the network, and compares the
        // result with the target address. Guest and non-guest entries are both considered from
        // pass two onwards.
        for(ServerLogin item : unres) {
            String res = ActivityHolder.resolveHost(item.host);
            if(res.equalsIgnoreCase(host))
                return item;
        }
        return null;
    }

    /**
     * Like findConnectionByHost, but it only matches non-guest entries whose user equals the text
     * before the first ':' in path. It falls back to the guest-first search when nothing matches.
     */
    public ServerLogin findConnectionByHostAndType(String host, String path) {
        // A null path means no user is known, so the guest-first search is used directly.
        if(path == null)
            return findConnectionByHost(host);
        /* first look for another entry */
        for(ServerLogin item : listFavorites()) {
            if(!item.guest && item.host.equalsIgnoreCase(host)) {
                // path must contain ':' once it is non-null, because substring(0, -1) throws
                // otherwise. For "reader:pw", the user compared is "reader".
                if(item.user.equals(path.substring(0, path.indexOf(":")))) {
                    return item;
                }
            }
        }
        /* if we couldn't find anything just parse the host correctly */
        if(!host.matches("^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$")) {
            host = ActivityHolder.resolveHost(host);
        }
        /* and also look for unresolved entries */
        ArrayList<ServerLogin> unres = new ArrayList<>();
        for(ServerLogin item : listFavorites()) {
            if(!item.guest) {
                String res = ActivityHolder.cachedHostIp(item.host);
                if(res == null) {
                    unres.add(item);
                    continue;
                }
                if(res.equalsIgnoreCase(host) && item.user.equals(path.substring(0, path.indexOf(":")))) {
                    // A match found by address has its host replaced with that address on the
                    // returned object. The change is made in memory only; it is not written back
                    // to the connections table.
                    item.host = res;
                    return item;
                }
            }
        }
        for(ServerLogin item : unres) {
            if(!item.guest && item.user.equals(path.substring(0, path.indexOf(":")))) {
                String res = ActivityHolder.resolveHost(item.host);
                if(res.equalsIgnoreCase(host)) {
                    item.host = res;
                    return item;
                }
            }
        }
        // The possibly resolved host is passed on, so the fallback searches by address.
        return findConnectionByHost(host);
    }

    /**
     * Converts a jcifs file into the URI that is stored on headers. Guest logins keep the
     * library's URL unchanged.
     */
    public Uri buildUri(SmbFile file) {
        if(login.guest) {
            return Uri.parse(file.getURL().toString());
        } else {
            return Uri.parse(file.getURL().toString().replace("smb://", "smb://" + login.user + ":" + login.encryptPassword() + "@"));
        }
    }

    /**
     * This constructor only hands the context to the superclass and never assigns smbBackend, so
     * the field stays 0 unless a caller sets it afterwards (it is public). With 0, listFiles2
     * returns null, isConnected returns false, and delete, rename and openStream take their smbj
     * branches.
     */
    public SmbProvider(Context baseContext) {
        super(baseContext);
    }

}
