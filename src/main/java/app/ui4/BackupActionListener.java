/*
 * Handles clicks on the backup and restore screen, with the action code fixed at construction
 * picking the branch. Export and restore-file picking launch system document intents through the
 * activity's fragmentController with a BackupResultCallback, and a confirmed restore runs a
 * BackupTask behind a loading dialog. Other codes close the activity, fade a view, or export to an
 * internal file whose URI becomes the activity result. Widget state is read from public fields of
 * BackupRestoreActivity.
 */
package app.ui4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.reader.ReaderUtils;
import app.dialogs.LoadingDialogFragment;

/**
 * Listener para botões de backup/restauração. Widgets acedidos via campos de {@link
 * BackupRestoreActivity}.
 */
public final class BackupActionListener implements View.OnClickListener {

  /**
   * Selects the branch of onClick; any value outside 0 to 7 cancels and closes the activity.
   */
  public final int action;
  public final BackupRestoreActivity activity;

  public BackupActionListener(BackupRestoreActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      default:
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        break;
      case 1:
        // Asks the system to create a new openable document, suggesting a title that carries the
        // current date formatted with Locale.US so the digits and separators stay the same on
        // every device locale.
        Intent lunchIntent = new Intent("android.intent.action.CREATE_DOCUMENT");
        lunchIntent.addCategory("android.intent.category.OPENABLE");
        lunchIntent.setType("application/x-krbx");
        lunchIntent.putExtra(
            "android.intent.extra.TITLE",
            "KuroReader_Backup_("
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())
                + ").krbx");
        // The callback gets code 1 here, while the restore picker below passes 0.
        activity.fragmentController.launch(lunchIntent, new BackupResultCallback(activity, 1));
        break;
      case 2:
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("application/*");
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        activity.fragmentController.launch(
            Intent.createChooser(
                intent, activity.getString(R.string.backup_data_restore_select)),
            new BackupResultCallback(activity, 0));
        break;
      case 3:
        activity.configureRestoreAlternatives();
        break;
      case 0:
        ReaderUtils.fadeOut(activity.altVersionImportView);
        break;
      case 4:
        // A restore runs only when the disclaimer box is checked and at least one import category
        // is selected; each failed condition shows its own message dialog instead.
        if (activity.replaceDisclaimerAcceptBox.isChecked()) {
          if (activity.importSettingsBox.isChecked()
              || activity.importDatabaseBox.isChecked()
              || activity.importHistoryBox.isChecked()
              || activity.importFmAccountsBox.isChecked()) {
            LoadingDialogFragment generateCoverFragment = LoadingDialogFragment.newInstance();
            BackupTask payload = new BackupTask(1, activity);
            // The task is given the dialog as its payload and then passed into configure, linking
            // the two both ways before the dialog is shown.
            payload.payload = generateCoverFragment;
            generateCoverFragment.configure(R.string.backup_data_restoring, payload);
            generateCoverFragment.show(activity.getSupportFragmentManager(), "generate_cover_fragment");
          } else {
            app.dialogs.MessageDialog.show(
                activity,
                R.drawable.ic_warning,
                R.string.backup_data_restore_error_empty,
                0);
          }
        } else {
          app.dialogs.MessageDialog.show(
              activity,
              R.drawable.ic_error_outline,
              R.string.backup_data_restore_message_accept_error,
              0);
        }
        break;
      case 5:
        activity.finish();
        break;
      case 6:
        activity.finish();
        break;
      case 7:
        // Exporta o backup para um ficheiro interno e devolve o URI a quem chamou a atividade.
        File databaseDebug = new File(activity.getFilesDir(), "KuroReader_Backup.krbx");
        if (databaseDebug.exists()) databaseDebug.delete();
        Uri mURI2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          mURI2 =
              FileProvider.getUriForFile(
                  activity, activity.getPackageName() + ".provider", databaseDebug);
        } else {
          mURI2 = Uri.fromFile(databaseDebug);
        }
        activity.exportToUri(mURI2);
        Intent resultIntent = new Intent();
        resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList =
            activity
                .getPackageManager()
                .queryIntentActivities(resultIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read access is granted to every package that queryIntentActivities returns for the
        // result intent, since the caller reads the file through this URI after finish.
        for (ResolveInfo resolveInfo : resInfoList) {
          String packageName = resolveInfo.activityInfo.packageName;
          activity
              .getApplicationContext()
              .grantUriPermission(
                  packageName, mURI2, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        resultIntent.setData(mURI2);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
        break;
    }
  }
}
