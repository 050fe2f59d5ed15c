/*
 * Popup menu for the comic metadata editor with four actions. Two of them import or export a
 * ComicInfo file through the system document pickers. The other two copy the current metadata as
 * XML to the clipboard, or parse XML from the clipboard into an ApplyMetadataDialog. The
 * constructor inflates and measures the content once, so the popup height is fixed before it is
 * shown. Every click runs its action and then calls dismiss, which only starts a 200 ms
 * scale-down; dismissImmediately reaches the real PopupWindow dismissal through superDismiss.
 */
package app.ui4;

import androidx.fragment.app.DialogFragment;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import app.reader.TaggedAnimatorListener;
import app.ui2.BasePopupWindow;
import app.comic.editor.ApplyMetadataDialog;
import app.prefs.ActivityLauncher;
import app.cover.UiRunnable;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import app.comicinfo2.ComicInfo;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class EditorMenuPopup extends BasePopupWindow implements View.OnClickListener {
    public final View contentView;
    public final ComicEditorNewActivity activity;

    public EditorMenuPopup(ComicEditorNewActivity activity, androidx.fragment.app.FragmentActivity context) {
        super(context);
        this.activity = activity;
        this.contentView = View.inflate(context, R.layout.popup_menu_editor_main, null);
        contentView.setClipToOutline(true);
        setFocusable(true);
        setAnimationStyle(-1);
        // A transparent window background lets the content's clipped outline define the visible
        // shape.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        int padding = Utils.dpToPixelsFor(context, 12);
        // UNSPECIFIED specs give the content's natural height, and 12 dp is added on top; at a
        // density of 2, content 300 px tall gets a 324 px window.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setHeight(contentView.getMeasuredHeight() + padding);
        setOverlapAnchor(true);
        // All four menu rows route their clicks to onClick on this popup.
        int[] ids = {R.id.import_comic_info, R.id.export_comic_info, R.id.copy_xml, R.id.paste_xml};
        for (int id : ids) {
            contentView.findViewById(id).setOnClickListener(this);
        }
    }

    // Closes the popup right away, skipping the scale-out animation.
    public static void dismissImmediately(EditorMenuPopup popup) {
        popup.superDismiss();
    }

    @Override
    public final void dismiss() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f);
        // dismiss does not close the window itself; it scales X and Y to zero and attaches a
        // TaggedAnimatorListener (tag 8) bound to this popup.
        Animator alphaDismissal = ObjectAnimator.ofPropertyValuesHolder(contentView, pvhX, pvhY);
        alphaDismissal.setDuration(200);
        alphaDismissal.addListener(new TaggedAnimatorListener(8, this));
        alphaDismissal.start();
    }
    @Override
    public final void onClick(View v) {
        // Results come back through an ActivityResultHandler, and the second argument marks import
        // with 1 and export with 0.
        ActivityLauncher launcher = activity.fragmentController;
        int id = v.getId();
        if (id == R.id.import_comic_info) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted, and only one file can be picked.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            launcher.launch(Intent.createChooser(intent, activity.getString(R.string.metadata_editor_import_comicinfo)), new ActivityResultHandler(activity, 1));
        } else if (id == R.id.export_comic_info) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/xml");
            // The suggested name has the form ComicInfo_(yyyy-MM-dd).xml; Locale.US keeps the
            // digits ASCII whatever the device locale is.
            intent.putExtra(Intent.EXTRA_TITLE, "ComicInfo_(" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis()) + ").xml");
            launcher.launch(intent, new ActivityResultHandler(activity, 0));
        } else if (id == R.id.copy_xml) {
            // A null result leaves the clipboard untouched and shows no message.
            String serialized = ComicInfo.toXmlString(activity.comicMetadata);
            if (serialized != null) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_internal_app, activity, "Failed to initialize clipboard.");
                } else {
                    // The label is only the clip's description; the content is the XML text.
                    clipboard.setPrimaryClip(ClipData.newPlainText("ComicInfo.xml", serialized));
                }
            }
        } else if (id == R.id.paste_xml) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_internal_app, activity, "Failed to initialize clipboard.");
            } else {
                ClipData copied = clipboard.getPrimaryClip();
                // An absent or empty clip is reported to the user as a decode error.
                if (copied == null || copied.getItemCount() == 0) {
                    app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.metadata_editor_decode_error, activity, "No data found in clipboard.");
                } else {
                    // Only the first clip item is read; coerceToText turns non-text items such as
                    // URIs into text before parsing.
                    ComicInfo parsed = ComicInfo.parse(copied.getItemAt(0).coerceToText(activity).toString());
                    // A null parse result is shown as an invalid file error; a parsed result is
                    // handed to the dialog as its metadata.
                    if (parsed != null) {
                        ApplyMetadataDialog applySelectionDialog = new ApplyMetadataDialog();
                        applySelectionDialog.metadata = parsed;
                        applySelectionDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                        applySelectionDialog.show(activity.getSupportFragmentManager(), "apply_xml_dialog");
                    } else {
                        app.dialogs.MessageDialog.show(activity, R.drawable.ic_error_outline, R.string.metadata_editor_decode_error, R.string.error_invalid_file);
                    }
                }
            }
        }
        // Reached after every click, including the error paths, so each tap also starts the
        // closing animation.
        dismiss();
    }
    @Override
    public final void showAsDropDown(View anchor) {
        // The y offset of -10 lifts the popup slightly over the anchor. The UiRunnable (tag 11) is
        // posted to the content view, so it runs on the UI thread after this call returns.
        showAsDropDown(anchor, 0, -10);
        UiRunnable runAfterPopup = new UiRunnable(this, 11, anchor);
        contentView.post(runAfterPopup);
    }

    /**
     * Gives dismissImmediately access to PopupWindow's own dismissal, bypassing the animated
     * override.
     */
    private void superDismiss() {
        super.dismiss();
    }
}
