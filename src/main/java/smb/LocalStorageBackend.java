/*
 * Exposes on-device storage to the file manager in one of two modes chosen at construction: mode 0
 * works through java.io.File paths and the storage volumes ReaderUtils reports, and any other mode
 * goes through Storage Access Framework document URIs. Each operation branches on mode. In SAF
 * mode, disconnect launches the tree picker, and listFiles2 shows a permission screen until a tree
 * grant covers the folder. URIs are resolved lazily from paths and cached on the FileHeader, which
 * both openStream and listFiles2 rely on. Listings are filtered and then sorted by the app's sort
 * preferences.
 */
package smb;

import app.folder.FileFilter;
import app.folder.FileHeader;
import app.folder.FileSortComparator;
import app.folder.ProviderCapability;
import app.folder.StorageProvider;
import app.folder.StorageRecord;
import app.codec.AccountUtil;
import app.metadata.util.ConnectionType;
import app.permission.SafPermissionFragment;
import app.reader.ActivityResults;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.reader.TaggedCallback;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.provider.ProviderInfo;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.ui2.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbData;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;

import smb.login.StatusException;

import app.files.ComicFiles;

public final class LocalStorageBackend extends StorageProvider {
   // 0 works on java.io.File paths, any other value goes through the Storage Access Framework.
   public final int mode;

   public LocalStorageBackend(int mode) {
      super();
      this.mode = mode;
   }

   /**
    * Keeps the given context for the superclass. openStream falls back to the application context
    * when none was set, but open, rename and disconnect use this.context directly.
    */
   public LocalStorageBackend(Context context, int mode) {
      super(context);
      this.mode = mode;
   }

   private final void clearCache() {
   }

   private final void flushState() {
   }

   private final void releaseLocks() {
   }

   @Override
   public void connect() {
   }

   /**
    * Does nothing in mode 0. In SAF mode it starts the system tree picker from the current
    * activity, which must be a BaseActivity, and the result comes back through TaggedCallback tag
    * 11. A missing picker shows a warning dialog; any other failure, such as the activity not
    * being a BaseActivity, is only printed.
    */
   @Override
   public void disconnect() {
      if (this.mode != 0) {
         // Lets the user pick a document tree to grant access to.
         Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
         // Asks for read and write grants on the chosen tree. LOCAL_ONLY limits the picker to
         // on-device providers, and SHOW_ADVANCED asks it to list internal storage as well.
         intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
         intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
         try {
            ((BaseActivity) ActivityResults.getInstance().getCurrentActivity()).fragmentController.launch(intent,
                  new TaggedCallback(11, this));
         } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            app.dialogs.MessageDialog.show(this.context, R.drawable.ic_save_warning, "Internal Android Error",
                  "Failed to call ACTION_OPEN_DOCUMENT_TREE");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * In mode 0 a file counts as marked when its path is writable; other modes defer to the
    * superclass.
    */
   @Override
   public boolean isMarked(FileHeader file) {
      if (this.mode == 0) {
         return new File(file.path).canWrite();
      } else {
         return super.isMarked(file);
      }
   }

   /**
    * Deletes the entry. Mode 0 checks in order that it exists (status 9) and is writable (status
    * 10), then removes a directory with its contents or deletes a file directly, and returns the
    * delete result. SAF mode asks the document provider to delete file.uri and turns any exception
    * from that call into false.
    */
   @Override
   public boolean open(FileHeader file) throws StatusException {
      boolean ok = false;
      if (this.mode == 0) {
         if (file.toFile().exists()) {
            if (!file.toFile().canWrite()) {
               throw new StatusException(10);
            } else {
               if (file.toFile().isDirectory()) {
                  ok = Utils.deleteRecursively(file.toFile(), true);
               } else {
                  ok = file.toFile().delete();
               }
               return ok;
            }
         } else {
            throw new StatusException(9);
         }
      } else {
         try {
            ok = DocumentsContract.deleteDocument(this.context.getContentResolver(), file.uri);
         } catch (Exception e) {
         }
         return ok;
      }
   }

   /**
    * Always returns null, so callers must handle a null list.
    */
   @Override
   public List<FileHeader> listFavorites() {
      return null;
   }

   /**
    * Builds the breadcrumb trail for file. Mode 0 finds the first storage volume whose path
    * prefixes file.path, swaps that prefix for the volume's description, and gives the first crumb
    * the volume's icon. For /storage/emulated/0/Comics/A on a volume described as Internal, the
    * crumbs are Internal, Comics and A, with paths /storage/emulated/0/,
    * /storage/emulated/0/Comics/ and /storage/emulated/0/Comics/A/. If no volume matches, the root
    * is file.filename and the provider icon is kept.
    */
   @Override
   public BreadcrumbData getDetails(FileHeader file) {
      BreadcrumbData bookmark = new BreadcrumbData();
      if (this.mode == 0) {
         bookmark.entries = new ArrayList<BreadcrumbEntry>();
         bookmark.root = 0;
         ArrayList rootPaths = ReaderUtils.getStorageVolumes(context);
         String realPath = file.path;
         String realRoot = file.filename;
         int iconsRes = this.getInfo().iconRes;
         int i = 0;

         for (int count = rootPaths.size(); i < count; i++) {
            StorageInfo storage = (StorageInfo)rootPaths.get(i);
            if (file.path.startsWith(storage.path)) {
               if (storage.emulated) {
                  iconsRes = R.drawable.ic_phone;
               } else if (storage.removable) {
                  // Removable volumes at index 2 or later get the USB icon, and the first two get
                  // the SD card icon; listRoots applies the same rule.
                  if (i > 1) {
                     iconsRes = R.drawable.ic_usb;
                  } else {
                     iconsRes = R.drawable.ic_sd_storage;
                  }
               } else {
                  iconsRes = R.drawable.ic_sd_storage;
               }

               realPath = realPath.replace(storage.path, storage.description);
               realRoot = storage.path;
               break;
            }
         }

         String[] names = realPath.split("/");
         i = 0;

         // Each crumb after the first gets the volume path plus segments 1 to i, each followed by
         // a slash, so crumb paths always end in a slash. Empty segments get no crumb of their
         // own.
         for (int count = names.length; i < count; i++) {
            BreadcrumbEntry b;
            if (i == 0) {
               b = new BreadcrumbEntry();
               b.title = names[i];
               b.path = realRoot.concat("/");
               b.iconRes = iconsRes;
               bookmark.entries.add(b);
            } else if (!names[i].equals("")) {
               b = new BreadcrumbEntry();
               b.title = names[i];
               StringBuilder top = new StringBuilder();

               for(int j = 0; j <= i; ++j) {
                  if (j == 0) {
                     top.append(realRoot);
                  } else {
                     top.append(names[j]);
                  }

                  top.append("/");
               }

               b.path = top.toString();
               bookmark.entries.add(b);
            }
         }
      } else {
         // SAF mode takes the root from the listener's current path, which must be a FileHeader.
         // It replaces that root's path with its filename, so the first crumb shows that name with
         // the phone icon. Later crumb paths are built from root.path in the same way as in mode
         // 0.
         bookmark.entries = new ArrayList<BreadcrumbEntry>();
         bookmark.root = 5;
         FileHeader root = (FileHeader) this.listener.currentPath;
         String rootPath = root.path;
         String[] names = file.path.replace(rootPath, root.filename).split("/");

         for (int i = 0; i < names.length; i++) {
            BreadcrumbEntry b;
            if (i == 0) {
               b = new BreadcrumbEntry();
               b.title = names[i];
               b.iconRes = R.drawable.ic_phone;
               b.path = rootPath.concat("/");
               bookmark.entries.add(b);
            } else if (!names[i].equals("")) {
               b = new BreadcrumbEntry();
               b.title = names[i];
               StringBuilder top = new StringBuilder();

               for (int j = 0; j <= i; ++j) {
                  if (j == 0) {
                     top.append(rootPath);
                  } else {
                     top.append(names[j]);
                  }

                  top.append("/");
               }

               b.path = top.toString();
               bookmark.entries.add(b);
            }
         }
      }

      // The last crumb, which is the file itself, is the selected one.
      bookmark.selectedIndex = bookmark.entries.size() - 1;
      bookmark.path = file.path;
      return bookmark;
   }

   /**
    * SAF mode adds fast-access add and edit and minimal mode, and drops default paths.
    * Arrays.asList gives fixed-size lists, so callers cannot add or remove entries.
    */
   @Override
   public List<ProviderCapability> listRecent() {
      if (this.mode == 0) {
         return Arrays.asList(
            ProviderCapability.DEFAULT_PATHS,
            ProviderCapability.FAST_ACCESS,
            ProviderCapability.FOLDER_OPTIONS,
            ProviderCapability.FILE_OPTIONS,
            ProviderCapability.SUPPORT_LIBRARY_FOLDER,
            ProviderCapability.SUPPORT_IMAGE_READ,
            ProviderCapability.CREATE,
            ProviderCapability.DELETE,
            ProviderCapability.RENAME,
            ProviderCapability.EDIT_BOOK,
            ProviderCapability.GET_TYPE,
            ProviderCapability.GET_LAST_MODIFIED,
            ProviderCapability.LIST_CHILDREN,
            ProviderCapability.READ_CONTENT,
            ProviderCapability.URI,
            ProviderCapability.WRITE_CONTENT,
            ProviderCapability.APPEND_CONTENT,
            ProviderCapability.RANDOM_ACCESS_READ,
            ProviderCapability.RANDOM_ACCESS_WRITE,
            ProviderCapability.NORMAL_MODE
         );
      } else {
         return Arrays.asList(
            ProviderCapability.FAST_ACCESS,
            ProviderCapability.FAST_ACCESS_ADD,
            ProviderCapability.FAST_ACCESS_EDIT,
            ProviderCapability.FOLDER_OPTIONS,
            ProviderCapability.FILE_OPTIONS,
            ProviderCapability.SUPPORT_LIBRARY_FOLDER,
            ProviderCapability.SUPPORT_IMAGE_READ,
            ProviderCapability.CREATE,
            ProviderCapability.DELETE,
            ProviderCapability.RENAME,
            ProviderCapability.EDIT_BOOK,
            ProviderCapability.GET_TYPE,
            ProviderCapability.GET_LAST_MODIFIED,
            ProviderCapability.LIST_CHILDREN,
            ProviderCapability.READ_CONTENT,
            ProviderCapability.URI,
            ProviderCapability.WRITE_CONTENT,
            ProviderCapability.APPEND_CONTENT,
            ProviderCapability.RANDOM_ACCESS_READ,
            ProviderCapability.RANDOM_ACCESS_WRITE,
            ProviderCapability.MINIMAL_MODE,
            ProviderCapability.NORMAL_MODE
         );
      }
   }

   /**
    * Mode 0 returns one entry per storage volume, named by its description, with the icon's
    * drawable id stored in position. Other modes return null, so callers must handle that.
    */
   @Override
   public ArrayList<FileHeader> listRoots() {
      ArrayList<FileHeader> roots = null;
      if (this.mode == 0) {
         ArrayList<FileHeader> files = new ArrayList<FileHeader>();
         ArrayList<StorageInfo> rootPaths = ReaderUtils.getStorageVolumes(this.context);

         for (int i = 0; i < rootPaths.size(); i++) {
            StorageInfo storage = rootPaths.get(i);
            FileHeader f = new FileHeader();
            f.filename = storage.description;
            f.path = storage.path;
            if (storage.emulated) {
               f.position = R.drawable.ic_phone;
            } else if (storage.removable) {
               if (i > 1) {
                  f.position = R.drawable.ic_usb;
               } else {
                  f.position = R.drawable.ic_sd_storage;
               }
            } else {
               f.position = R.drawable.ic_sd_storage;
            }

            files.add(f);
         }

         roots = files;
      }

      return roots;
   }

   /**
    * Builds a new info object on each call. The type, 1 or 6, is also the key listShortcuts uses
    * to read fast-access records, and key tells the two modes apart as LOCAL or SAF.
    */
   @Override
   public ProviderInfo getInfo() {
      ProviderInfo info;
      if (this.mode == 0) {
         info = new ProviderInfo(1);
         info.type = 1;
         info.titleRes = R.string.storage_local;
         info.iconRes = R.drawable.ic_phone;
         info.key = "LOCAL";
      } else {
         info = new ProviderInfo(1);
         info.type = 6;
         info.titleRes = R.string.storage_local_saf;
         info.iconRes = R.drawable.ic_phone;
         info.key = "SAF";
      }

      return info;
   }

   /**
    * Mode 0 offers Downloads and Comics under primary external storage, both with a folder icon.
    * SAF mode turns each fast-access record stored for type 6 into a folder entry, using title as
    * the name and subtitle as the path. Size is fixed at 1024 and no uri is set, so openStream and
    * listFiles2 resolve the URI from the path when the entry is first used.
    */
   @Override
   public ArrayList<FileHeader> listShortcuts() {
      if (this.mode == 0) {
         ArrayList<FileHeader> shortcuts = new ArrayList<FileHeader>();
         Iterator iterator = Arrays.asList(
               new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
               new File(Environment.getExternalStorageDirectory(), "Comics")
            )
            .iterator();

         while (iterator.hasNext()) {
            File folder = (File)iterator.next();
            FileHeader favo = ComicFiles.toHeader(folder);
            favo.position = R.drawable.ic_folder_outline;
            shortcuts.add(favo);
         }

         return shortcuts;
      } else {
         ArrayList<FileHeader> shortcuts = new ArrayList<FileHeader>();
         ArrayList<StorageRecord> fav = KuroReaderApp.getInstance().database.getFastAccess(this.getInfo().type);

         for (StorageRecord rec : fav) {
            FileHeader f = new FileHeader();
            f.provider = ConnectionType.fromId(this.getInfo().type);
            f.filename = rec.title;
            f.size = 1024L;
            f.folder = true;
            f.position = R.drawable.ic_folder_outline;
            f.path = rec.subtitle;
            shortcuts.add(f);
         }

         return shortcuts;
      }
   }

   /**
    * Mode 0 opens the file directly, so a missing file throws FileNotFoundException. SAF mode
    * first tries the cached uri. Only when there was none, or the resolver returned null, does it
    * look the URI up from the path, store it on the header for later calls, and open again. No URI
    * for the path gives IOException FILE_NOT_FOUND, and an exception from the first open is not
    * retried.
    */
   @Override
   public InputStream openStream(FileHeader fileHeader, boolean isWriteMode) throws IOException {
      InputStream stream = null;
      if (this.mode == 0) {
         stream = new FileInputStream(fileHeader.toFile());
      } else {
         Context ctx = this.context;
         // A backend built without a context still opens streams through the application context.
         if (ctx == null) {
            ctx = KuroReaderApp.getInstance().getApplicationContext();
         }

         if (fileHeader.uri != null) {
            stream = ctx.getContentResolver().openInputStream(fileHeader.uri);
         }

         if (stream == null) {
            fileHeader.uri = AccountUtil.getUriForPath(fileHeader.path);
            if (fileHeader.uri == null) {
               throw new IOException("FILE_NOT_FOUND");
            }

            stream = ctx.getContentResolver().openInputStream(fileHeader.uri);
         }
      }

      return stream;
   }

   /**
    * Lists the children of directory that pass filter, sorted by the sort mode, direction and
    * natural-order preferences. A null directory yields an empty list in both modes.
    */
   @Override
   public ArrayList<FileHeader> listFiles2(FileHeader directory, FileFilter filter) throws StatusException {
      if (this.mode == 0) {
         ArrayList<FileHeader> fileList = new ArrayList<FileHeader>();
         if (directory != null) {
            try {
               File path = directory.toFile();
               // listFiles returns null when the path is not a readable directory, which leaves
               // the list empty. An exception while converting entries keeps those already added,
               // and the list is still sorted.
               File[] files = path.listFiles();
               if (files != null) {
                  int count = files.length;

                  for(int i = 0; i < count; ++i) {
                     File folder = files[i];
                     FileHeader nextFile = ComicFiles.toHeader(folder);
                     if (filter.accepts(nextFile)) {
                        fileList.add(nextFile);
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            Collections.sort(
               fileList,
                  new FileSortComparator(
                  KuroReaderApp.getInstance().prefs.getSortingMode(), KuroReaderApp.getInstance().prefs.isSortingReversed(), KuroReaderApp.getInstance().prefs.isNaturalFilesSort()
               )
            );
         }

         return fileList;
      } else {
         ArrayList<FileHeader> fileList = new ArrayList<FileHeader>();
         if (directory != null) {
            String path = directory.path;
            ArrayList<StorageInfo> storages = ReaderUtils.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
            Iterator iterator = storages.iterator();

            // The directory has to lie on a known storage volume.
            StorageInfo sto;
            // The loop stops at the first volume whose path prefixes the directory; running out of
            // volumes throws status 14.
            do {
               if (!iterator.hasNext()) {
                  throw new StatusException(14);
               }

               sto = (StorageInfo)iterator.next();
            } while(!path.startsWith(sto.path));

            if (!AccountUtil.hasTreeAccess(directory.path)) {
               // No tree access yet: show the permission request screen.
               SafPermissionFragment frag = SafPermissionFragment.newInstance(directory.path, false);
               // The permission screen is added to the permission_frame of the fragment held in
               // listener.fileName; with no such fragment, nothing is shown. Either way, this call
               // returns an empty list.
               Fragment fragment = (FileManagerFlexFragment) this.listener.fileName;
               if (fragment != null) {
                  FragmentManager manager = fragment.getChildFragmentManager();
                  FragmentTransaction transaction = manager.beginTransaction();
                  transaction.add(R.id.permission_frame, frag, null);
                  transaction.commit();
               }
            } else {
               Cursor c = null;

               try {
                  // A directory reached by path gets its URI resolved once and cached on the
                  // header.
                  if (directory.uri == null) {
                     directory.uri = AccountUtil.getUriForPath(directory.path);
                  }

                  // The tree's root document id is the default. When the URI already names a
                  // document inside the tree, that document's own id is used, so that folder is
                  // listed rather than the tree root. A non-tree URI makes getTreeDocumentId
                  // throw, and the outer catch turns that into an empty result.
                  String docId = DocumentsContract.getTreeDocumentId(directory.uri);
                  if (DocumentsContract.isDocumentUri(KuroReaderApp.getInstance().getApplicationContext(), directory.uri)) {
                     docId = DocumentsContract.getDocumentId(directory.uri);
                  }

                  Uri uri = DocumentsContract.buildDocumentUriUsingTree(directory.uri, docId);
                  ContentResolver resolver = KuroReaderApp.getInstance().getApplicationContext().getContentResolver();
                  Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, docId);
                  try {
                     // The getters below read cursor columns by position, so they depend on this
                     // projection order: id 0, name 1, size 2, MIME type 3, flags 4 and last
                     // modified 5.
                     c = resolver.query(
                        childrenUri,
                              new String[]{"document_id", "_display_name", "_size", "mime_type", "flags", "last_modified"},
                        null,
                        null,
                        null
                     );
                     if (c != null) {
                        while (c.moveToNext()) {
                           FileHeader f = new FileHeader();
                           f.provider = 5;
                           f.filename = c.getString(1);
                           f.size = c.getLong(2);
                           String mime = c.getString(3);
                           // Folders are recognised by the provider's directory MIME type. Names
                           // that are null or start with a dot count as hidden.
                           f.folder = "vnd.android.document/directory".equals(mime);
                           f.hidden = f.filename == null || f.filename.startsWith(".");
                           f.visible = true;
                           int flags = c.getInt(4);
                           // Document flags 2, 4 and 8 are the standard supports-write,
                           // supports-delete and directory-supports-create bits. An entry is
                           // therefore marked when it can be written or deleted, or when it is a
                           // folder that accepts new children. Flags 8 alone marks a folder but
                           // not a file.
                           f.marked = (flags & 4) != 0 || f.folder && (flags & 8) != 0 || (flags & 2) != 0;
                           f.dateInt = c.getLong(5);
                           // The child path joins the parent path and the name. Its URI is built
                           // on the same tree from the row's document id, so later opens need no
                           // path lookup.
                           f.path = Utils.combinePath(directory.path, f.filename == null ? "" : f.filename);
                           f.uri = DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0));
                           String ext = null;
                           // The extension is the text after the last dot, lower-cased with the
                           // root locale: Vol.1.CBZ gives cbz, and a name without a dot gives
                           // null.
                           if (f.filename != null && f.filename.lastIndexOf(".") != -1) {
                              String name = f.filename;
                              ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                           }

                           f.extension = ext;
                           // Rows without a name are dropped before the filter sees them.
                           if (f.filename != null && filter.accepts(f)) {
                              fileList.add(f);
                           }
                        }
                     }
                  } catch (Exception e) {
                     // A failed query is logged and the rows read so far are kept; the cursor is
                     // closed in every case.
                     Log.w("Test", "Failed query: " + e);
                  } finally {
                     if (c != null) {
                        c.close();
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               Collections.sort(
                  fileList,
                      new FileSortComparator(
                          KuroReaderApp.getInstance().prefs.getSortingMode(), KuroReaderApp.getInstance().prefs.isSortingReversed(), KuroReaderApp.getInstance().prefs.isNaturalFilesSort()
                  )
               );
            }
         }

         return fileList;
      }
   }

   /**
    * Always reports not connected, in both modes.
    */
   @Override
   public boolean isConnected() {
      return false;
   }

   /**
    * Mode 0 checks in order that the source exists (status 9), that it is writable (status 10) and
    * that fullPath is free (status 8), then moves the file to fullPath; newName is not used there.
    * SAF mode renames file.uri in place to newName and ignores fullPath. A non-null returned URI
    * means success, and any exception gives false.
    */
   @Override
   public boolean rename(FileHeader file, String fullPath, String newName) throws StatusException {
      boolean ok = false;
      if (this.mode == 0) {
         if (!file.toFile().exists()) {
            throw new StatusException(9);
         }

         if (!file.toFile().canWrite()) {
            throw new StatusException(10);
         }

         if (new File(fullPath).exists()) {
            throw new StatusException(8);
         }

         ok = file.toFile().renameTo(new File(fullPath));
      } else {
         try {
            boolean renamed = false;
            if (DocumentsContract.renameDocument(this.context.getContentResolver(), file.uri, newName) != null) {
               renamed = true;
            }

            ok = renamed;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return ok;
   }
}
