/*
 * Keeps dependent checkboxes on the backup screen consistent when a parent box is toggled, with
 * the type code choosing which boxes react.
 */
package app.ui4;

import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;

public final class BackupCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final int type;
  public final BackupRestoreActivity activity;

  public BackupCheckListener(BackupRestoreActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    switch (type) {
      case 2:
        activity.exportHistoryBox.setEnabled(isChecked);
        activity.exportHistoryBox.setChecked(isChecked);
        break;

      case 1:
        // The history box stays usable only while a restore is pending; checking the parent also
        // forces and locks the accounts box, and unchecking merely unlocks it, leaving it checked.
        activity.importHistoryBox.setEnabled(isChecked && activity.pendingRestore);
        activity.importHistoryBox.setChecked(isChecked && activity.pendingRestore);
        if (isChecked) {
          activity.importFmAccountsBox.setEnabled(false);
          activity.importFmAccountsBox.setChecked(true);
        } else {
          activity.importFmAccountsBox.setEnabled(true);
        }
        break;

      case 0:
        activity.exportFmPasswordBox.setEnabled(isChecked);
        activity.exportFmPasswordBox.setChecked(isChecked);
        break;

      // Any other type locks exportFmAccountsBox as checked while this box is on.
      default:
        if (isChecked) {
          activity.exportFmAccountsBox.setEnabled(false);
          activity.exportFmAccountsBox.setChecked(true);
        } else {
          activity.exportFmAccountsBox.setEnabled(true);
        }
        break;
    }
  }
}
