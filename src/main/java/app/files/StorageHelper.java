/*
 * Static wrappers around three platform calls: an access Intent for a whole StorageVolume, since
 * the directory is null; a drag-and-drop start with no ClipData and no flags; and a drag
 * permission request made through the main activity.
 */
package app.files;

import android.content.Intent;
import android.os.storage.StorageVolume;
import android.view.DragEvent;
import android.view.View;

import app.ui4.DrawableDragShadowBuilder;

import br.com.telbetix.leitor_manga.FlexMainActivity;

public abstract class StorageHelper {
   public static Intent createStorageAccessIntent(StorageVolume storageVolume) {
      return storageVolume.createAccessIntent(null);
   }

   public static void startDrag(View view, DrawableDragShadowBuilder shadowBuilder, View localStateView) {
      view.startDragAndDrop(null, shadowBuilder, localStateView, 0);
   }

   public static void requestDragPermissions(FlexMainActivity flexMainActivity, DragEvent dragEvent) {
      flexMainActivity.requestDragAndDropPermissions(dragEvent);
   }
}
