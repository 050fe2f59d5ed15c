package app.viewer;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class ImageSource {
    public final Uri uri;
    public final Integer resourceId;
    public boolean enabled;

    public ImageSource(Uri uriArg) {
        String uriString = uriArg.toString();
        Uri processedUri = uriArg;

        if (uriString.startsWith("file:///") && !new File(uriString.substring(7)).exists()) {
            try {
                String decodedUri = URLDecoder.decode(uriString, "UTF-8");
                processedUri = Uri.parse(decodedUri);
            } catch (UnsupportedEncodingException ignored) {}
        }

        uri = processedUri;
        resourceId = null;
        enabled = true;
    }

    public ImageSource(int resourceIdArg) {
        uri = null;
        resourceId = resourceIdArg;
        enabled = true;
    }
}
