/*
 * Saves the file-naming choice from the radio group under the "save_image_naming" preference
 * whenever the checked option changes. It also syncs the dialog's custom prefix field, so that
 * field is editable only while the custom-prefix option is checked.
 */
package app.imagesave;

import android.view.View;
import android.widget.RadioGroup;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class FileNamingListener implements RadioGroup.OnCheckedChangeListener {
	
		public final SaveImagePlugin.SaveImageDialog owner;

		public FileNamingListener(SaveImagePlugin.SaveImageDialog sid) {
			this.owner = sid;
		}

		@Override
		public final void onCheckedChanged(RadioGroup _radioGroup, int selected) {
			// An id that matches none of the four options writes nothing, so the previously stored
			// naming value stays in place.
			if(selected == R.id.filename_keep_original)
				KuroReaderApp.getInstance().prefs.saveString("save_image_naming", "original");
			else if(selected == R.id.filename_comic_prefix)
				KuroReaderApp.getInstance().prefs.saveString("save_image_naming", "comic_prefix");
			else if(selected == R.id.filename_file_name_prefix)
				KuroReaderApp.getInstance().prefs.saveString("save_image_naming", "filename_prefix");
			else if(selected == R.id.filename_custom_prefix)
				KuroReaderApp.getInstance().prefs.saveString("save_image_naming", "custom_prefix");
			
			// the custom prefix field is only editable while its option is selected
			View v = this.owner.rootView;
			// rootView can be null before the dialog's view exists; in that case only the
			// preference is updated. Any option other than the custom one, including an unknown
			// id, disables the field.
			if (v != null)
			{
				if(selected == R.id.filename_custom_prefix)
				{
					v.findViewById(R.id.filename_custom_prefix_value).requestFocus();
					owner.rootView.findViewById(R.id.filename_custom_prefix_value).setEnabled(true);
				}
				else
					v.findViewById(R.id.filename_custom_prefix_value).setEnabled(false);
			}
		}
}
