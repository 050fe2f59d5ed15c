/*
 * API-independent view of committed keyboard content: its URIs, description, permission request
 * and the raw platform object.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoInterface
{
    Uri getContentUri();
    Uri getLinkUri();
    ClipDescription getDescription();
    void requestPermission();
    Object getInfo();
}
