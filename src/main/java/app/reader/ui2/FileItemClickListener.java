/*
 * Handles taps and long presses on file manager rows. A tap on a visible folder opens it, and a
 * tap on a hidden folder shows a lock message. A tap on a file collects the non-folder, unmatched
 * rows into the application singleton's pendingItems, sets bookIndex to -1, and opens
 * ViewerActivity with a shared cover transition. A long press acts only when fileManager.comicInfo
 * is set. That value is cast to StorageProvider, and its listRecent() must contain the needed
 * capability before a popup or file info is shown.
 */
package app.reader.ui2;

import androidx.fragment.app.DialogFragment;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.dialogs.MessageDialog;

import app.adapter.FileListener;
import app.folder.FileHeader;
import app.folder.ProviderCapability;
import app.folder.StorageProvider;
import app.library2.LibraryMode;
import app.tasks.TaskRunnable;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import app.ui2.BaseActivity;

public final class FileItemClickListener implements FileListener
{
	public final FileManagerFlexFragment fragment;
	
	public FileItemClickListener(FileManagerFlexFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onFileLongPress(View view, FileHeader header, int xoff, int yoff)
	{
		FileManagerFlexFragment fragment = this.fragment;
		// With no comicInfo, long presses do nothing at all.
		if(fragment.fileManager.comicInfo != null)
		{
			if(header.folder){
				// Folders get the popup only when the provider lists FOLDER_OPTIONS. There is no
				// fallback otherwise.
				if(((StorageProvider)fragment.fileManager.comicInfo).listRecent().contains(ProviderCapability.FOLDER_OPTIONS))
				{
					FileFolderPopup fpp = new FileFolderPopup(fragment, fragment.hostActivity, header, (StorageProvider)fragment.fileManager.comicInfo);
					fpp.showAsDropDown(view, xoff, yoff);
				}
			}
			else
			{
				// "1": long click opens the options popup, otherwise it shows the file info
				if(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("file_long_click", "1").equals("1"))
				{
					// Both long-press paths for files need FILE_OPTIONS. Without it, nothing
					// happens.
					if(((StorageProvider)fragment.fileManager.comicInfo).listRecent().contains(ProviderCapability.FILE_OPTIONS))
					{
						FileFolderPopup fpp = new FileFolderPopup(fragment, fragment.hostActivity, header, (StorageProvider)fragment.fileManager.comicInfo);
						fpp.showAsDropDown(view, xoff, yoff);
					}
				}
				else
				{
					if(((StorageProvider)fragment.fileManager.comicInfo).listRecent().contains(ProviderCapability.FILE_OPTIONS))
					{
						// Built like the list in onFileClick, but with null guards. A missing
						// adapter or item list leaves it empty.
						ArrayList files = new ArrayList();
						if(fragment.fileAdapter != null)
						{
							ArrayList current = fragment.fileAdapter.items;
							if(current != null)
							{
								for(Object o : current)
								{
									FileHeader item = (FileHeader) o;
									// Folders and matched entries are left out, so pendingItems
									// holds only plain files.
									if(!item.folder && !item.matched) files.add(item);
								}
							}
						}
						// Stored with bookIndex -1, the same pair that onFileClick sets before
						// opening the viewer.
						KuroReaderApp.getInstance().pendingItems = files;
						KuroReaderApp.getInstance().bookIndex = -1;
					
						// Reuses the info panel when fileInfoFragment exists and isAdded() is true;
						// otherwise a bottom sheet is opened.
						if(fragment.fileInfoFragment != null && fragment.fileInfoFragment.isAdded())
						{
							FileInfoFragment fileInfoFragment = fragment.fileInfoFragment;
							// When itemSelectedView is visible, the info fragment is shown through
							// a committed transaction in its parent manager.
							if(fileInfoFragment.itemSelectedView.getVisibility() == View.VISIBLE)
							{
								androidx.fragment.app.Fragment currentFrag = fileInfoFragment;
								androidx.fragment.app.FragmentManager fragmentManager = currentFrag.getParentFragmentManager();
								androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
								transaction.show(currentFrag);
								transaction.commit();
							}
							fileInfoFragment.noSelectedView.setVisibility(View.GONE);
							// The header is assigned before the task thread starts below.
							fileInfoFragment.fileItem = header;
							if(fileInfoFragment.getView() != null) {
								View v = fileInfoFragment.getView().findViewById(R.id.loading_display);
								v.setVisibility(View.VISIBLE);
							}
							// The task runs on a new plain thread with code 21 and the info
							// fragment.
							new Thread(new TaskRunnable(21, fileInfoFragment)).start();
						}
						else
						{
							// The sheet gets the header and host activity through fields, with an
							// empty Bundle as its arguments.
							FileInfoFragment.FileInfoSheet fi = new FileInfoFragment.FileInfoSheet();
							fi.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
							fi.setArguments(new Bundle());
							fi.item = header;
							fi.context = fragment.hostActivity;
							fi.show(fragment.getChildFragmentManager(), "dialog_pro");
						}
					}
				}
			}
		}
	}

	@Override
	public final void onFileClick(View view, FileHeader header)
	{	
		FileManagerFlexFragment fragment = this.fragment;
		if(header.folder)
		{
			// A hidden folder is never loaded; only the lock message is shown.
			if(header.visible) fragment.loadFolder(header, null);
			else
			{
				Context context = fragment.hostActivity;
				MessageDialog.show(context, R.drawable.ic_folder_lock_outline, context.getString(R.string.folder_not_read), null);
			}
		}
		else
		{
			ArrayList files = new ArrayList();
			// Unlike the long-press path, there is no null check here. fileAdapter and its items
			// must exist.
			ArrayList current = fragment.fileAdapter.items;
			{
				for(Object o : current)
				{
					FileHeader item = (FileHeader) o;
					if(!item.folder)
					{
						if(!item.matched) files.add(item);
					}
				}
			}
			KuroReaderApp.getInstance().pendingItems = files;
			KuroReaderApp.getInstance().bookIndex = -1;
			((BaseActivity) fragment.hostActivity).setExitSharedElementCallback(new PreferenceMapHandler(0));
			
			Intent intent = new Intent(fragment.hostActivity, ViewerActivity.class);
			
			// A matched header opens in folder mode and uses its filename as the title. Any other
			// file opens in file mode.
			if(header.matched)
			{
				intent.putExtra("reader_mode", LibraryMode.MODE_FOLDER);
				intent.putExtra("title", header.filename);
				intent.putExtra("file_header", header);
			}
			else
			{
				intent.putExtra("reader_mode", LibraryMode.MODE_FILE);
				intent.putExtra("file_header", header);
			}
			// The cover is sent as the absolute path of the thumbnail file for the header's
			// locator.
			intent.putExtra("cover", Utils.getThumbFile(header.toLocator()).getAbsolutePath());
			
			// The row view must contain R.id.file_row_cover, which becomes the shared element
			// named "cover_transit".
			ActivityOptions opts = ActivityOptions.makeSceneTransitionAnimation(fragment.hostActivity,
													  view.findViewById(R.id.file_row_cover),
													  "cover_transit");
			fragment.hostActivity.startActivity(intent, opts.toBundle());
		}
	}
}
