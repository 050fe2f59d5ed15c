/*
 * Click handler that opens one of two activities, chosen by the destination code fixed at
 * construction. Destination 0 starts the backup and restore activity, and every other value,
 * including negative ones, starts the settings activity. The stored activity serves only as the
 * Context that builds and launches each intent.
 */
package app.ui4;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.DataManagementActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;

public final class DataSectionClickListener implements View.OnClickListener {
    public final int destination;
    public final DataManagementActivity activity;

    public DataSectionClickListener(DataManagementActivity activity, int destination) {
        this.destination = destination;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Context context = activity;

        switch (destination) {
            case 0 -> {
                Intent intent = new Intent(context, BackupRestoreActivity.class);
                context.startActivity(intent);
            }

            default -> {
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }
        }
    }
}
