package app.reader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.comic.content.ActivityHolder;

import br.com.telbetix.kuro_reader_pro.open.R;

import common.UiAction;

public final class UpdateChecker extends ReaderUtils {
    public final ActivityHolder host;

    public UpdateChecker(ActivityHolder host) {
        this.host = host;
        new Thread(new BackgroundTask(0, this, "https://updates.example/update/reader_pro.xml", false)).start();
    }


    @Override
    public final void onSuccess(String data) {
        FragmentActivity parent = (FragmentActivity) host.target;
        UpdateInfo updateInfo = new UpdateInfo(data);
        try {
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? parent.getPackageManager().getPackageInfo(parent.getPackageName(), PackageManager.PackageInfoFlags.of(0)) : parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0);
            Log.d("TAG", "onPageReady: " + updateInfo.the_versionCode);
            if (updateInfo.the_versionCode > packageInfo.versionCode) {
                UpdateDialog dialog = new UpdateDialog();
                dialog.e0(0, R.style.CurrentTheme_DesignDialog);
                Bundle bundle = new Bundle();
                bundle.putString("update", data);
                dialog.T(bundle);
                dialog.g0(parent.getSupportFragmentManager(), "dialog_pro");
            } else {
                parent.runOnUiThread(new UiAction(1, this));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String error) {
        ((FragmentActivity) host.target).runOnUiThread(new UiTask(this, 0, error));
    }
}
