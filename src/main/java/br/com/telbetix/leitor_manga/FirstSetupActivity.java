/*
 * Runs the first-launch welcome pager and makes sure storage access is settled before the app is
 * used. On the first run it applies reader defaults on Android 6 and older and offers to import a
 * detected backup. requestStoragePermissions runs on a fresh start and again whenever
 * PermissionManagerActivity returns RESULT_OK, so the user is sent back until the checks pass or
 * they cancel, which closes setup. Folders that cannot be reached on API 30 and newer go to the
 * SAF migration screen instead.
 */
package br.com.telbetix.leitor_manga;

import app.codec.AccountUtil;
import app.library.AppStateHolder;
import app.library4.ComicRecord;
import app.prefs.AppSettings;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.ui3.AlertDialogFragment;
import app.reader.util.TaggedDispatcher;
import app.ui.PageAdapter;
import app.ui2.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

public class FirstSetupActivity extends BaseActivity {
    public ViewPager2 welcomePager;
    public AppSettings preferences;

    @Override
    public final void onActivityResult(int i, int resultCode, Intent intent) {
        // Request 112 is the permission screen launched below. On RESULT_OK the checks run
        // again; any other result closes setup.
        if (i == 112) {
            if (resultCode == Activity.RESULT_OK) {
                requestStoragePermissions();
            } else {
                finish();
            }
        }
        super.onActivityResult(i, resultCode, intent);
    }

    public final void goToNextPage() {
        // Moves forward by one page from the current position.
        if (welcomePager.getCurrentItem() != welcomePager.getAdapter().getItemCount()) {
            welcomePager.setCurrentItem(welcomePager.getCurrentItem() + 1);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back leaves setup only from the first page; from any later page it steps back one page.
        if (welcomePager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            welcomePager.setCurrentItem(welcomePager.getCurrentItem() - 1);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.welcome_screen);

        KuroReaderApp.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = findViewById(android.R.id.content);
            decorView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(decorView, null, InterpolatorFactory.create(), true);
        }

        preferences = KuroReaderApp.getInstance().prefs;
        // Applies only on the first run on API 23 or lower, turning on the classic reader and
        // turning off page pre-rendering.
        if (preferences.getBooleanPreference("first_time_app", true) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)) {
            preferences.saveBoolean("classic_reader", true);
            preferences.saveBoolean("page_pre_render", false);
            preferences.saveBoolean("page_pre_render", false);
        }
        // Skipped when restoring saved state, so a recreated activity does not launch the
        // permission screen again.
        if (bundle == null) {
            requestStoragePermissions();
        }
        welcomePager = findViewById(R.id.welcome_pager);
        PageAdapter pageAdapter = new PageAdapter(this);

        // On the first run, a detected backup prompts an import dialog whose result is routed
        // through TaggedDispatcher with tag 28.
        if (preferences.getBooleanPreference("first_time_app", true) && BackupRestoreActivity.isBackupSelectorAvailable(this)) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
            alertDialogFragment.okTextRes = R.string.file_popup_import;
            alertDialogFragment.setContent(R.string.backup_data_restore_import_alt_detected, R.string.backup_data_restore_import_alt_message,
                    true, true, new TaggedDispatcher(28, this));
            alertDialogFragment.show(getSupportFragmentManager(), "migrate_data_dialog");
        }

        welcomePager.setAdapter(pageAdapter);
        // -1 is ViewPager2's default limit, which leaves page retention to the underlying
        // RecyclerView.
        welcomePager.setOffscreenPageLimit(-1);
    }

    public final void requestStoragePermissions() {
        int sdk = Build.VERSION.SDK_INT;
        boolean granted;
        if (sdk < 30) {
            ArrayList<String> missing = new ArrayList<>();
            // -1 is PERMISSION_DENIED; e.g. on API 29 with read allowed but write denied, one
            // entry is missing, so granted becomes false.
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == -1) {
                missing.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
                missing.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            granted = missing.isEmpty();
        } else {
            // From API 30 on, the checks below can still clear this flag.
            granted = true;
        }

        if (sdk >= 30) {
            // Until a storage mode has been chosen, the permission screen is always shown.
            if (!KuroReaderApp.getInstance().prefs.getBooleanPreference("storage_mode_defined", false)) {
                granted = false;
            } else if (KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true)) {
                ArrayList records = (ArrayList) new AppStateHolder(20).data;
                int size = records.size();
                // Any folder failing the check opens the SAF migration screen
                for (int index = 0; index < size; index++) {
                    // The first folder that fails the check opens the migration screen and ends
                    // setup; granted stays true, so the permission screen is not also opened.
                    if (!AccountUtil.isAccessiblePath(((ComicRecord) records.get(index)).folder)) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setClass(this, SAFMigrationAndroid11Activity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                }
            } else if (!Environment.isExternalStorageManager()) {
                granted = false;
            }
        }

        if (!granted) {
            // The result returns to onActivityResult as request 112.
            startActivityForResult(new Intent(this, PermissionManagerActivity.class), 112);
        }
    }
}
