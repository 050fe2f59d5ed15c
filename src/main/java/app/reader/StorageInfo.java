/*
 * Plain holder for one storage volume's path, state, description, uuid and StorageVolume, with
 * removable, emulated and primary flags starting false.
 */
package app.reader;

import android.os.storage.StorageVolume;

public final class StorageInfo {

   public String path;
   public String state;
   public String description;
   public boolean removable = false;
   public boolean emulated = false;
   public boolean primary = false;
   public String uuid;
   public StorageVolume volume;

}
