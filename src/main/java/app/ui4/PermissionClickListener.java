/*
 * Handles clicks on the storage permission screen, choosing the request by the action code fixed
 * at construction. The settings screen is started through the activity's fragmentController, with
 * a TaggedCallback of tag 7 bound to the activity. The runtime request is sent with request code
 * 102.
 */
package app.ui4;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.prefs.ActivityLauncher;
import app.reader.TaggedCallback;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;

public final class PermissionClickListener implements View.OnClickListener {
   public final int action;
   public final PermissionManagerActivity activity;

   public PermissionClickListener(PermissionManagerActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   // Action 0 opens the all-files access settings, any other action requests the storage permissions.
   @Override
   public final void onClick(View view) {
      int action = this.action;
      PermissionManagerActivity activity = this.activity;
      switch(action) {
      case 0:
         action = PermissionManagerActivity.DEFAULT_FLAG;
         ActivityLauncher launcher = activity.fragmentController;
         try {
            // The first intent names this app through a package: URI. If building or launching it
            // throws, the catch retries with the general all-files settings action and no data,
            // under the same callback tag.
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
            launcher.launch(intent, new TaggedCallback(7, activity));
            return;
         } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
            launcher.launch(intent, new TaggedCallback(7, activity));
            return;
         }
      default:
         action = PermissionManagerActivity.DEFAULT_FLAG;
         // The result comes back to the activity's permission result handler under code 102, for
         // both permissions in one request.
         activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
      }
   }
}
