/*
 * Checks for a newer build. Construction starts a background fetch of the update XML, and the
 * result callbacks compare the parsed build number with the installed versionCode. A newer build
 * opens UpdateDialog; otherwise, or on a fetch error, a message dialog is shown on the UI thread.
 */
package app.reader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.comic.content.ActivityHolder;

import br.com.telbetix.kuro_reader_pro.open.R;


public final class UpdateChecker extends ReaderUtils {
    /**
     * host.target is cast to FragmentActivity in both callbacks, so it must hold one.
     */
    public final ActivityHolder host;

    public UpdateChecker(ActivityHolder host) {
        this.host = host;
        // The fetch starts on a new thread as soon as the object is built; its address comes from
        // the update_url preference, else a built-in default.
        new Thread(new BackgroundTask(0, this, ((android.content.SharedPreferences) br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.preferences).getString("update_url", "https://updates.example/update/reader_pro.xml"), false)).start();
    }


    @Override
    public final void onSuccess(String data) {
        FragmentActivity parent = (FragmentActivity) host.target;
        UpdateInfo updateInfo = new UpdateInfo(data);
        try {
            // API 33 and up need the PackageInfoFlags overload; older releases take int flags.
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? parent.getPackageManager().getPackageInfo(parent.getPackageName(), PackageManager.PackageInfoFlags.of(0)) : parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0);
            Log.d("TAG", "onPageReady: " + updateInfo.the_versionCode);
            // UpdateInfo leaves the_versionCode at -1 when parsing fails or the package name
            // differs, so for any installed versionCode of 0 or more this falls to the no-update
            // message.
            if (updateInfo.the_versionCode > packageInfo.versionCode) {
                UpdateDialog dialog = new UpdateDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                Bundle bundle = new Bundle();
                // The dialog gets the raw XML text, not the parsed UpdateInfo.
                bundle.putString("update", data);
                dialog.setArguments(bundle);
                dialog.show(parent.getSupportFragmentManager(), "dialog_pro");
            } else {
                parent.runOnUiThread(() -> app.dialogs.MessageDialog.show(parent, R.drawable.ic_done, R.string.update_none, 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String error) {
        ((FragmentActivity) host.target).runOnUiThread(() -> app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.cloud_error_connect_host, (FragmentActivity) host.target, error));
    }
}
