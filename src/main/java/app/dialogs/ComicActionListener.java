/*
 * Handles clicks in the comic save dialog, with the action number fixed at construction choosing
 * what a click does: reopen the save dialog, arm the CBZ export button, select all pages, invert
 * the page selection, dismiss the dialog, or, for any other number, enter selection mode. The
 * selection actions first edit the adapter's selectedPages set, then repaint only the thumbnails
 * whose views exist, then report the new set through the adapter's selectionCallback.
 */
package app.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PagePreviewAdapter;
import app.reader.ReaderUtils;
import app.ui.holder.PageThumbViewHolder;
import app.ui4.BackupTask;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;

import com.google.android.material.button.MaterialButton;

import gdrive.sync.SyncListener;

import java.util.HashSet;

public final class ComicActionListener implements View.OnClickListener
{

	public final int action;
	public final ComicSaveDialog owner;

	public ComicActionListener(ComicSaveDialog owner, int value)
	{
		this.action = value;
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		switch (this.action)
		{
			case 0:
				this.owner.showSaveDialog(true);
				break;

			case 1:
				ComicSaveDialog self = this.owner;
				MaterialButton btn = self.cbzLayout.findViewById(R.id.create_cbz_btn);
				ReaderUtils.fadeIn(self.cbzLayout, 1.0f);
				LoadingDialogFragment loading = LoadingDialogFragment.newInstance();
				BackupTask task = new BackupTask(2, self);
				task.payload = loading;
				loading.configure(R.string.edit_comic_save_writing_cbz, task);
				// The export does not start here. The create button is armed with an
				// ActionClickListener carrying the loading dialog, which was configured with the
				// writing message and a BackupTask that holds that dialog as its payload.
				btn.setOnClickListener(new ActionClickListener(self, 2, loading));
				break;

			case 2:
				// select all pages
				ComicContentFragment fragment = this.owner.comicFragment;
				if (fragment != null)
				{
					PagePreviewAdapter adapter = fragment.adapter;
					if (adapter != null)
					{
						// Pages are indexed 0 to getItemCount()-1, so with 5 pages the set becomes
						// {0,1,2,3,4}.
						HashSet<Integer> checkedPages = adapter.selectedPages;
						checkedPages.clear();
						for (int i = 0; i < adapter.getItemCount(); i++)
						{
							checkedPages.add(i);
						}
						if (adapter.recyclerView != null)
						{
							for (int t = 0; t < adapter.getItemCount(); t++)
							{
								// getChildAt takes an index among attached child views, so indexes
								// past the attached count return null and are skipped. Off-screen
								// pages are in the set but are not repainted here.
								if (adapter.recyclerView.getChildAt(t) != null)
								{
									PageThumbViewHolder holder = (PageThumbViewHolder)adapter.recyclerView.getChildViewHolder(adapter.recyclerView.getChildAt(t));
									if (holder != null)
									{
										holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
										holder.checkableRootView.setBackgroundColor(0x55000000);
										holder.checkableLayout.setChecked(true);
									}
								}
							}
							SyncListener listener = adapter.selectionCallback;
							// In this branch the callback is reached only when the adapter has a
							// RecyclerView.
							if (listener != null) listener.onScopesChanged(checkedPages);
						}
					}
				}
				break;

			case 3:
				// invert page selection
				ComicContentFragment fragment2 = this.owner.comicFragment;
				if (fragment2 != null)
				{
					PagePreviewAdapter adapter = fragment2.adapter;
					if (adapter != null)
					{
						HashSet<Integer> checkedPages = adapter.selectedPages;
						for (int i = 0; i < adapter.getItemCount(); i++)
						{
							// remove returns true when the page was selected, so that page is
							// dropped and an unselected page is added. With 4 pages and {0,2}
							// selected, the result is {1,3}.
							boolean removed = checkedPages.remove(i);
							if (!removed) checkedPages.add(i);
							// findViewHolderForAdapterPosition returns null for pages without a
							// bound view, so only visible thumbnails get the new checkbox icon and
							// the 0x55-alpha black overlay.
							PageThumbViewHolder holder = (PageThumbViewHolder)adapter.recyclerView.findViewHolderForAdapterPosition(i);
							if (holder != null)
							{
								holder.checkableImage.setImageResource(removed ? R.drawable.ic_checkbox_circle : R.drawable.ic_checkbox_circle_checked);
								holder.checkableRootView.setBackgroundColor(removed ? 0x00000000 : 0x55000000);
								holder.checkableLayout.setChecked(!removed);
							}
						}
						SyncListener listener = adapter.selectionCallback;
						if (listener != null) listener.onScopesChanged(checkedPages);
					}
				}
				break;

			case 4:
				this.owner.dismiss();
				break;

			default:
				PagePreviewAdapter adapter = this.owner.comicFragment.adapter;
				if (adapter != null)
				{
					// Selection mode starts only when the fragment behind the adapter's host
					// reports ready. clearSelection runs after selectionMode is set, and the
					// callback then gets onSignOut.
					if (((ComicContentFragment) adapter.host.host).ready)
					{
						adapter.selectionMode = true;
						adapter.clearSelection();
						final SyncListener listener = adapter.selectionCallback;
						if (listener != null) listener.onSignOut();
					}
				}
				break;
		}
	}
}
