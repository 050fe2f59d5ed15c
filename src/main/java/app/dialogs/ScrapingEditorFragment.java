/*
 * Shows a bottom sheet for entering a page address and picking a source, and can fill the address
 * from the clipboard. onPause records the current clipboard text; while watchingClipboard is set,
 * onResume pastes a newly copied matching link into filterText, so copying a link in another app
 * and coming back fills the field. onViewCreated must have run before onResume, since the paste
 * writes into the filterText found there. onStart forces the sheet fully expanded at a fixed
 * width.
 */
package app.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.metadata.PageSource;
import app.ui.PageAdapter;
import app.ui4.BookSelection;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScrapingEditorFragment extends BottomSheetDialogFragment
{

	public EditText filterText;
	public final BookSelection hostHolder;
	public boolean watchingClipboard = false;
	public String lastClipboardText = null;

	public ScrapingEditorFragment()
	{
		this.hostHolder = new BookSelection();

		// add MAL support
		PageSource MAL = new PageSource();
		// The list is shared with the host list adapter. contains compares with equals, so a
		// source equal to the new one is not added twice.
		if (!((ArrayList<PageSource>)this.hostHolder.value).contains(MAL)) ((ArrayList<PageSource>)this.hostHolder.value).add(MAL);

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_editor_scraping, container, false);
	}

	@Override
	public final void onPause()
	{
		ClipboardManager clipboard = (ClipboardManager) this.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if (clip != null)
		{
			// Only the first clip item is read, and a clip without text leaves lastClipboardText
			// unchanged, so onResume can ignore a clipboard that did not change while away.
			ClipData.Item item = clip.getItemAt(0);
			if (item != null)
			{
				CharSequence address = item.getText();
				if (address != null)
				{
					this.lastClipboardText = address.toString();
				}
			}
		}
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		if (this.watchingClipboard)
		{
			ClipboardManager clipboard = (ClipboardManager) this.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null)
			{
				ClipData.Item item = clip.getItemAt(0);
				if (item != null)
				{
					CharSequence address = item.getText();
					if (address != null)
					{
						String text = address.toString();
						// Text must begin with http and differ from the text stored at pause;
						// otherwise the field keeps its content and watching continues.
						if (text.startsWith("http"))
						{
							if (!text.equals(this.lastClipboardText))
							{
								// The pattern does not depend on the source, so the first source
								// decides. find matches anywhere in the text and requires digits
								// after /manga/.
								for (PageSource source : ((ArrayList<PageSource>)this.hostHolder.value))
								{
									// MyAnimeList manga link
									Pattern pattern = Pattern.compile("https://myanimelist.net/manga/([0-9]+)(.*)");
									Matcher matcher = pattern.matcher(text);
									if (matcher.find())
									{
										// Watching stops after the first paste, so later resumes
										// leave the field alone.
										this.watchingClipboard = false;

										// copies text to Edit Text
										this.filterText.setText(text, TextView.BufferType.EDITABLE);
										// The cursor is placed at the end of the pasted text.
										this.filterText.setSelection(text.length());
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		super.onResume();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Status bar visibility is reapplied after a configuration change and again in onStart.
		KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		BottomSheetDialog bs = (BottomSheetDialog)this.getDialog();
		View sheet = null;
		if (bs != null) sheet = (FrameLayout) bs.findViewById(R.id.design_bottom_sheet);
		if (sheet != null)
		{
			BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			// Peek height is the sheet's current height and collapsing is skipped, so dragging
			// down hides the sheet instead of stopping half open.
			behavior.setPeekHeight(sheet.getHeight());
			behavior.setSkipCollapsed(true);
			CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams());
			DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.requireContext());
			// If metrics cannot be read, the width is left as the layout set it.
			if (metrics != null)
			{
				Configuration configuration = getResources().getConfiguration();
				// Width is the display's short side in both orientations: a 1080 by 2400 display
				// gives 1080 in portrait from widthPixels and 1080 in landscape from heightPixels.
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					params.width = metrics.heightPixels;
				}
				else
				{
					params.width = metrics.widthPixels;
				}
				sheet.setLayoutParams(params);
			}
		}
		KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
	}

	@Override
	public final void onViewCreated(View v, Bundle savedInstanceState)
	{
		MaterialButton generateBtn = v.findViewById(R.id.generate_button);
		this.filterText = v.findViewById(R.id.filter_text_view);
		// Code 1 routes the click through ActionClickListener with this fragment and the button
		// itself.
		generateBtn.setOnClickListener(new ActionClickListener(this, 1, generateBtn));

		RecyclerView hostList = v.findViewById(R.id.host_list);
		hostList.setHasFixedSize(true);
		hostList.setLayoutManager(new LinearLayoutManager(v.getContext()));
		// The adapter gets the same list the clipboard check iterates over, with mode 4.
		hostList.setAdapter(new PageAdapter(this, (ArrayList<PageSource>)this.hostHolder.value, 4));
	}

}
