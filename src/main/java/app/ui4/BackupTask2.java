/*
 * Runs one of two backup writes chosen by mode when prepare() is called. Mode 0 hands the Uri to
 * BackupRestoreActivity.exportToUri; any other mode writes the editor activity's comic metadata to
 * the Uri as UTF-8 XML and shows a done or error dialog. The stored activity is cast to the class
 * that matches the mode, so callers must pair them.
 */
package app.ui4;

import android.net.Uri;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

import app.comicinfo2.ComicInfo;
import app.reader.DataHolder;
import app.ui2.BaseActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public final class BackupTask2 extends DataHolder
{
    public final BaseActivity activity;
    public final Uri uri;
    public final int mode;

    public BackupTask2(BaseActivity activity, Uri uri, int mode)
    {
        super(12, false);
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void prepare() throws IOException
    {
        // A mismatched activity fails here with a ClassCastException from the cast, not with a
        // dialog.
        switch (mode)
        {
            case 0:
            {
                ((BackupRestoreActivity) activity).exportToUri(this.uri);
                break;
            }
            default:
            {
                ComicEditorNewActivity activity = (ComicEditorNewActivity) this.activity;
                final OutputStream output = activity.getContentResolver().openOutputStream(this.uri);
                // The resolver can return null for the Uri; that case shows the invalid-target
                // dialog and writes nothing.
                if (output != null)
                {
                    OutputStreamWriter writer = new OutputStreamWriter(output, StandardCharsets.UTF_8);
                    try
                    {
                        writer.write(ComicInfo.toXmlString(activity.comicMetadata));
                        writer.flush();
                    }
                    finally
                    {
                        // Closing in finally releases the stream even when XML conversion or the
                        // write throws; the IOException still leaves prepare().
                        writer.close();
                    }
                    output.flush();
                    output.close();
                    app.dialogs.MessageDialog.show(R.drawable.ic_done, R.string.backup_data_done, activity, null);
                }
                else
                {
                    app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.backup_data_error_invalid, activity, null);
                }
                break;
            }
        }
    }
}
