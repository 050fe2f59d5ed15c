/*
 * Shares the open comic's archive file with another app through the system share sheet. The button
 * builds an ACTION_SEND intent with the file as EXTRA_STREAM. On Android 7.0 and later it uses a
 * FileProvider content URI with read grants, and before that a plain file URI. Failures are
 * reported in a message dialog.
 */
package app.reader.toolbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;
import app.dialogs.MessageDialog;

import java.util.List;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.NewReaderFragment;

public class ShareAction extends ToolbarButtonController {

    public ShareAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 311;
        config.group = 1;
        config.tooltipRes = R.string.share;
        config.iconRes = R.drawable.ic_share;
        config.shortcut = "Ctrl + H";
        config.viewId = R.id.plg_btn_share;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onButtonClick(View v) {
        if (host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            try {
                // prepare the uri for file
                Uri path;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // generic archive, typed before the receiving apps are looked up
                sharingIntent.setType("application/*");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // grant read access to every app that can receive the file
                    path = FileProvider.getUriForFile(reader.viewerActivity, reader.viewerActivity.getPackageName() + ".provider", reader.comicData.getFile());
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // queryIntentActivities finds matches only because the type was set first;
                    // each matching package then gets its own read grant on the URI, in addition
                    // to the flag on the intent.
                    final List<ResolveInfo> targetApps = reader.viewerActivity.getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (final ResolveInfo target : targetApps) {
                        String packageName = target.activityInfo.packageName;
                        reader.viewerActivity.getApplicationContext().grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    path = Uri.fromFile(reader.comicData.getFile());
                }
                sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // start the intent for share
                host.startActivity(sharingIntent);
            } catch (ActivityNotFoundException e) {
                // Having no app able to receive the file leads to the "no app" message.
                MessageDialog.show(reader.viewerActivity, R.drawable.ic_warning, reader.viewerActivity.getString(R.string.share_error), reader.viewerActivity.getString(R.string.share_error_noapp));
            } catch (Exception e) {
                // Any other failure, such as a file outside the provider's configured paths, shows
                // the generic error, so exceptions do not leave the click handler.
                MessageDialog.show(reader.viewerActivity, R.drawable.ic_warning, reader.viewerActivity.getString(R.string.share_error), reader.viewerActivity.getString(R.string.share_error_unknown));
            }
        }
    }

}
