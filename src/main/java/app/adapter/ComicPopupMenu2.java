/*
 * Builds a small popup menu in one of two modes, chosen by the constructor. Mode 0 acts on a batch
 * of comics for a YearAdapter row, and mode 1 acts on one comic inside a ComicFolderFragment. Each
 * constructor inflates its own layout, measures it unconstrained to fix the popup height, and
 * registers this object as the click listener of its action views. The shared fields mode, data
 * and host record which case applies. onClick casts data and host back according to mode, opens
 * the matching dialog, fragment or activity, and then dismisses the popup.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model2.ListItem;
import app.model2.ComicItem;
import app.reader.ActionClickListener2;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.ComicInfoFragment;
import app.ui2.BasePopupWindow;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.CollectionPickerDialog;
import app.dialogs.CoverSelectorFragment;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.SetStatusDialog;
import app.folder.FileHeader;
import app.files.ComicFiles;

public final class ComicPopupMenu2 extends BasePopupWindow implements View.OnClickListener {

    /**
     * 0 marks the batch menu and 1 the single-comic menu; onClick and showAsDropDown test only for
     * 0, so any other value takes the single-comic path.
     */
    public final int mode;
    public final View contentView;
    /**
     * In mode 0, data is the ArrayList of comics and host is the FragmentActivity; in mode 1, data
     * is a ComicBookData and host is the ComicFolderFragment. Only the casts in onClick check
     * these types.
     */
    public final Object data, host;

    public ComicPopupMenu2(YearAdapter adapter, String text, ArrayList comics) {
        super(adapter.activity);
        mode = 0;
        // The adapter's activity must be a FragmentActivity, because onClick casts host back to it.
        host = (FragmentActivity) adapter.activity;
        data = comics;
        View root = View.inflate((Context) host, R.layout.popup_menu_categories, null);
        root.setClipToOutline(true);
        contentView = root;
        setFocusable(true);
        TextView title = (TextView) root.findViewById(R.id.popup_title);
        // A null text hides the title view.
        if (text != null) title.setText(text);
        else title.setVisibility(View.GONE);
        TextView set_status = (TextView) root.findViewById(R.id.pin_item);
        if (text == null) title.setText(R.string.set_lib_all_style_title);
        root.findViewById(R.id.divider).setVisibility(View.GONE);
        root.findViewById(R.id.comic_title).setVisibility(View.GONE);
        // The view held in set_status is the pin_item row, so pin is hidden in this menu even
        // though it still gets a listener below.
        set_status.setVisibility(View.GONE);
        // Clearing the window background leaves only the inflated root visible, shaped by the
        // outline clipping set above.
        setBackgroundDrawable(null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dpToPixelsFor((Context) host, 12),
                widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the root take its natural size, and the measured width is reused
        // by showAsDropDown in mode 0. The height is that natural height plus 12 dp: at density 2,
        // a 300 px layout gives a 324 px popup.
        root.measure(widthSpec, heightSpec);
        setHeight(root.getMeasuredHeight() + margin);
        setElevation(4.0f);
        setOverlapAnchor(true);
        // The layout must contain all four ids, or setOnClickListener fails on a null view.
        // onClick acts on set_status, popup_collection and delete_selected.
        int[] ids = new int[]{
                R.id.pin_item,
                R.id.set_status,
                R.id.popup_collection,
                R.id.delete_selected
        };
        int[] arr = ids;
        for (int i = 0; i < arr.length; i++) {
            View view = root.findViewById(arr[i]);
            view.setOnClickListener(this);
        }
    }

    public ComicPopupMenu2(ComicFolderFragment rvcf, Context context, ListItem list) {
        super(context);
        mode = 1;
        host = rvcf;
        // list must be a ComicItem; only its comicBook is kept.
        data = ((ComicItem) list).comicBook;
        View view = View.inflate(context, R.layout.popup_menu_comics, null);
        view.setClipToOutline(true);
        contentView = view;
        // Every id here must exist in popup_menu_comics, and each one is handled by the default
        // branch of onClick.
        int[] ids = new int[]{
                R.id.btn_info,
                R.id.btn_remove,
                R.id.popup_collection,
                R.id.popup_change_cover,
                R.id.popup_edit,
                R.id.popup_share,
                R.id.popup_multi_select
        };
        setFocusable(true);
        setBackgroundDrawable(null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dpToPixelsFor(context, 12),
                widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Same sizing as the batch menu: natural height plus 12 dp of margin.
        contentView.measure(widthSpec, heightSpec);
        setHeight(contentView.getMeasuredHeight() + margin);
        setElevation(4.0f);
        setOverlapAnchor(true);
        int[] arr = ids;
        for (int i = 0; i < arr.length; i++) {
            View item = contentView.findViewById(arr[i]);
            item.setOnClickListener(this);
        }
        // The favorite button is not in the ids array, so it bypasses onClick and gets its own
        // ActionClickListener2. A comic that is already a favorite shows the filled icon with the
        // remove label; any other comic shows the outline icon with the add label.
        CircleButton favorite = (CircleButton) contentView.findViewById(R.id.btn_favorite);
        int favIcon, favLabel;
        if (((ComicBookData) data).favorite) {
            favIcon = R.drawable.ic_favorite_fill;
        } else {
            favIcon = R.drawable.ic_favorite_outline;
        }
        if (((ComicBookData) data).favorite) {
            favLabel = R.string.comic_info_remove_favorite;
        } else {
            favLabel = R.string.comic_info_add_favorite;
        }
        favorite.setIcon(favIcon);
        favorite.setTooltip(favLabel);
        ActionClickListener2 listener = new ActionClickListener2(this, 22, favorite);
        favorite.setOnClickListener(listener);
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Each dialog is shown on the activity's support FragmentManager under its own tag.
            case 0: {
                FragmentActivity activity = (FragmentActivity) host;
                ArrayList data = (ArrayList) this.data;
                int id = view.getId();
                if (id == R.id.set_status) {
                    SetStatusDialog sd = SetStatusDialog.newInstance(data);
                    sd.show(activity.getSupportFragmentManager(), "batch_set_status");
                } else if (id == R.id.popup_collection) {
                    BatchCollectionDialog bcd = BatchCollectionDialog.newInstance(data, false, null);
                    bcd.show(activity.getSupportFragmentManager(), "batch_collection");
                } else if (id == R.id.delete_selected) {
                    DeleteComicsDialog dcd = DeleteComicsDialog.newInstance(data);
                    dcd.show(activity.getSupportFragmentManager(), "delete_comics");
                }
                // The popup closes after every click in this mode, including ids that have no
                // branch above.
                super.dismiss();
                break;
            }
            default: {
                ComicBookData comic = (ComicBookData) this.data;
                ComicFolderFragment folder = (ComicFolderFragment) host;
                int id = view.getId();
                // The info fragment is added over android.R.id.content with the same animations
                // for entering and popping. Adding it to the back stack lets Back remove it.
                if (id == R.id.btn_info) {
                    FragmentManager mgr = folder.mainActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction tx = mgr.beginTransaction();
                    int enter = R.anim.info_popup_animation,
                            exit = R.anim.info_popup_close_anim,
                            popEnter = R.anim.info_popup_animation,
                            popExit = R.anim.info_popup_close_anim;
                    tx.setCustomAnimations(enter, exit, popEnter, popExit);
                    ComicInfoFragment fragment = ComicInfoFragment.newReaderInstance(comic);
                    tx.add(android.R.id.content, fragment, "ComicInfoPredictiveFragment");
                    tx.addToBackStack("ComicInfoPredictiveFragment");
                    tx.commit();
                } else if (id == R.id.btn_remove) {
                    ArrayList list = new ArrayList();
                    // The single comic is wrapped in a list because DeleteComicsDialog.newInstance
                    // takes a list, as in the batch path.
                    list.addAll(Collections.singletonList(comic));
                    DeleteComicsDialog dialog = DeleteComicsDialog.newInstance(list);
                    dialog.show(folder.getParentFragmentManager(), "batch_delete");
                } else if (id == R.id.popup_collection) {
                    CollectionPickerDialog collection = CollectionPickerDialog.newInstance(comic);
                    collection.show(folder.mainActivity.getSupportFragmentManager(), "manage_collection_dialog");
                } else if (id == R.id.popup_change_cover) {
                    CoverSelectorFragment ccf = CoverSelectorFragment.newInstance(comic);
                    // The child FragmentManager ties the cover selector to the folder fragment
                    // rather than the activity.
                    ccf.show(folder.getChildFragmentManager(), "cover_selector");
                } else if (id == R.id.popup_edit) {
                    Intent editor = new Intent(folder.activityContext, ComicEditorNewActivity.class);
                    // When filepath names an existing regular file, the editor's file_header is
                    // built from that file; otherwise it is built from the comic's stored data.
                    if ((new File(comic.filepath)).isFile()) {
                        editor.putExtra("file_header", ComicFiles.toFileHeader(new File(comic.filepath)));
                    } else {
                        editor.putExtra("file_header", FileHeader.fromComicBook(comic));
                    }
                    folder.startActivity(editor);
                } else if (id == R.id.popup_share) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(folder.mainActivity, folder.mainActivity.getPackageName() + ".provider", comic.getFile());
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.setType("application/*");
                            PackageManager manager = folder.mainActivity.getPackageManager();
                            List<ResolveInfo> infoList = manager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo info : infoList) {
                                String packageName = info.activityInfo.packageName;
                                Context ctx = folder.mainActivity.getApplicationContext();
                                ctx.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            uri = Uri.fromFile(comic.getFile());
                        }
                        // These repeat the values already set on the API 24+ path; the older path
                        // relies on them.
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("application/*");
                        // FLAG_ACTIVITY_NEW_TASK makes the share target start in its own task.
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        folder.startActivity(share);
                    } catch (ActivityNotFoundException e) {
                        Context ctx = folder.mainActivity;
                        app.dialogs.MessageDialog.show(ctx,
                                        R.drawable.ic_warning,
                                        ctx.getString(R.string.share_error),
                                        folder.mainActivity.getString(R.string.share_error_noapp)
                                );
                    } catch (Exception E) {
                        Context ctx = folder.mainActivity;
                        app.dialogs.MessageDialog.show(ctx,
                                        R.drawable.ic_warning,
                                        ctx.getString(R.string.share_error),
                                        folder.mainActivity.getString(R.string.share_error_unknown)
                                );
                    }
                } else if (id == R.id.popup_multi_select) {
                    // Multi-select only switches the folder fragment into selection mode.
                    folder.setSelectionMode(true);
                }
                super.dismiss();
                break;
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int x, int y) {
        switch (mode) {
            case 0: {
                int margin = (int) (anchor.getResources().getDisplayMetrics().density * 50.0f);
                showAtLocation(anchor, Gravity.NO_GRAVITY, x - contentView.getMeasuredWidth() - margin, y);
                break;
            }
            default:
                super.showAsDropDown(anchor, x, y);
        }
    }
}
