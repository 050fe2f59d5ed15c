/*
 * A clickable text row that shows the selected folder, with a folder icon and the InfoMessageBox
 * style. Clicks are handed to an ActionClickListener. The label is HTML: the escaped folder path
 * with a known storage volume prefix replaced by that volume's bold description, or a bold "SAF: "
 * prefix for connection type 5. A path-change listener is only stored. The nested dialog fragment
 * hosts a file browser fragment and attaches a FolderPickListener to it.
 */
package br.com.telbetix.leitor_manga.views.widget;

import app.reader.ReaderUtils;
import app.reader.StorageInfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

import app.ui2.BaseActivity;

import app.ui2.BaseDialogFragment;

import app.folder.FileHeader;

import androidx.appcompat.widget.AppCompatTextView;

import app.reader.ui3.ReaderLoadListener;

import app.metadata.util.ConnectionType;

import app.util.ConnectionFactory;

import app.dialogs.ActionClickListener;

/**
 * Button that shows folder selector
 */
public class FolderSelectorView extends AppCompatTextView {

    public static final int DEFAULT_VALUE = 0;

    public ReaderLoadListener pathChangeListener;
    public FileHeader selectedFolder;

    public FolderSelectorView(Context context, AttributeSet attrs) {
        // The context is wrapped so the InfoMessageBox style applies. Because of this,
        // getContext() is a ContextThemeWrapper rather than the activity.
        super(new ContextThemeWrapper(context, R.style.InfoMessageBox),
                attrs, R.style.InfoMessageBox);
        setClipToOutline(true);
        TypedValue outValue = new TypedValue();
        // With resolveRefs false, outValue.data holds the drawable resource id that is loaded
        // below.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, false);
        // Skipped in the layout editor preview.
        if (!isInEditMode())
            setForeground(context.getResources().getDrawable(outValue.data, context.getTheme()));
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_outline, 0, 0, 0);
        setText(R.string.file_picker_action_select_folder);
        setOnClickListener(new ActionClickListener(this, 14, context));
    }

    /**
     * Walks down the chain of ContextThemeWrapper base contexts until it finds a BaseActivity. Any
     * other wrapper type, or a null context, returns null.
     */
    public static BaseActivity findActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof BaseActivity)
            return (BaseActivity) context;
        if (context instanceof ContextThemeWrapper)
            return findActivity(((ContextThemeWrapper) context).getBaseContext());

        return null;
    }

    public FileHeader getSelectedFolder() {
        return selectedFolder;
    }

    /**
     * Requires a non-null selectedFolder. Both the path and each volume path are HTML-escaped
     * before comparison, so they match in the same encoding. Only the first matching volume is
     * used. E.g. "/storage/emulated/0/Manga" with a volume "/storage/emulated/0" described as
     * "Internal" becomes "<b>Internal</b>/Manga".
     */
    public final void updateLabel() {
        String text;
        if (ConnectionType.typeOf(ConnectionFactory.forProvider(selectedFolder.provider)) != 5) {
            text = Html.escapeHtml(selectedFolder.path);
            for (StorageInfo info : ReaderUtils.getStorageVolumes(getContext())) {
                if (text.startsWith(Html.escapeHtml(info.path))) {
                    text = text.replace(Html.escapeHtml(info.path), "<b>" + info.description + "</b>");
                    break;
                }
            }
        }
        else
            text = "<b>SAF: </b>".concat(Html.escapeHtml(selectedFolder.path));
        if (text != null)
            setText(Html.fromHtml(text));
    }

    /**
     * Setting the folder refreshes the label at once.
     */
    public void setDefaultFolder(FileHeader defaultFolder) {
        selectedFolder = defaultFolder;
        updateLabel();
    }

    public void setOnPathChangeListener(ReaderLoadListener listener) {
        pathChangeListener = listener;
    }

    /**
     * Dialog that shows folder browser
     */
    public static class FolderSelectorDialog extends BaseDialogFragment {
        public TapListener helper;
        public AdvancedFilePickerBrowser browser;

        /**
         * Reports a fixed size to BaseDialogFragment.
         */
        @Override
        public final boolean isFixedSize() {
            return true;
        }

        @Override
        public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
            // The layout is attached directly to the given container.
            inflater.inflate(R.layout.folder_selector_view, container, true);
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is an ActionRunnable built from this fragment, its context and the
            // fragment theme.
            return new ActionRunnable(this, requireContext(), getTheme());
        }

        @Override
        public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The dialog is not cancelable, so back presses and outside touches do not dismiss it.
            setCancelable(false);
            view.setClipToOutline(true);
            view.findViewById(R.id.dialog_content).setClipToOutline(true);
            // The browser is the child fragment declared in the inflated layout. If it is missing,
            // no FolderPickListener is attached.
            browser = (AdvancedFilePickerBrowser)
                    getChildFragmentManager().findFragmentById(R.id.folder_selector_fragment);
            if (browser != null)
                browser.fileSystem = new FolderPickListener(this);
        }
    }
}
