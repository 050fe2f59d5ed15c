package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.cover.ImageTarget;
import app.cover.OrientationHelper;
import app.tasks.BaseViewHolder;
import app.thumbnail.ThumbnailTask;

/**
 * Small static helpers shared by many classes: row inflation, the messages of the connection
 * status codes (smb.login.StatusException), message and text joining, and the cover target of a
 * thumbnail request.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    /**
     * Inflates a layout with the inflater of the parent's context.
     */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * The text of a connection status code: 1 unknown failure, 2 bad login, 4 no connection, 6 bad
     * address, 7 path not found, 8 target exists, 9 file missing, 10 not writable, 12 access denied,
     * 13 a link that can't be followed, 14 no storage volume.
     */
    public static String toMessage(int code) {
        switch (code) {
            case 2:
                return "Logon failure: unknown user name or bad password";
            case 4:
                return "Could not connect to the host";
            case 6:
                return "Invalid address";
            case 7:
                return "The path was not found";
            case 8:
                return "A file with this name already exists";
            case 9:
                return "The file does not exist";
            case 10:
                return "The file is not writable";
            case 12:
                return "Access is denied";
            case 13:
                return "The path is a link that cannot be followed";
            case 14:
                return "The path is on no known storage volume";
            default:
                return "Unknown error (" + code + ")";
        }
    }

    /**
     * The string resource shown to the user for a connection status code (see toMessage).
     */
    public static int messageFor(int code) {
        switch (code) {
            case 2:
                return R.string.cloud_error_invalid_login;
            case 4:
                return R.string.cloud_error_connect_host;
            case 6:
                return R.string.error_invalid_url;
            case 7:
                return R.string.error_file_not_found;
            case 8:
                return R.string.error_storage_file_exists;
            case 9:
                return R.string.error_file_not_exists;
            case 10:
                return R.string.error_file_not_writable;
            case 12:
                return R.string.error_access_denied;
            case 13:
                return R.string.error_link_not_followed;
            case 14:
                return R.string.cloud_error_storage_device;
            default:
                return R.string.error;
        }
    }

    /**
     * Appends the exception's message to the builder and returns the text.
     */
    public static String appendMessage(Throwable e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    /**
     * prefix + value + suffix, e.g. (3, "comic_id= '", "'") gives "comic_id= '3'".
     */
    public static String formatWhere(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * prefix + index + suffix, e.g. (2, "PDF_Page_", ".jpg") gives "PDF_Page_2.jpg".
     */
    public static String formatPageName(int index, String prefix, String suffix) {
        return prefix + index + suffix;
    }

    /**
     * Points the thumbnail task at the comic and returns the target that puts its cover into the
     * image view while the holder still shows the same row.
     */
    public static OrientationHelper create(ThumbnailTask task, ComicBookData comic, BaseViewHolder holder, ImageView cover) {
        task.setComic(comic);
        return new ImageTarget(holder, cover, 0);
    }
}
