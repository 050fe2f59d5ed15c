/*
 * Sets up a folder-selection screen. The selector view gets a click listener and a path-change
 * listener, and the embedded picker fragment gets a fresh PickerItem plus a folder icon and title.
 * Before the picker is set up, it makes sure a Kuro Reader folder exists under Pictures on the
 * primary volume.
 */
package br.com.telbetix.leitor_manga.activities;

import app.ui2.BaseActivity;

import app.reader.ReaderUtils;

import app.dialogs.ActionClickListener;

import app.folder.FileHeader;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker$LayoutFragment;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import app.selection.SelectionListener;

import br.com.telbetix.leitor_manga.filesystem.PickerItem;

import app.metadata.util.ConnectionType;

import app.util.ConnectionFactory;

import java.io.File;

public class MapFolderActivity extends BaseActivity {
    
    public static final int NO_OPTIONS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_map_folder);
        FolderSelectorView folderSelector = this.findViewById(R.id.folder_selector);
        folderSelector.setOnClickListener(new ActionClickListener(folderSelector, 15, this));
        // The path is built from the primary volume path, "/", the Pictures directory name and
        // "/Kuro Reader".
        String targetPath = ConnectionFactory.concat(ConnectionType.startBuilder(ReaderUtils.getPrimaryVolume(this).path, "/"), Environment.DIRECTORY_PICTURES, "/Kuro Reader");
        // A false result from mkdirs is ignored and any exception is only printed, so onCreate
        // goes on even if the folder could not be created.
        if(!new File(targetPath).exists()) {
            try {
                (new File(targetPath)).mkdirs();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        folderSelector.setOnPathChangeListener(new SelectionListener(4));
        // The cast assumes the fragment declared under folder_selector_fragment is this picker
        // type.
        AdvancedFilePicker$LayoutFragment folderPicker = (AdvancedFilePicker$LayoutFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.folder_selector_fragment);
        PickerItem handler = new PickerItem();
        handler.context = folderPicker.getContext();
        folderPicker.item = handler;
        FileHeader.fromPath("/", true);
        folderPicker.iconView.setImageResource(R.drawable.ic_folder_outline);
        folderPicker.titleView.setText(R.string.file_picker_action_select_folder);
        folderPicker.subtitleView.setVisibility(View.GONE);
    }
}
