/*
 * Settings dialog for the file manager whose content layout is chosen by layoutType: 0 inflates
 * the formats settings and 1 the thumbnail settings. layoutType has to be set before the content
 * is created, and any other value inflates nothing. The done button is wired to
 * ActionClickListener mode 29.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.ActionClickListener;
import app.ui2.BaseDialogFragment;

public final class FileManagerSettingsDialog extends BaseDialogFragment {
    public int layoutType = 0;
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clips the root's children to its outline.
        view.setClipToOutline(true);
        view.findViewById(R.id.btn_done).setOnClickListener(new ActionClickListener(29, this));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog with this fragment's getTheme().
        return new ThemedDialog(requireContext(), getTheme());
    }
    @Override
    public final boolean isFixedSize() {
        return false;
    }
    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup rootContainer) {
        if(layoutType == 0){
            inflater.inflate(R.layout.setting_file_manager_formats, rootContainer, true);
        }
        else if(layoutType == 1){
            inflater.inflate(R.layout.setting_file_manager_thumb, rootContainer, true);
        }
    }

}
