/*
 * Describes one file or folder on a storage provider and converts between its forms: paths with an
 * optional "?q=1&" query tail, locator strings of the form NAME(login):path, comic book records
 * and parcels. The factories split off the query and read file_id and parent_id from it. parse
 * also resolves a provider ordinal and, for provider 3, an smb URI built from the stored login.
 * toLocator writes the form parse reads, and getParent derives the parent per provider.
 */
package app.folder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.codec.AccountUtil;
import app.files.ComicFiles;
import app.util.ConnectionFactory;
import app.reader.ui3.ParcelFactory;
import app.metadata.util.ConnectionType;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileHeader implements Comparable, Parcelable {

    /**
     * Provider ordinal; parse and getParent test it against 0, 3, 4 and 5, and toLocator maps it
     * back to a name through ConnectionFactory.
     */
    public int provider;
    public int loginId;
    public String filename;
    public String fileId;
    public long size;
    public boolean folder;
    /**
     * Set by FileFilter.accepts when the extension is a supported image type.
     */
    public boolean matched;
    public boolean hidden;
    public boolean visible;
    public boolean marked;
    public long dateInt;
    public String path;
    public String parentId;
    public String extension;
    public Uri uri;
    public int position;

    /**
     * Everything after "?q=1&", kept so toLocator can append it again; null when the path had no
     * query.
     */
    public String query;

    public static final Creator<FileHeader> CREATOR = new ParcelFactory(11);

    /**
     * Constructs a FileHeader object with a path.
     * @param path Path of the file on the filemanager
     * @return FileHeader object created
     */
    public static FileHeader fromPath(String path, boolean folder) {

        if(path == null) path = "/";
        String initPath = path;

        // Only the first marker counts; the path is cut there so filename and extension come from
        // the part before it.
        int iQuery = path.indexOf("?q=1&");
        if (iQuery != -1) initPath = path.substring(0, iQuery);

        FileHeader fileHeader = new FileHeader();
        fileHeader.filename = Utils.getFileName(initPath);
        fileHeader.size = 0;
        fileHeader.folder = folder;
        fileHeader.hidden = fileHeader.filename.startsWith(".");
        fileHeader.visible = true;
        fileHeader.dateInt = 0;
        fileHeader.path = initPath;

        // The 5 skipped characters are the marker's length. Example:
        // "/a/b.cbz?q=1&file_id=7&parent_id=3" gives path "/a/b.cbz", query
        // "file_id=7&parent_id=3", fileId "7" and parentId "3".
        fileHeader.query = (iQuery == -1) ? null : path.substring(iQuery + 5);
        if (iQuery != -1) {
            fileHeader.fileId = getQueryParam("file_id", fileHeader.query);
            fileHeader.parentId = getQueryParam("parent_id", fileHeader.query);
        }

        // The extension is the lower-cased text after the last dot, so "Vol.01.CBZ" gives "cbz".
        // Folders and names without a dot keep null, which FileFilter rejects for files.
        if (!folder) fileHeader.extension =
                fileHeader.filename.lastIndexOf(".") == -1 ? null :
                        fileHeader.filename.substring(fileHeader.filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);

        return fileHeader;

    }

    /**
     * Same query handling as fromPath, but always a folder. The provider comes from type, and
     * loginId is copied from the login's providerType field when a login is given.
     */
    public static FileHeader fromLoginPath(int type, ServerLogin login, String path) {

        if(path == null) path = "/";
        String initPath = path;

        int iQuery = path.indexOf("?q=1&");
        if (iQuery != -1) initPath = path.substring(0, iQuery);

        FileHeader fileHeader = new FileHeader();
        fileHeader.provider = type;

        if(login != null)fileHeader.loginId = login.providerType;

        fileHeader.filename = Utils.getFileName(initPath);
        fileHeader.size = 0;
        fileHeader.folder = true;
        fileHeader.dateInt = 0;
        fileHeader.path = initPath;

        fileHeader.query = (iQuery == -1) ? null : path.substring(iQuery + 5);
        if (iQuery != -1) {
            fileHeader.fileId = getQueryParam("file_id", fileHeader.query);
            fileHeader.parentId = getQueryParam("parent_id", fileHeader.query);
        }

        return fileHeader;
    }

    /**
     * Splits on '&' and returns the first parameter starting with name=, with every occurrence of
     * name= removed, or null if none matches. query must be non-null, so callers only call this
     * when the marker was found.
     */
    public static String getQueryParam(String name, String query) {
        String[] params = query.split("&");
        String param;
        for(String p:params){
            param = name.concat("=");
            if(p.startsWith(param)){
                return p.replace(param, "");
            }
        }
        return null;
    }

    /**
     * Constructs a FileHeader object from comic book data.
     * @param comicBook Comic Book data
     * @return FileHeader object created
     */

    public static FileHeader fromComicBook(ComicBookData comicBook) {

        // folder stays false from the constructor. The URI is parsed from the record's uri when
        // that is present, otherwise derived from the joined path by AccountUtil.getUri.
        FileHeader fileHeader = new FileHeader();
        fileHeader.filename = comicBook.FILENAME;
        fileHeader.size = comicBook.fileSize;
        fileHeader.hidden = false;
        fileHeader.visible = true;
        fileHeader.dateInt = 0;
        fileHeader.path = comicBook.filepath + "/" + comicBook.FILENAME;
        if(comicBook.uri != null) fileHeader.uri = Uri.parse(comicBook.uri);
        fileHeader.uri = (fileHeader.uri == null) ? AccountUtil.getUri(fileHeader.path):
                            Uri.parse(comicBook.uri);
        fileHeader.extension = comicBook.type;

        return fileHeader;
    }

    /**
     * Reads the form toLocator writes. Without a NAME(digits): prefix the provider name stays
     * LOCAL and the login stays 0, and a null input becomes "/".
     */
    public static FileHeader parse(String fullPath) {

        String providerName = "LOCAL";
        String loginId = "0";
        String path = "/";
        String initPath;

        if(fullPath == null) fullPath = path;
        else {
            initPath = fullPath;

            Pattern regex = Pattern.compile("([A-z]+)\\(([0-9]+)\\):");
            Matcher m = regex.matcher(initPath);
            // find searches anywhere, and the path is then taken after the first colon. Example:
            // "NAME(2):/dir/a.cbz" gives name NAME, login "2" and path "/dir/a.cbz".
            if(m.find()) {
                providerName = m.group(1);
                loginId = m.group(2);
                fullPath = fullPath.substring(fullPath.indexOf(":") + 1);
            }
        }

        int iQuery = fullPath.indexOf("?q=1&");
        initPath = fullPath;
        if (iQuery != -1) initPath = fullPath.substring(0, iQuery);

        FileHeader fileHeader = new FileHeader();
        // If no connection type's name matches, t stays 1 before being turned into an ordinal.
        int t = 1;
        for(int c : ConnectionType.values(8)) {
            if(ConnectionFactory.nameOf(c).equals(providerName)) {
                t = c;
                break;
            }
        }
        fileHeader.provider = ConnectionType.ordinal(t);

        // loginId is never null here, so parseInt always runs; a digit string beyond int range
        // throws NumberFormatException.
        if (loginId != null) fileHeader.loginId = Integer.parseInt(loginId);

        fileHeader.filename = Utils.getFileName(initPath);
        fileHeader.size = 0;
        fileHeader.folder = false;
        fileHeader.dateInt = 0;
        fileHeader.path = initPath;

        fileHeader.query = (iQuery == -1) ? null : fullPath.substring(iQuery + 5);
        if (iQuery != -1) {
            fileHeader.fileId = getQueryParam("file_id", fileHeader.query);
            fileHeader.parentId = getQueryParam("parent_id", fileHeader.query);
        }


        // Provider 3 fetches the stored connection for loginId, which has to exist. Only the file
        // name is URI-encoded; the parent path goes in as is. Non-guest logins place the user and
        // encryptPassword's hex output before the host.
        if(fileHeader.provider == 3) {

            ServerLogin login =KuroReaderApp.getInstance().database.getConnection(
                    String.valueOf(fileHeader.loginId));

            if(login.guest) {
                fileHeader.uri =  Uri.parse("smb://" + login.host +
                        Utils.getParentPath(fileHeader.path) + "/" + Uri.encode(fileHeader.filename));
            } else {
                fileHeader.uri =  Uri.parse("smb://" + login.user + ":" + login.encryptPassword() + "@" +
                        login.host + Utils.getParentPath(fileHeader.path) + "/" + Uri.encode(fileHeader.filename));
            }
        }

        return fileHeader;
    }

    /**
     * Defaults for new headers; position -1 means no list position. The int constructor skips
     * these, which leaves visible false and position 0.
     */
    public FileHeader() {
        provider = 0;
        loginId = 0;
        folder = false;
        matched = false;
        hidden = false;
        visible = true;
        marked = false;
        position = -1;
    }

    /**
     * Creates an instance without the default field values.
     */
    public FileHeader(int i) {}

    /**
     * Copies every field except fileId, parentId and query.
     */
    public void copyFrom(FileHeader f){
        this.provider = f.provider;
        this.loginId = f.loginId;
        this.filename = f.filename;
        this.size = f.size;
        this.folder = f.folder;
        this.matched = f.matched;
        this.hidden = f.hidden;
        this.visible = f.visible;
        this.marked = f.marked;
        this.dateInt = f.dateInt;
        this.path = f.path;
        this.extension = f.extension;
        this.uri = f.uri;
        this.position = f.position;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by path alone, so headers on different providers with equal paths compare as 0; a
        // non-FileHeader argument throws ClassCastException.
        return this.path.compareTo(((FileHeader) o).path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order defines the parcel layout. fileId, parentId and query are not written, so
        // they are lost in a parcel round trip.
        parcel.writeInt(provider);
        parcel.writeInt(loginId);
        parcel.writeString(filename);
        parcel.writeLong(size);
        parcel.writeByte((byte) (folder ? 1 : 0));
        parcel.writeByte((byte) (matched ? 1 : 0));
        parcel.writeByte((byte) (hidden ? 1 : 0));
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeByte((byte) (marked ? 1 : 0));
        parcel.writeLong(dateInt);
        parcel.writeString(path);
        parcel.writeString(extension);
        parcel.writeParcelable(uri, i);
        parcel.writeInt(position);
    }

    @Override
    public boolean equals(Object f) {
        // Compares provider, path, size and folder, the same fields hashCode uses; loginId,
        // filename and query take no part.
        return (f instanceof FileHeader) && provider == ((FileHeader) f).provider &&
                path.equals(((FileHeader) f).path) && size == ((FileHeader) f).size &&
                folder == ((FileHeader) f).folder;
    }

    /**
     * Returns null for providers other than 0, 3, 4 and 5, and for provider 0 when the file has no
     * parent directory.
     */
    public FileHeader getParent() {

        FileHeader parent = null;

        switch (this.provider){
            case 0:
                if(this.toFile().getParentFile() != null) {
                    parent = ComicFiles.fromFile(this.toFile().getParentFile());
                }
                break;
            case 5:
                parent = FileHeader.fromLoginPath(5, null,
                    toFile().getParentFile().getAbsolutePath());
                break;
            case 3:
            case 4:

                FileHeader header = new FileHeader();

                header.provider = this.provider;
                header.loginId = this.loginId;
                // The child's parentId becomes the parent's fileId; the parent's own parentId
                // stays null.
                header.fileId = this.parentId;

                String tgtPath = Utils.getParentPath(path);

                header.filename = (tgtPath == null) ? "/" : Utils.getFileName(tgtPath);
                header.size = 0;
                header.folder = true;

                if(uri != null) {
                    String p = uri.toString();
                    if(p.endsWith("/")){
                        p = p.substring(0, p.length() - 1);
                    }
                    int pos = p.lastIndexOf('/');
                    header.uri = Uri.parse(pos > 0 ? p.substring(0, pos) : "/");
                }

                header.path = (tgtPath == null) ? "/" : tgtPath;

                parent = header;
                break;
        }

        return parent;
    }

    public File toFile() {
        return new File(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(provider, size, folder, path);
    }

    @NonNull
    @Override
    public String toString() {
        return "FileHeader{" +
                "provider=" + provider +
                ", login_id=" + loginId +
                ", filename='" + filename + '\'' +
                ", file_id='" + fileId + '\'' +
                ", size=" + size +
                ", isFolder=" + folder +
                ", date_int=" + dateInt +
                ", path='" + path + '\'' +
                ", parent_id='" + parentId + '\'' +
                ", extension='" + extension + '\'' +
                ", uri=" + uri +
                ", query='" + query + '\'' +
                '}';
    }

    /**
     * Writes PROVIDERNAME(loginId):path, plus "?q=1&" and the query when one is set, which is the
     * form parse reads back.
     */
    public String toLocator() {
        return String.format(Locale.ROOT, "%s(%d):%s%s",
                ConnectionFactory.nameOf(ConnectionFactory.fromOrdinal(provider)),
                loginId,
                path,
                query == null ? "" : ("?q=1&" + query)
        );
    }

}
