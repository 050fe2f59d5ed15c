/*
 * Dialog that adds an SMB server either from a network scan or from a typed form. onViewCreated
 * binds the views, wires the switch buttons, anonymous toggle, error watchers and create button,
 * then starts a scan at once. NetworkScanThread instances read the form fields and networkAdapter
 * from a background thread and poll scanCancelled. Each scan owns the adapter installed just
 * before it starts; onDismiss or a switch to the manual form sets scanCancelled to stop it.
 */
package smb.login;

import app.reader.ActionClickListener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.TipCardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.pridatro.ItemAdapter;

import app.ui2.BaseDialogFragment;

import java.util.ArrayList;

import listeners.CheckedChangeListener;

import app.metadata.toc.ErrorClearWatcher;

import app.callbacks.ActionCallback;

public class SmbLoginFragment extends BaseDialogFragment {
    public CheckBox anonymousCheckBox;
    public View autoScanLayout;
    public View autoScanMessage;
    /**
     * volatile because the UI thread writes it while scan threads read it.
     */
    public volatile boolean scanCancelled;
    public TextInputLayout connectionName;
    public MaterialButton createButton;

    public TextInputLayout hostLayout;
    public TextInputLayout passwordLayout;
    public TextInputLayout pathLayout;
    /**
     * Scan threads compare this field by identity with the adapter they captured; items are
     * appended to it from those threads under the adapter's lock.
     */
    public ItemAdapter networkAdapter;
    public View manualSetupView;
    public TipCardView noIpTipCard;
    public TextInputLayout usernameLayout;

    public SmbLoginFragment() {
        new ArrayList<>();
        this.scanCancelled = false;
    }

    @Override
    public final void onCreateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.inflate(R.layout.fragment_login_smb, viewGroup, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.dialog_content).setClipToOutline(true);
        this.noIpTipCard = (TipCardView) view.findViewById(R.id.no_ip_message);
        this.autoScanLayout = view.findViewById(R.id.auto_scan_layout);
        this.manualSetupView = view.findViewById(R.id.manual_setup_view);
        this.autoScanMessage = view.findViewById(R.id.auto_scan_message);
        this.connectionName = (TextInputLayout) view.findViewById(R.id.connection_name);
        this.hostLayout = (TextInputLayout) view.findViewById(R.id.edit_host);
        this.pathLayout = (TextInputLayout) view.findViewById(R.id.edit_path);
        this.anonymousCheckBox = (CheckBox) view.findViewById(R.id.edit_login_anon);
        this.usernameLayout = (TextInputLayout) view.findViewById(R.id.edit_username);
        this.passwordLayout = (TextInputLayout) view.findViewById(R.id.edit_password);
        // Kind 0 opens the manual form; kind 1 shows the scan list and rescans. The no-IP tip's
        // action button reuses the manual listener.
        ViewSwitchClickListener manualClickListener = new ViewSwitchClickListener(this, 0);
        ViewSwitchClickListener scanClickListener = new ViewSwitchClickListener(this, 1);
        view.findViewById(R.id.auto_search).setOnClickListener(scanClickListener);
        view.findViewById(R.id.manual_data).setOnClickListener(manualClickListener);
        this.noIpTipCard.setOnActionButtonClickListener(manualClickListener);
        this.anonymousCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(2, this));
        // Each layout that has an EditText gets an ErrorClearWatcher; a layout without one is
        // skipped instead of throwing.
        for (TextInputLayout textInputLayout : new TextInputLayout[]{this.connectionName, this.hostLayout, this.usernameLayout, this.passwordLayout}) {
            if (textInputLayout.getEditText() != null) {
                textInputLayout.getEditText().addTextChangedListener(new ErrorClearWatcher(textInputLayout, 1));
            }
        }
        this.createButton = (MaterialButton) view.findViewById(R.id.edit_create_button);
        this.createButton.setOnClickListener(new ActionClickListener(14, this));
        // A scan starts as soon as the views are bound.
        loadNetworkItems();
    }

    /**
     * Each call creates a new adapter and starts another scan thread. A running thread stops once
     * networkAdapter is no longer the one it started with.
     */
    public final void loadNetworkItems() {
        this.autoScanMessage.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) this.autoScanLayout.findViewById(R.id.network_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        ItemAdapter itemAdapter = new ItemAdapter(getActivity());
        // Assigned before start(), so the new thread's first read of networkAdapter sees this
        // adapter and keeps it as its own.
        this.networkAdapter = itemAdapter;
        recyclerView.setAdapter(this.networkAdapter);
        itemAdapter.tag = new ActionCallback(28, this);
        new NetworkScanThread(this, 1).start();
    }

    /**
     * Locks the form while a typed login is being tested (NetworkScanThread mode 0) and unlocks it
     * when the test answers.
     */
    public final void setInputsEnabled(boolean enabled) {
        this.connectionName.setEnabled(enabled);
        this.hostLayout.setEnabled(enabled);
        this.pathLayout.setEnabled(enabled);
        this.usernameLayout.setEnabled(enabled);
        // Password stays disabled while anonymous is checked, even when enabling, so unlocking the
        // form does not reopen it for a guest login.
        this.passwordLayout.setEnabled(enabled && !this.anonymousCheckBox.isChecked());
        this.anonymousCheckBox.setEnabled(enabled);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Set before super so a running scan stops at its next address instead of probing the rest
        // of the subnet after the dialog is gone.
        this.scanCancelled = true;
        super.onDismiss(dialogInterface);
    }
}
