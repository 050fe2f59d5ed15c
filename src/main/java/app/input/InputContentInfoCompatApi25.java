/*
 * Adapts the platform InputContentInfo to InputContentInfoInterface by delegating each call to the
 * wrapped instance; getInfo returns that platform object itself.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompatApi25 implements InputContentInfoInterface
{
    public final InputContentInfo info;

    /**
     * The argument is cast directly, so any other type throws ClassCastException here, and a null
     * is only noticed on the first delegated call.
     */
    public InputContentInfoCompatApi25( Object inputContentInfo ) { info = (InputContentInfo) inputContentInfo; }

    /**
     * Builds a fresh platform object from the content URI, description and optional link URI.
     */
    public InputContentInfoCompatApi25( Uri contentUri, ClipDescription description, Uri linkUri )
    {
        info = new InputContentInfo( contentUri, description, linkUri );
    }

    @Override public Uri getContentUri() { return info.getContentUri(); }
    @Override public Uri getLinkUri() { return info.getLinkUri(); }
    @Override public ClipDescription getDescription() { return info.getDescription(); }
    @Override public void requestPermission() { info.requestPermission(); }
    @Override public Object getInfo() { return info; }
}
