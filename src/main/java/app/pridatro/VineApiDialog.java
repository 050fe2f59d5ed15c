/*
 * Dialog for entering the metadata API key and base URL. When its view is created it fills both
 * text fields from the application's shared preferences (keys vine_api_key and vine_api_url, the
 * URL with a built-in default), sets up the help tip card, and gives both input layouts and the
 * save button to a MultiActionClickListener that runs on click. The dialog is not fixed-size and
 * adjusts its width again after each configuration change.
 */
package app.pridatro;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.reader.ActionClickListener;
import app.reader.MultiActionClickListener;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.TipCardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public class VineApiDialog extends BaseDialogFragment {

    public View rootView;

    @Override
    public final boolean isFixedSize() {
        return false;
    }

    @Override
    public final void onCreateContent(
            LayoutInflater inflater,
            ViewGroup content
    ) {
        inflater.inflate(R.layout.vine_api_intro_dialog, content, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        ViewGroup content = rootView.findViewById(R.id.dialog_content);
        // Clips the children of the content area to its outline, so they are drawn within its
        // outline shape.
        content.setClipToOutline(true);

        String apiKey = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                .getString("vine_api_key", null);

        TipCardView tip = rootView.findViewById(R.id.api_introduction_tip);
        // The icon, action text and listener are all assigned before refreshViews is called on the
        // card.
        ActionClickListener openAction = new ActionClickListener(9,this);
        tip.iconRes = R.drawable.ic_logout;
        tip.actionRes = R.string.metadata_vine_key_get_help;
        tip.actionListener = openAction;
        tip.refreshViews();

        String metadataVineUrl = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                .getString("vine_api_url", "https://pridatro.gamespot.com/api");
        TextInputLayout tilKomgaUrl = rootView.findViewById(R.id.metadata_vine_url);
        if (metadataVineUrl != null)
            tilKomgaUrl.getEditText().setText(metadataVineUrl);

        TextInputLayout apiKeyLayout = rootView.findViewById(R.id.api_key_value);
        // With no stored key the field keeps whatever the layout defines.
        if (apiKey != null)
            apiKeyLayout.getEditText().setText(apiKey);

        MaterialButton saveButton = rootView.findViewById(R.id.btn_save_key);
        // The listener receives both input layouts and the button itself, with kind 1.
        saveButton.setOnClickListener(
                new MultiActionClickListener(
                        this,
                        apiKeyLayout,
                        tilKomgaUrl,
                        saveButton,
                        1
                )
        );
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView returns the same root view stored in onViewCreated, so the width is recomputed
        // for the new configuration.
        adjustDialogWidth(getView());
    }
}
