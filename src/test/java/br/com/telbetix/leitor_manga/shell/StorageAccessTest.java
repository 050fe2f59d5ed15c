package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.AppStateHolder;
import app.library4.ComicRecord;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Storage access from the start: the permission screen answers request 112, the SAF migration re-grants folders. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {
    /**
     * Below API 30 the permission screen asks for reading and writing and answers RESULT_OK. Only SDK 35 is here, so
     * the app's Build.VERSION.SDK_INT reads 29, and the screen is started as the main screen starts it for request 112.
     */
    @Test
    public void belowApi30TheRuntimePermissionsAreAsked() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try (AppStart app = new AppStart()) {
            Activity a = app.start(PermissionManagerActivity.class, new Intent(AppStart.context(), PermissionManagerActivity.class));
            a.findViewById(R.id.request_permission).performClick();
            shadowOf(a).getNextStartedActivity(); // the system's permission dialog
            String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
            assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
            shadowOf(a.getApplication()).grantPermissions(asked);
            a.onRequestPermissionsResult(102, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(a.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** API 30+: all-files access granted in the system screen, saved, then the main screen. */
    @Test
    public void allFilesAccessIsGrantedInTheSystemScreen() {
        AppStart.afterSetup();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putBoolean("storage_mode_defined", false).commit();
        AppStart.grantAllFiles(false);
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            assertTrue(a instanceof PermissionManagerActivity);
            ((CheckableViewGroup) a.findViewById(R.id.storage_mode_selector)).getChildAt(1).performClick();
            a.findViewById(R.id.request_permission_R).performClick();
            ShadowActivity.IntentForResult system = shadowOf(a).getNextStartedActivityForResult();
            assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", system.intent.getAction());
            AppStart.grantAllFiles(true);
            shadowOf(a).receiveResult(system.intent, Activity.RESULT_CANCELED, null);
            assertFalse(a.findViewById(R.id.request_permission_R).isEnabled()); // marked granted
            a.findViewById(R.id.save_settings).performClick();
            FlexMainActivity main = (FlexMainActivity) app.front();
            assertNotNull(main.viewPager);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("storage_mode_defined", false));
        }
    }

    /** Limited (SAF) mode with a library folder never granted: the migration screen asks for its tree, then the main screen. */
    @Test
    public void safMigrationRegrantsALibraryFolder() {
        AppStart.afterSetup();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putBoolean("minimal_mode", true).commit();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        comics.mkdirs();
        AppStateHolder folders = new AppStateHolder(20);
        ComicRecord folder = new ComicRecord();
        folder.folder = comics.getAbsolutePath();
        ((ArrayList) folders.data).add(folder);
        folders.save();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            assertTrue(a instanceof SAFMigrationAndroid11Activity);
            RecyclerView list = a.findViewById(R.id.saved_folder_list);
            list.measure(0, 0);
            list.layout(0, 0, 320, 470);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Comics");
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            FlexMainActivity main = (FlexMainActivity) app.front();
            assertNotNull(main.viewPager);
            assertEquals(tree, main.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        }
    }
}
