/*
 * Wraps an InputConnection so that content committed by the keyboard is first offered to a
 * TaggedCallback, and reaches the wrapped connection only when the callback declines it.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.reader.TaggedCallback;
import app.ui4.BookSelection;

public final class ContentCommitConnection extends InputConnectionWrapper
{
    public final TaggedCallback contentListener;

    public ContentCommitConnection( InputConnection ic, TaggedCallback contentListener )
    {
        // Passing false makes the wrapped target fixed for the life of this wrapper.
        super( ic, false );
        this.contentListener = contentListener;
    }

    @Override public boolean commitContent(
            InputContentInfo inputContentInfo, int flags, Bundle opts )
    {
        // selection stays null when the info is null or the platform is below API 25, so the
        // listener must accept a null selection.
        BookSelection selection = null;
        if( inputContentInfo != null && Build.VERSION.SDK_INT >= 25 )
            selection = new BookSelection( 5, new InputContentInfoCompatApi25( inputContentInfo ) );
        // A true result means the listener consumed the content, and the wrapped connection never
        // sees it.
        if( contentListener.commitContent( selection, flags, opts ) )
            return true;
        return super.commitContent( inputContentInfo, flags, opts );
    }
}
