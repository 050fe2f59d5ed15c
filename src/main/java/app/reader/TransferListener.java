package app.reader;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import java.io.File;
import java.net.ConnectException;
import java.util.Locale;

import app.pridatro.ButtonStateRunnable;
import app.pridatro.VineApiDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import net.zendezo.DownloadCallback;
import net.zendezo.HttpStatusException;

/**
 * Download callbacks of the app's own transfers. Kind 0: the APK download of the update dialog
 * (run by net.zendezo.FileDownloadTask into file): progress and the install button go to the
 * dialog's view. Kind 1: the Comic Vine key check of VineApiDialog (start2 fetches two issues
 * with the key): a reply with status_code "1" saves the key and URL and closes the dialog; any
 * failure is shown and the save button comes back (ButtonStateRunnable).
 */
public final class TransferListener extends DownloadCallback {
    public final int kind;
    public final Object owner;
    public final Object button;
    public final String downloadUrl;
    public final boolean forceDownload;
    public final File file;
    public final View view;
    public final String baseUrl;
    public final String apiKey;

    /** Kind 0: the update APK at url (size bytes) downloaded into file; view is the dialog's content. */
    public TransferListener(UpdateDialog dialog, String url, long size, File file, View view) {
        super(size, url);
        this.kind = 0;
        this.owner = dialog;
        this.button = null;
        this.downloadUrl = url;
        this.forceDownload = false;
        this.file = file;
        this.view = view;
        this.baseUrl = null;
        this.apiKey = null;
    }

    /** Kind 1: checks key against the Comic Vine API at baseUrl; url is the test request. */
    public TransferListener(VineApiDialog dialog, String url, MaterialButton button, String baseUrl, String key) {
        super(url);
        this.kind = 1;
        this.owner = dialog;
        this.button = button;
        this.downloadUrl = url;
        this.forceDownload = true;
        this.file = null;
        this.view = null;
        this.baseUrl = baseUrl;
        this.apiKey = key;
    }

    @Override
    public void onProgress(int percent) {
        if (this.kind != 0) return;
        this.view.post(() -> {
            ((ProgressBar) this.view.findViewById(R.id.update_progress)).setProgress(percent);
            ((TextView) this.view.findViewById(R.id.update_progress_text)).setText(String.format(Locale.getDefault(), "%d%%", percent));
        });
    }

    @Override
    public void onComplete() {
        if (this.kind != 0) return;
        UpdateDialog dialog = (UpdateDialog) this.owner;
        this.view.post(() -> {
            ((ProgressBar) this.view.findViewById(R.id.update_progress)).setProgress(100);
            View install = this.view.findViewById(R.id.update_install);
            install.setVisibility(View.VISIBLE);
            install.setOnClickListener(new ActionClickListener2(dialog, 0, this.file));
        });
    }

    @Override
    public void onHttpError(HttpStatusException e) {
        // The key check: the API turns a wrong key away with 401 and its own status in the body, which
        // is read as a reply (as SearchFragment.handleError reads a 401), so "100" says the key is invalid.
        if (this.kind == 1 && e.statusCode == 401) {
            onBytesReceived(e.responseBody.getBytes());
            return;
        }
        onError(String.format(Locale.getDefault(), "HTTP error %d: %s", e.statusCode, e.getMessage() != null ? e.getMessage() : "Unknown error"));
    }

    @Override
    public void onConnectionError(ConnectException e) {
        onError(e.getMessage() != null ? e.getMessage() : "Unknown error");
    }

    @Override
    public void onError(String error) {
        if (this.kind == 0) {
            UpdateDialog dialog = (UpdateDialog) this.owner;
            // Back to the download buttons, with the reason shown.
            this.view.post(() -> {
                if (dialog.getContext() != null) {
                    app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.cloud_error_connect_host, dialog.getContext(), error);
                }
                new ActionClickListener2(dialog, 1, this.view).onClick(this.view);
            });
            return;
        }
        VineApiDialog dialog = (VineApiDialog) this.owner;
        MaterialButton saveButton = (MaterialButton) this.button;
        saveButton.post(() -> {
            if (dialog.getContext() != null) {
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, dialog.getContext(), error);
            }
        });
        saveButton.post(new ButtonStateRunnable(this, 1));
    }

    @Override
    public void onBytesReceived(byte[] data) {
        if (this.kind != 1) {
            super.onBytesReceived(data);
            return;
        }
        VineApiDialog dialog = (VineApiDialog) this.owner;
        MaterialButton saveButton = (MaterialButton) this.button;
        String status;
        try {
            status = new JSONObject(new String(data)).optString("status_code");
        } catch (Exception e) {
            onError(e.getMessage());
            return;
        }
        if (!"1".equals(status)) {
            // "100" is Comic Vine's invalid-key answer.
            saveButton.post(() -> {
                if (dialog.getContext() != null) {
                    app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated,
                            "100".equals(status) ? R.string.metadata_vine_error_invalid_key : 0);
                }
            });
            saveButton.post(new ButtonStateRunnable(this, 2));
            return;
        }
        SharedPreferences.Editor editor = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).edit();
        editor.putString("vine_api_key", this.apiKey);
        editor.putString("vine_api_url", this.baseUrl);
        editor.apply();
        saveButton.post(new ButtonStateRunnable(this, 0));
        saveButton.post(dialog::dismiss);
    }
}
