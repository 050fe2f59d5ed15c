/*
 * Shows the app's changelog in a fixed-size dialog. The layout is inflated into the base dialog's
 * content container, then the raw changelog resource is read line by line and shown as HTML in its
 * message view.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangelogFragment extends BaseDialogFragment {
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Container scrollView
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Lines are appended with no separator, so line breaks in the raw file have no effect on
        // the result; any layout has to come from HTML tags.
        StringBuilder changelogString = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getResources().openRawResource(R.raw.changelog)));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                changelogString.append(line);
            }
            reader.close();
            ((TextView) v.findViewById(R.id.message_text)).setText(Html.fromHtml(changelogString.toString()));
        } catch (IOException e) {
            // On a read failure the message view is never filled, so the dialog opens with no
            // changelog text.
            e.printStackTrace();
        }
    }


    @Override
    public boolean isFixedSize() {
        return true;
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup content) {
        // Supplies the message_text view that onViewCreated fills.
        inflater.inflate(R.layout.dialog_changelog, content, true);
    }
}
