/*
 * Asks for storage access and returns RESULT_OK to its caller once access is confirmed. onCreate
 * picks one of three layouts. With a "path" extra, it asks for write access to that folder through
 * the document tree chooser. On Android 11 and later it offers a choice between limited and full
 * storage access. Otherwise it checks the legacy read and write permissions and closes at once if
 * both are held. Results arrive through onRequestPermissionsResult (request 102) and through
 * onActivityResult for all-files access (103) and tree picks (104). Each success marks the button
 * with markPermissionGranted, sets RESULT_OK and finishes.
 */
package br.com.telbetix.leitor_manga;

import app.reader.ActionClickListener2;
import app.reader.ActivityResults;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import saf.SafPaths;
import app.background.ActionHandler;
import app.ui2.BaseActivity;
import app.ui4.PermissionClickListener;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class PermissionManagerActivity extends BaseActivity {
    /**
     * It is ORed into the grant flags below; being 0, it adds no bits.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Folder taken from the "path" extra. On Android 11 and later, a picked tree is accepted only
     * if it is this folder or one of its parents.
     */
    public String pickedPath;
    /**
     * Below Android 11, a picked tree must equal this path exactly before its grant is saved.
     */
    public String defaultStoragePath;
    
    /**
     * The write-path and legacy layouts use requestButton, and the Android 11+ layout uses
     * requestButtonR; the one whose layout is not shown stays null.
     */
    public MaterialButton requestButton;
    public MaterialButton requestButtonR;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 15 (API 35) and later, the content view gets the secondary window background
        // and inset handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(android.R.id.content);
            
            rootView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            
            ReaderUtils.applyInsets(rootView, null, InterpolatorFactory.create(), true);
        }
        
        // back_action only takes effect in the Android 11+ layout, where it shows the back button
        // and left-aligns the title.
        boolean backActionLimited = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("back_action", false);
        
        // request write access to a specific path
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("path") != null) {
            setContentView(R.layout.activity_permission_manager_write);
 
            final MaterialButton buttonFix = findViewById(R.id.request_permission);
            this.requestButton = buttonFix;            
            String path = getIntent().getExtras().getString("path");
            
            if (path == null) {
                finish();
            }
            this.pickedPath = path;
            buttonFix.setOnClickListener(new ActionClickListener2(this, 11, path));

            TextView storageName = findViewById(R.id.storage_permission_volume_name);
 
            // On Android 7 to 9 (API 24 to 28), the how-to section is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                findViewById(R.id.storage_permission_howto).setVisibility(View.GONE);
            }
            try {ArrayList<StorageInfo> allVolumes = ReaderUtils.getStorageVolumes(this);
                boolean isExternalPath = false;

                // Shows the volume description plus the path relative to that volume's root. If
                // several roots are prefixes of the path, the last match in the list wins. For
                // example, root /storage/emulated/0 described as "Internal" with path
                // /storage/emulated/0/Manga shows "Internal: /Manga".
                for (StorageInfo v : allVolumes) {
                    if (path.startsWith(v.path)) {
                        storageName.setText(v.description + ": " + path.replace(v.path, ""));
                        isExternalPath = true;
                    }
                }
                if (!isExternalPath) {
                    storageName.setText(path);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts as cancelled, so leaving without a grant reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setContentView(R.layout.activity_permission_manager_r);
            
            String fullDisclaimerText = getString(R.string.permission_saf_folder_limitation) + "\n" +
                                        getString(R.string.permission_saf_folder_limitation_folders_folders) + "\n" +
                                        getString(R.string.permission_saf_folder_limitation_folders_root);
    		((TextView)findViewById(R.id.limited_permission_disclaimer)).setText(fullDisclaimerText);
            findViewById(R.id.request_permission_R_learn_more).setVisibility(View.GONE);
            
            final MaterialButton buttonFix = findViewById(R.id.request_permission_R);
            this.requestButtonR = buttonFix;
            buttonFix.setOnClickListener(new PermissionClickListener(this, 0));

            final CheckableViewGroup modeSelector = findViewById(R.id.storage_mode_selector);
            // The default here is true, unlike isMinimalMode, which defaults to false. An unset
            // preference therefore preselects limited access (index 0).
            boolean isMinimal = KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true);
            modeSelector.setSelectedIndex(isMinimal ? 0 : 1);
            View limitedAccessComponents = findViewById(R.id.limited_access);
            View fullAccessComponents = findViewById(R.id.full_access);
            limitedAccessComponents.setVisibility(isMinimal ? View.VISIBLE : View.GONE);
            fullAccessComponents.setVisibility(isMinimal ? View.GONE : View.VISIBLE);
            
            if(backActionLimited) {
                findViewById(R.id.back_button).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.screen_title)).setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
            }

            // If all-files access is already held, the button shows as granted but the screen
            // stays open, so the mode can still be saved.
            boolean isManager = Environment.isExternalStorageManager();
            if (isManager) {markPermissionGranted(buttonFix);}            
            
            // The listener is given both panels, the limited and the full access views.
            modeSelector.setOnSelectionChangeListener(new ActionHandler(limitedAccessComponents, 7,fullAccessComponents));
            
            findViewById(R.id.save_settings).setOnClickListener(new ActionClickListener2(this, 12, modeSelector));
            
        }else {
            // simple permission request
            setContentView(R.layout.activity_permission_manager);
            
            final MaterialButton buttonFix = findViewById(R.id.request_permission);
            this.requestButton = buttonFix;
            buttonFix.setOnClickListener(new PermissionClickListener(this, 1));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                ArrayList<String> permissions = new ArrayList<>();
                // Only denied permissions are collected. An empty list means both are held, so the
                // screen reports success and closes without user action.
                boolean readPermissionBlocked = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
                boolean writePermissionBlocked = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;

                if (readPermissionBlocked)
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writePermissionBlocked)
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


                if (permissions.isEmpty()) {
                    // We already have permissions
                    markPermissionGranted(buttonFix);
                    setResult(RESULT_OK);
                    finish();
                }
            }else{
                findViewById(R.id.storage_block).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public final void onRequestPermissionsResult(final int requestCode,
        final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant results are summed: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the
        // sum is 0 only when every entry is granted. For example, {0, -1} sums to -1 and nothing
        // happens.
        int result = 0;
        for (int i : grantResults) {
            result = result + i;
        }
        if (grantResults.length > 0 && result == PackageManager.PERMISSION_GRANTED
        && requestCode == 102) {
            markPermissionGranted(this.requestButton);
            setResult(RESULT_OK);
            finish();
        } 
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // resultCode is ignored for 103; whether access was granted is read again from
        // Environment.
        if (requestCode == 103 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isManager = Environment.isExternalStorageManager();
            if (isManager) {
                markPermissionGranted(this.requestButtonR);
                setResult(RESULT_OK);
                finish();
            }
        }
        if (requestCode == 104) {
            Intent data = resultData;

            if (resultCode == RESULT_OK) {
                try {
                    Uri treeUri = data.getData();
                    String treePath = ReaderUtils.getTreePathFromUri(this, treeUri);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Accepts the tree if it is the requested folder or one of its parents. A
                        // tree of /storage/ABCD covers /storage/ABCD/Manga, and the '/' added
                        // before the prefix test stops /storage/AB from matching.
                        if(treePath.equals(pickedPath) || pickedPath.startsWith(treePath.endsWith("/") ? treePath : treePath + "/")) {
                            grantUriPermission(getPackageName(), data.getData(), DEFAULT_FLAG|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Only the read and write bits the chooser actually granted are made
                            // persistent, so access survives restarts. The tree URI is then saved
                            // under the requested path.
                            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                            KuroReaderApp.getInstance().prefs.saveGrantedUri(pickedPath, treeUri.toString());
                            markPermissionGranted(this.requestButton);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            MessageDialog.show(this, R.drawable.ic_save_warning, getString(R.string.permission_write_incorrect_storage), null);
                        }
                        // Returning here keeps Android 11 and later from falling through to the
                        // exact default-path check below.
                        return;
                    }

                    // Below Android 11, the tree must be exactly defaultStoragePath; a subfolder
                    // or another volume gets the not-root message.
                    if (treePath.equals(defaultStoragePath)) {
                        grantUriPermission(getPackageName(), data.getData(), DEFAULT_FLAG |Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        KuroReaderApp.getInstance().prefs.saveGrantedUri(defaultStoragePath, treeUri.toString());
                        markPermissionGranted(this.requestButton);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        MessageDialog.show(this, R.drawable.ic_save_warning, 
                        getString(R.string.permission_write_incorrect_storage), getString(R.string.permission_write_incorrect_not_root));
                    }
                } catch (Exception e) {
                    // Any failure while resolving or persisting the grant shows the generic write
                    // error and leaves the screen open.
                    MessageDialog.show(this, R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);
                    e.printStackTrace();
                }
            } else {
                // A cancelled or failed pick shows the write error dialog.
                MessageDialog.show(this, R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);
            }
        }
    }

    /**
     * Mark the permission button as granted. That means:
     * <ul>
     * <li>Set the button to unclickable</li>
     * <li>change the button text</li>
     * <li>Change the button icon</li>
     * <li>Correctly color the button and icon tints</li>
     * </ul>
     *
     * @param button the button to mark as granted
     */
    public final void markPermissionGranted(final MaterialButton button) {
        button.setEnabled(false);
        button.setText(R.string.permission_granted);
        button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_accept)));
        button.setIconResource(R.drawable.ic_done);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setIconTint(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
    }

    public final void openDocumentTreeWithHint(String path) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // LOCAL_ONLY limits the chooser to local storage, and SHOW_ADVANCED asks it to show device
        // roots.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, the chooser opens at the folder converted from path when the
            // conversion succeeds; otherwise it starts at its own default.
            String fileUri = SafPaths.toInitialUri(path);
            if (fileUri != null) {
                Uri parsedUri = Uri.parse(fileUri);
                intent.putExtra("android.provider.extra.INITIAL_URI", parsedUri);
            }
        }
        // The launch goes through the fragmentController of the activity ActivityResults reports
        // as current, not through this one, so that activity must be a BaseActivity. The handler
        // (code 8) carries the path for the result.
        BaseActivity ac = (BaseActivity) ActivityResults.getInstance().getCurrentActivity();
        ac.fragmentController.launch(intent,
            new ActionHandler(this, 8, path));
    }

    /**
     * Opens the Storage Access Framework document tree chooser.
     * If no activity can handle it, an error dialog is shown.
     */
    public final void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        try {
            // The result comes back to onActivityResult as request 104.
            startActivityForResult(intent, 104);
        } catch (ActivityNotFoundException e) {
            MessageDialog.show(this, R.drawable.ic_save_warning, 
                        "Internal Android Error", "Failed to call ACTION_OPEN_DOCUMENT_TREE");
        }
    }
    
}
