/*
 * Shows the activation form: the device identifier from LicensingSystem, encoded as Base64, a
 * device name built from the build manufacturer and model, and an activation code field.
 * onViewCreated fills the read-only values, then wires each button to a listener object that gets
 * this dialog and a mode number. Those listeners receive the activation code layout or the root
 * view. onConfigurationChanged re-fits the dialog width. onDismiss restarts the app when
 * restartNeeded has been set to true.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.views.TipCardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.metadata.toc.ErrorClearWatcher;
import app.ui2.BaseDialogFragment;

public class ActivationDialog extends BaseDialogFragment {
    /**
     * Read only in onDismiss. When true, closing the dialog in any way restarts the app.
     */
    public boolean restartNeeded = false;
    public View rootView;
    public ViewGroup dialogContent;
    /**
     * Base64 text of the licensing identifier bytes, or null when the identifier is null or empty.
     * It is shown as-is in the device id field.
     */
    public String deviceId;

    public static ActivationDialog newInstance() {
        ActivationDialog d = new ActivationDialog();
        d.setStyle(STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        return d;
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup contentView) {
        inflater.inflate(R.layout.activation_dialog, contentView, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        dialogContent = view.findViewById(R.id.dialog_content);
        dialogContent.setClipToOutline(true);

        LicensingSystem licensingSystem = new LicensingSystem();

        byte[] dId = licensingSystem.getDeviceIdentifierImpl();

        // NO_WRAP keeps the encoded id on one line with no trailing newline, so the single-line
        // field and any copied text hold just the id. An empty byte array is mapped to null rather
        // than to an encoded empty string.
        deviceId = dId == null || dId.length == 0 ? null : new String(Base64.encode(dId, Base64.NO_WRAP));

        TipCardView pausedSyncInfo = rootView.findViewById(R.id.sync_paused_info);

        // The TipCardView's fields are set directly, so refreshViews must come after all three
        // assignments for the icon, message and action to show.
        LicenseLinkListener manageListener = new LicenseLinkListener(this, 0);
        pausedSyncInfo.iconRes = R.drawable.ic_logout;
        pausedSyncInfo.messageRes = R.string.license_activation_manage;
        pausedSyncInfo.actionListener = manageListener;
        pausedSyncInfo.refreshViews();

        ((MaterialButton) rootView.findViewById(R.id.copy_device_id)).setOnClickListener(new app.reader.ActionClickListener2(this, 28, view));

        TextInputLayout activationCodeLayout = rootView.findViewById(R.id.edit_activation_code);


        ((TextInputLayout) rootView.findViewById(R.id.device_id)).getEditText().setText(deviceId);

        TextInputLayout deviceNameLayout = rootView.findViewById(R.id.device_name);

        // One space joins the two build strings, giving "<manufacturer> <model>". The value is
        // only displayed here.
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

        deviceNameLayout.getEditText().setText(deviceName);

        // The watcher is attached to the inner EditText, not the layout, so it fires on every edit
        // of the activation code.
        activationCodeLayout.getEditText().addTextChangedListener(new ErrorClearWatcher(activationCodeLayout, 2));

        ((MaterialButton) rootView.findViewById(R.id.generate_code)).setOnClickListener(new LicenseLinkListener(this, 1));

        ((MaterialButton) rootView.findViewById(R.id.paste_code)).setOnClickListener(new app.reader.ActionClickListener2(view, 29, activationCodeLayout));

        ((MaterialButton) rootView.findViewById(R.id.btn_activate)).setOnClickListener(new ActionClickListener(this, 0, activationCodeLayout));
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);

        // getView() is passed so the width is recomputed against the current configuration after a
        // rotation or resize.
        adjustDialogWidth(getView());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Toast.makeText needs a usable context, and getContext() can be null once the fragment is
        // detached. The catch repeats restartApp so a failing toast never skips the restart.
        if (restartNeeded) {
            try {
                Toast.makeText(getContext(), R.string.restarting_app, Toast.LENGTH_SHORT).show();
                KuroReaderApp.getInstance().restartApp();
            } catch (Exception ignore) {
                KuroReaderApp.getInstance().restartApp();
            }
        }
        // The parent dismiss handling runs after the restart request, whether or not a restart was
        // needed.
        super.onDismiss(dialog);
    }


}
