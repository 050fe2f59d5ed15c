package app.reader;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Offers a newer version found by UpdateChecker (its update XML is the "update" argument): the
 * version name and the changes since the installed build, then Download (the APK for this device,
 * MultiActionClickListener 0 with a TransferListener), progress, and Install (ActionClickListener2
 * 0). Cancel closes it (ActionClickListener 0); a failed download returns to the buttons
 * (ActionClickListener2 1).
 */
public final class UpdateDialog extends BaseDialogFragment {
    public View rootView;
    public UpdateInfo info;

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.dialog_app_update, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        Bundle args = getArguments();
        this.info = new UpdateInfo(args != null ? args.getString("update", "") : "");
        ((TextView) view.findViewById(R.id.update_title)).setText(getString(R.string.update_dialog_title, String.valueOf(this.info.getPathPoints)));
        ((TextView) view.findViewById(R.id.update_changelog)).setText(Html.fromHtml(String.valueOf(this.info.extra)));
        view.findViewById(R.id.update_cancel).setOnClickListener(new ActionClickListener(0, this));
        ApkInfo apk = pickApk((ArrayList<ApkInfo>) this.info.target);
        View download = view.findViewById(R.id.update_download);
        download.setEnabled(apk != null);
        if (apk != null) {
            File file = new File(Utils.getCacheRootDir(), "update.apk");
            TransferListener transfer = new TransferListener(this, apk.url, apk.size, file, view);
            download.setOnClickListener(new MultiActionClickListener(this, transfer, file, view, 0));
        }
    }

    /** The APK built for this device's first ABI, else one marked "universal", else the first. */
    public static ApkInfo pickApk(ArrayList<ApkInfo> apks) {
        if (apks == null || apks.isEmpty()) return null;
        for (String abi : Build.SUPPORTED_ABIS) {
            for (ApkInfo apk : apks) {
                if (abi.equalsIgnoreCase(apk.target)) return apk;
            }
        }
        for (ApkInfo apk : apks) {
            if ("universal".equalsIgnoreCase(apk.target)) return apk;
        }
        return apks.get(0);
    }
}
