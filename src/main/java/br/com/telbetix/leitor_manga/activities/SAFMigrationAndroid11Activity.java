package br.com.telbetix.leitor_manga.activities;

import app.ui.PageAdapter;

import app.ui2.BaseActivity;

import app.reader.ActionClickListener;
import app.reader.ActivityResults;
import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;

import app.background.ActionHandler;

import com.google.android.material.snackbar.Snackbar;

import saf.SafPaths;

import app.library.AppStateHolder;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows the saved folder list and asks for storage access to a folder through the system folder
 * picker.
 */
public class SAFMigrationAndroid11Activity extends BaseActivity {
    
    public static final int NO_OPTIONS = 0;
    public RecyclerView savedFolderList;
    public PageAdapter folderAdapter;

    @Override
    public final void onBackPressed() {
        this.startActivity(new Intent(this, FlexMainActivity.class));
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_saf_migration);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View contentView = this.findViewById(16908290);
            contentView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(contentView, null, InterpolatorFactory.create(), true);
        }

        this.findViewById(R.id.close_button).setOnClickListener(new ActionClickListener(20, this));
        this.savedFolderList = this.findViewById(R.id.saved_folder_list);
        this.savedFolderList.setLayoutManager(new LinearLayoutManager(this));
        AppStateHolder appState = new AppStateHolder(20);
        this.folderAdapter = new PageAdapter(this);
        this.folderAdapter.items = (ArrayList) appState.data;
        this.savedFolderList.setAdapter(this.folderAdapter);
    }

    /**
     * When deferDecision is true, or below API 30, the folder check is skipped and the picker
     * opens at once.
     */
    public final void requestFolderAccess(String folderPath, boolean deferDecision) {
        if(!deferDecision && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            KuroReaderApp application = KuroReaderApp.getInstance();
            Context appContext = application.getApplicationContext();
            ArrayList storageVolumes = new ArrayList();
            StorageManager storageManager = appContext.getSystemService(StorageManager.class);

            StorageVolume volume;
            boolean matched = false;

            // Any exception, such as a volume with no directory, stops the scan. Volumes collected
            // before it are still checked below.
            try {
                Iterator volumeIter = storageManager.getStorageVolumes().iterator();
                while(volumeIter.hasNext()) {
                    volume = (StorageVolume)volumeIter.next();

                    StorageInfo info = new StorageInfo();
                    info.path = volume.getDirectory().getAbsolutePath();
                    info.description = volume.getDescription(appContext);
                    info.removable = volume.isRemovable();
                    info.primary = volume.isPrimary();
                    info.uuid = volume.getUuid();
                    info.volume = volume;
                    storageVolumes.add(info);
                }

            } catch (Exception e) {
            }

            Iterator volumeInfoIter = storageVolumes.iterator();

            // A volume root, its Download folder and Android/data or Android/obb cannot be granted here
            while (true) {
                if (!volumeInfoIter.hasNext()) break;

                Object storageVolume = volumeInfoIter.next();
                // Only exact strings match: with a volume at /storage/emulated/0,
                // "/storage/emulated/0/Download" is blocked but
                // "/storage/emulated/0/Download/Manga" is not.
                if(folderPath.equals(((StorageInfo) storageVolume).path + "/Download") ||
                        folderPath.equals(((StorageInfo) storageVolume).path + "/Android/obb") ||
                        folderPath.equals(((StorageInfo) storageVolume).path + "/Android/data") ||
                        folderPath.equals(((StorageInfo) storageVolume).path)) {
                    matched = true;
                    break;
                }
            }

            // A blocked folder shows a notice with a retry action and returns without launching
            // the picker.
            if (matched) {
                ActionClickListener2 retryAction = new ActionClickListener2(this, 15, folderPath);
                View snackRoot = this.findViewById(R.id.snackbar_wrapper);
                String list1Item1 = this.getString(R.string.permission_saf_folder_limitation_folders_folders);
                String list1Item2 = this.getString(R.string.permission_saf_folder_limitation_folders_root);
                String hint = this.getString(R.string.permission_saf_folder_limitation_remove);
                // Message layout: the limitation text, the two blocked-folder lines, a blank line,
                // then the hint to remove the folder.
                String message = this.getString(R.string.permission_saf_folder_limitation) + "\n" + list1Item1 + "\n" + list1Item2 + "\n\n" + hint;
                // Left out: Snackbar.make/setAction internals merged in by the shrinker (NoticeBar is the
                // library Snackbar; its constructor and style attrs are private). Replaced by the calls below.
                /* Left out: see the note above.
                int[] snackViewStyleable = NoticeBar.CONTENT_STYLE_ATTRS;

                // Walks up to the nearest CoordinatorLayout, or the outermost FrameLayout below the content view
                ViewGroup snackbarContainer = null;
                do {
                    if (snackRoot instanceof CoordinatorLayout) {
                        snackbarContainer = (ViewGroup) snackRoot;
                        break;
                    } else if (snackRoot instanceof FrameLayout) {
                        if (snackRoot.getId() == android.R.id.content) {
                            snackbarContainer = (ViewGroup) snackRoot;
                            break;
                        }

                        // A plain FrameLayout is only a fallback. The walk goes on, so a later
                        // match further up replaces it.
                        snackbarContainer = (ViewGroup) snackRoot;
                    }

                    if (snackRoot != null) {
                        ViewParent parent = snackRoot.getParent();
                        if (parent instanceof View) {
                           snackRoot = (View)parent;
                           continue;
                        }
                    }
                    snackRoot = null;
                } while(snackRoot != null);

                if (snackbarContainer == null) {
                    // Reached only when no CoordinatorLayout or FrameLayout exists above
                    // snackbar_wrapper.
                    throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                } else {
                    Context context1 = snackbarContainer.getContext();
                    LayoutInflater inflater = LayoutInflater.from(context1);
                    TypedArray mtrlStyledAttributes = context1.obtainStyledAttributes(NoticeBar.CONTENT_STYLE_ATTRS);
                    int resourceId = mtrlStyledAttributes.getResourceId(0, -1);
                    int actionTextColorAlpha = mtrlStyledAttributes.getResourceId(1, -1);
                    mtrlStyledAttributes.recycle();
                    // The material layout is used only when the theme resolves both attributes.
                    // Otherwise the design layout is inflated.
                    final int snackbarLayout = (resourceId != -1 && actionTextColorAlpha != -1) ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include;
                    final SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(snackbarLayout, snackbarContainer, false);
                    final NoticeBar snackbar = new NoticeBar(context1, snackbarContainer, content, content);
                    ((SnackbarContentLayout)snackbar.view.getChildAt(0)).getMessageView().setText(message);
                    snackbar.duration = -2;
                    ((SnackbarContentLayout)snackbar.view.getChildAt(0)).setMaxInlineActionWidth(50);
                    CharSequence text = context1.getText(R.string.permission_request);
                    Button actionView = ((SnackbarContentLayout)snackbar.view.getChildAt(0)).getActionView();
                    // An empty action label hides the button and clears its listener, so the
                    // notice has no action.
                    if (TextUtils.isEmpty(text)) {
                        actionView.setVisibility(8);
                        actionView.setOnClickListener(null);
                        snackbar.hasAction = false;
                    } else {
                        snackbar.hasAction = true;
                        actionView.setVisibility(0);
                        actionView.setText(text);
                        // The button runs retryAction, which carries the same folderPath.
                        actionView.setOnClickListener(new DispatchClickListener(snackbar, 3, retryAction));
                    }

                    snackbar.show();
                    return;
                }
                */
                // An indefinite snackbar on the nearest suitable parent of snackbar_wrapper; its
                // action runs retryAction, which carries the same folderPath.
                Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_INDEFINITE);
                ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).setMaxInlineActionWidth(50);
                snackbar.setAction(R.string.permission_request, retryAction);
                snackbar.show();
                return;
            }
        }

        // Opens the system tree picker with the local-only and advanced-storage extras. The result
        // is handled with folderPath attached.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String initialUri = SafPaths.toInitialUri(folderPath);
            // When SafPaths gives no URI, the picker opens at its own default location instead of
            // at folderPath.
            if(initialUri != null) {
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(initialUri));
            }
        }

        ((BaseActivity)ActivityResults.getInstance().getCurrentActivity()).fragmentController.launch(intent, new ActionHandler(this, 14, folderPath));
    }
}
