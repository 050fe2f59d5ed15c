/*
 * Builds and shows the long-press popup for one comic in ComicCategoryExpandedFragment, then runs
 * the chosen action. The constructor inflates the menu, sizes the window and wires the buttons.
 * onClick dispatches on the clicked view id to an info fragment, a delete, collection or cover
 * dialog, the editor activity, a share intent or multi-select mode. Every onClick path, and any
 * other close, goes through dismiss, which clears the fragment's popupMenu field. The window is
 * placed with showAtLocation to the left of the given x offset rather than as a real drop-down.
 */
package app.reader.ui2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import app.dialogs.CollectionPickerDialog;
import app.dialogs.CoverSelectorFragment;
import app.dialogs.DeleteComicsDialog;
import app.files.ComicFiles;
import app.folder.FileHeader;
import app.reader.ActionClickListener2;
import app.ui2.BasePopupWindow;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class ComicPopupMenu extends BasePopupWindow implements View.OnClickListener {
	public final View contentView;
	public final androidx.fragment.app.FragmentActivity activity;
	public final ComicBookData comic;
	public final ComicCategoryExpandedFragment fragment;

	/**
	 * The favorite button's icon and tooltip are chosen from comic.favorite here, once, so they
	 * show the state at construction time.
	 */
	public ComicPopupMenu(ComicCategoryExpandedFragment fragment, androidx.fragment.app.FragmentActivity activity, ComicBookData comic) {
		super(activity);
		this.fragment = fragment;

		int[] buttonIds;
		int i = 0;

		this.activity = activity;
		this.comic = comic;
		this.contentView = View.inflate(activity, R.layout.popup_menu_comics, null);
		this.contentView.setClipToOutline(true);
		setFocusable(true);
		setBackgroundDrawable(null);
		setContentView(this.contentView);
		// The height is fixed from an unconstrained measure plus 12dp extra.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		int dp12 = Utils.dpToPixelsFor(activity, 12);
		this.contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		setHeight(this.contentView.getMeasuredHeight() + dp12);
		setElevation(4.0f);
		setOverlapAnchor(true);
		buttonIds = new int[]{R.id.btn_info, R.id.btn_remove, R.id.popup_collection, R.id.popup_change_cover, R.id.popup_edit, R.id.popup_share, R.id.popup_multi_select};

		// Registers this popup as the listener for the seven action buttons, so all of them are
		// handled by onClick below; the bound 7 must match the length of buttonIds.
		while (i < 7) {
			this.contentView.findViewById(buttonIds[i]).setOnClickListener(this);
			i++;
		}
		CircleButton favoriteButton = (CircleButton) this.contentView.findViewById(R.id.btn_favorite);
		ComicBookData comicBookData = this.comic;
		int iconRes;
		if (comicBookData.favorite) {
			iconRes = R.drawable.ic_favorite_fill;
		} else {
			iconRes = R.drawable.ic_favorite_outline;
		}
		favoriteButton.setIcon(iconRes);

		int tooltipRes;
		if (comicBookData.favorite) {
			tooltipRes = R.string.comic_info_remove_favorite;
		} else {
			tooltipRes = R.string.comic_info_add_favorite;
		}
		favoriteButton.setTooltip(tooltipRes);

		// The favorite button is not in buttonIds: clicks on it go to ActionClickListener2 with
		// this popup and the button, not to onClick, so onClick's dismiss does not run for it.
		favoriteButton.setOnClickListener(new ActionClickListener2(this, 20, favoriteButton));
	}

	@Override
	public final void dismiss() {
		this.fragment.popupMenu = null;
		super.dismiss();
	}

	@Override
	public final void onClick(View view) {
		androidx.fragment.app.FragmentManager fragmentManager;
		androidx.fragment.app.FragmentTransaction fragmentTransaction;
		CoverSelectorFragment fragment;
		Intent intent;
		Uri uri;
		Iterator it;
		Context context;
		int id = view.getId();
		if (id == R.id.btn_info) {
			ComicInfoFragment infoFragment = ComicInfoFragment.newReaderInstance(this.comic);
			fragmentManager = this.activity.getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.info_popup_animation, R.anim.info_popup_close_anim, R.anim.info_popup_animation, R.anim.info_popup_close_anim);
			// The info fragment is added over the activity content and pushed on the back stack
			// under the same tag, so Back pops it with the close animation.
			fragmentTransaction.add(android.R.id.content, infoFragment, "ComicInfoPredictiveFragment");
			fragmentTransaction.addToBackStack("ComicInfoPredictiveFragment");
			fragmentTransaction.commit();
		} else if (id == R.id.btn_remove) {
			// The delete dialog takes a list of comics, so the single comic is wrapped in a
			// one-element ArrayList.
			DeleteComicsDialog.newInstance(new ArrayList(Collections.singletonList(this.comic))).show(this.activity.getSupportFragmentManager(), "batch_delete");
		} else if (id == R.id.popup_collection) {
			CollectionPickerDialog.newInstance(this.comic).show(this.activity.getSupportFragmentManager(), "manage_collection_dialog");
		} else if (id == R.id.popup_change_cover) {
			fragmentManager = this.activity.getSupportFragmentManager();
			fragment = CoverSelectorFragment.newInstance(this.comic);
			fragment.show(fragmentManager, "cover_selector");
		} else if (id == R.id.popup_edit) {
			intent = new Intent(this.activity, ComicEditorNewActivity.class);
			// A comic whose filepath is a regular file gets its header from the file itself;
			// otherwise, such as a folder or a missing path, the header is built from the stored
			// ComicBookData.
			if (new File(this.comic.filepath).isFile()) {
				intent.putExtra("file_header", ComicFiles.fromFile(new File(this.comic.filepath)));
			} else {
				intent.putExtra("file_header", FileHeader.fromComicBook(this.comic));
			}
			this.activity.startActivity(intent);
		} else if (id == R.id.popup_share) {
			try {
				intent = new Intent("android.intent.action.SEND");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", this.comic.getFile());
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra("android.intent.extra.STREAM", uri);
					intent.setType("application/*");
					// Grant read access to every app that can receive the share
					it = this.activity.getPackageManager().queryIntentActivities(intent, 65536).iterator();
					while (it.hasNext()) {
						context = this.activity.getApplicationContext();
						context.grantUriPermission(((ResolveInfo) it.next()).activityInfo.packageName, uri, 1);
					}
				} else {
					uri = Uri.fromFile(this.comic.getFile());
				}
				intent.putExtra("android.intent.extra.STREAM", uri);
				intent.setType("application/*");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				app.dialogs.MessageDialog.show(this.activity, R.drawable.ic_warning, this.activity.getString(R.string.share_error), this.activity.getString(R.string.share_error_noapp));
			} catch (Exception e) {
				app.dialogs.MessageDialog.show(this.activity, R.drawable.ic_warning, this.activity.getString(R.string.share_error), this.activity.getString(R.string.share_error_unknown));
			}
		} else if (id == R.id.popup_multi_select) {
			this.fragment.setActionMode(true);
		}
		dismiss();
	}

	@Override
	public final void showAsDropDown(View view, int xOffset, int yOffset) {
		// Places the window at absolute x = xOffset - getWidth() - 50dp; for example, at density
		// 2.0 the margin is 100 px, so xOffset 900 puts the left edge at 800 - getWidth().
		float dp50 = this.fragment.getResources().getDisplayMetrics().density * 50.0f;
		showAtLocation(view, 0, xOffset - getWidth() - (int) dp50, yOffset);
	}
}
