/*
 * Keeps a few Object-typed fields whose meaning depends on which constructor built the instance.
 * The Context constructor makes a provider registry: storage providers are registered, their home
 * rows are built into views, and the set-path methods make one provider active and post a list
 * refresh to the main thread for the HostDelegate in callback. The two archive constructors set up
 * a comic export: createOutputFile opens the destination file, then writeComicInfo and writePages
 * fill a ZipOutputStream, with cancelled able to stop the page loop and callback receiving errors
 * and progress. The remaining constructor only stores Google API client settings.
 */
package app.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.accessibility.HostDelegate;
import app.archive.BaseArchive;
import app.comicinfo2.ComicInfo;
import app.comicinfo2.ReaderPrefs;
import app.folder.ActionClickListener;
import app.folder.ActionLongClickListener;
import app.folder.FileHeader;
import app.folder.FileFilter;
import app.folder.ProviderCapability;
import app.folder.ProviderClickListener;
import app.folder.ServerLogin;
import app.folder.StorageProvider;
import app.metadata.util.ConnectionType;
import app.reader.ui2.ListUpdateTask;
import app.ui4.ComicEditorUiUpdater;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import smb.LocalStorageBackend;
import smb.SmbProvider;
import smb.login.StatusException;

public class FileManager {
   /**
    * Holds the Context in provider mode, the BaseArchive in export mode and the request
    * initializer in the Google constructor; openAssetStream and ListenerNotifier cast it to
    * FileEventListener.
    */
   public Object context;
   /**
    * An ArrayList of StorageProvider in provider mode, the Context in export mode and the
    * HttpTransport in the Google constructor; runInBackground casts it to Executor.
    */
   public Object providers;
   /**
    * The active StorageProvider once a path is set, the ComicInfo in export mode, or the JSON
    * parser in the Google constructor.
    */
   public Object comicInfo;
   /**
    * Target folder for the folder export, also the folder that listFiles lists.
    */
   public Comparable path;
   public Object fileName;
   /**
    * Folder FileHeader in provider mode, destination Uri in the Uri export, and the service path
    * in the Google constructor.
    */
   public Object currentPath;
   /**
    * HostDelegate or ComicEditorUiUpdater, depending on the mode; it may be null, and every use
    * here checks it first.
    */
   public Object callback;
   /**
    * Stops the writePages loop in export mode; in provider mode it starts true and allows
    * fast-access items to be edited by long click.
    */
   public boolean cancelled;

   /**
    * Starts with an empty provider list, and cancelled set to true so that addFastAccess can
    * attach long-click editors.
    */
   public FileManager(Context context) {
      this.providers = new ArrayList();
      this.cancelled = true;
      this.callback = null;
      this.context = context;
   }

   // Picks the Drive API root URL, honouring GOOGLE_API_USE_MTLS_ENDPOINT
   public FileManager(com.google.api.client.http.HttpTransport httpTransport, com.google.api.client.json.JsonFactory host, com.google.api.client.http.HttpRequestInitializer activityLauncher) {
      // An unset variable counts as auto; only the value always picks the mTLS host, and any other
      // value gives the plain host.
      String endpointMode = System.getenv("GOOGLE_API_USE_MTLS_ENDPOINT");
      if (endpointMode == null) {
         endpointMode = "auto";
      }

      String rootUrl;
      if (!"always".equals(endpointMode)) {
         "auto".equals(endpointMode);
         rootUrl = "https://www.googleapis.com/";
      } else {
         rootUrl = "https://www.mtls.googleapis.com/";
      }

      com.google.api.client.json.JsonObjectParser.Builder parserBuilder = new com.google.api.client.json.JsonObjectParser.Builder(host);
      // An empty wrapper-key set means the parser expects response objects at the top level, not
      // under a wrapping key.
      parserBuilder.setWrapperKeys(Collections.EMPTY_SET);
      com.google.api.client.json.JsonObjectParser parser = parserBuilder.build();
      Pattern pattern = Pattern.compile("https://([a-zA-Z]*)(\\.mtls)?\\.googleapis.com/?");
      this.providers = httpTransport;
      this.comicInfo = parser;
      // Both literal roots already end with a slash, so this leaves them unchanged.
      this.fileName = !rootUrl.endsWith("/") ? rootUrl.concat("/") : rootUrl;
      // The service path as AbstractGoogleClient normalizes it: no leading slash, one trailing slash.
      this.currentPath = "drive/v3/";
      this.context = activityLauncher;
      Matcher matcher = pattern.matcher(rootUrl);
      boolean matches = matcher.matches();
      // With either root URL the match succeeds, giving cancelled false and callback www; a
      // non-matching URL would give true and null.
      this.cancelled = !matches;
      this.callback = matches ? matcher.group(1) : null;
   }

   /**
    * Export to a Uri; cancelled starts false so writePages runs until something sets it true.
    */
   public FileManager(Context context, BaseArchive baseArchive, ComicInfo ComicInfo, Uri outputUri) {
      this.cancelled = false;
      this.providers = context;
      this.context = baseArchive;
      this.comicInfo = ComicInfo;
      this.currentPath = outputUri;
   }

   /**
    * Export into a folder; createOutputFile later makes the file outputName inside targetFolder.
    */
   public FileManager(Context context, BaseArchive baseArchive, ComicInfo ComicInfo, FileHeader targetFolder, String outputName) {
      this.cancelled = false;
      this.providers = context;
      this.context = baseArchive;
      this.comicInfo = ComicInfo;
      this.path = targetFolder;
      this.fileName = outputName;
   }

   /**
    * Checks run in order: an existing folder that can't be written, a folder that can't be
    * created, a name already taken, then free space. Each failure shows a string resource through
    * callback when one is set and returns null, so callers must handle null. Any exception,
    * including a failed cast or open, is rethrown as a RuntimeException with a prefixed message.
    */
   public static FileOutputStream createOutputFile(FileManager fileManager) {
      try {
         File file = new File(((FileHeader)fileManager.path).path);
         if (file.exists() && !file.canWrite()) {
            ComicEditorUiUpdater progressCallback = (ComicEditorUiUpdater)fileManager.callback;
            if (progressCallback == null) {
               return null;
            }

            progressCallback.showCount(R.string.error_storage_read_only);
            return null;
         }

         // mkdirs also creates missing parent folders and returns false if it can't create them.
         if (!file.exists() && !file.mkdirs()) {
            ComicEditorUiUpdater progressCallback = (ComicEditorUiUpdater)fileManager.callback;
            if (progressCallback == null) {
               return null;
            }

            progressCallback.showCount(R.string.error_mkdir);
            return null;
         }

         File newFile = new File(file, (String)fileManager.fileName);
         // An existing file is never overwritten.
         if (newFile.exists()) {
            ComicEditorUiUpdater progressCallback = (ComicEditorUiUpdater)fileManager.callback;
            if (progressCallback == null) {
               return null;
            }

            progressCallback.showCount(R.string.error_storage_file_exists);
            return null;
         }

         if (file.getFreeSpace() >= newFile.length()) {
            return new FileOutputStream(newFile);
         }

         ComicEditorUiUpdater progressCallback = (ComicEditorUiUpdater)fileManager.callback;
         if (progressCallback == null) {
            return null;
         }

         progressCallback.showCount(R.string.error_storage_not_enough_space);
         return null;
      } catch (Exception ex) {
         ex.printStackTrace();
         throw new RuntimeException(ErrorMapper.appendMessage(ex, new StringBuilder("Could not create new file. Error: ")));
      }
   }

   /**
    * A null XML string skips the entry without error. The entry is left open; ZipOutputStream
    * closes it on the next putNextEntry. getBytes uses the platform default charset, which is
    * UTF-8 on Android.
    */
   public static void writeComicInfo(FileManager fileManager, ZipOutputStream zipOutputStream) {
      String xml = ComicInfo.toXmlString((ComicInfo) fileManager.comicInfo);
      if (xml == null) {
         return;
      }

      try {
         ZipEntry entry = new ZipEntry("ComicInfo.xml");
         byte[] data = xml.getBytes();
         zipOutputStream.putNextEntry(entry);
         zipOutputStream.write(data, 0, data.length);
      } catch (Exception ex) {
         ex.printStackTrace();
         throw new RuntimeException(ErrorMapper.appendMessage(ex, new StringBuilder("Could not write ComicInfo.xml. Error: ")));
      }
   }

   /**
    * Each page is named, read, measured into the ComicInfo page list, written as its own zip entry
    * and reported as progress. The cancel flag is checked before each page, so a cancel takes
    * effect between pages and also suppresses the final 100 percent report.
    */
   public static void writePages(FileManager fileManager, ZipOutputStream zipOutputStream) {
      BaseArchive archive = (BaseArchive)fileManager.context;
      int totalPages = archive.getPageCount();
      boolean keepFolders = KuroReaderApp.getInstance().prefs
              .getBooleanPreference("edit_keep_folder_structure", false);
      ComicInfo info = (ComicInfo) fileManager.comicInfo;
      // The page count is recorded before any page is written, so the metadata holds the archive
      // total even if the loop stops early.
      info.pageCount = totalPages;
      int index = 0;
      int lastProgress = 0;
      while (index < archive.getPageCount() && !fileManager.cancelled) {
         archive.getPageName(index);
         String entryName = archive.getPageName(index);
         // Unless the preference keeps folders, names are cut to their last path segment, for
         // example ch1/001.jpg becomes 001.jpg, then trimmed.
         if (!keepFolders && entryName.contains("/")) {
            entryName = entryName.substring(entryName.lastIndexOf("/") + 1);
         }
         entryName = entryName.trim();
         byte[] pageData;
         try {
            // Failing to read any page aborts the whole export, with the page index and name in
            // the message.
            pageData = archive.readPageData(index);
         } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Could not get page from original file. Index: " + index + " Page: " + entryName);
         }

         // Record the page dimensions and size in the ComicInfo page list
         try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the image header is decoded, so the size is read without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(pageData, 0, pageData.length, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            int dataLen = pageData.length;
            // first is a position in the page list and second tells whether an entry for this page
            // index already exists; a new entry goes just after that position.
            Pair<Integer, Boolean> found = info.findPage(index);
            if (found.second) {
               ReaderPrefs existing = info.getPages().get(found.first);
               // Width, height and byte length are stored in the fields pageIndex, lastPage and
               // timestamp.
               existing.pageIndex = width;
               existing.lastPage = height;
               existing.timestamp = dataLen;
               info.pages.set(found.first, existing);
            } else {
               ReaderPrefs newPage = new ReaderPrefs();
               newPage.mode = index;
               newPage.pageIndex = width;
               newPage.lastPage = height;
               newPage.timestamp = dataLen;
               // A new entry is added only when both dimensions are nonzero.
               if (width != 0 && height != 0) {
                  info.getPages().add(found.first + 1, newPage);
               }
            }
         } catch (Exception ex) {
            // A metadata failure is only logged; the page is still written.
            ex.printStackTrace();
         }

         ZipEntry ze = new ZipEntry(entryName);
         try {
            zipOutputStream.putNextEntry(ze);
            zipOutputStream.write(pageData, 0, pageData.length);
         } catch (ZipException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Failed to create ZIP entry. ZipError: " + ex.getMessage());
         } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ErrorMapper.appendMessage(ex, new StringBuilder("Failed to write ZIP file. Error: ")));
         }

         // Integer percent, e.g. with 250 pages index 2 gives 0 and index 3 gives 1, so the
         // callback fires only when the whole percentage changes, about 100 times at most.
         int progress = index * 100 / totalPages;
         if (lastProgress != progress) {
            ComicEditorUiUpdater progressCallback = (ComicEditorUiUpdater) fileManager.callback;
            if (progressCallback != null) {
               progressCallback.updateProgress(Math.min(100, lastProgress), index);
            }
         }
         lastProgress = progress;
         ++index;
      }

      if (!fileManager.cancelled) {
         ComicEditorUiUpdater progressCallback = (ComicEditorUiUpdater) fileManager.callback;
         if (progressCallback != null) {
            progressCallback.updateProgress(100, totalPages);
         }
      }
   }

   /**
    * Returns the first LocalStorageBackend in registration order, or null if none is registered.
    */
   public StorageProvider findLocalProvider() {
      Iterator iterator = ((ArrayList)this.providers).iterator();

      StorageProvider provider;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         provider = (StorageProvider)iterator.next();
      } while(!LocalStorageBackend.class.isInstance(provider));

      return provider;
   }

   public ArrayList listFiles(FileFilter filter) throws StatusException {
      // Returns null until both an active provider and a folder are set; otherwise the active
      // provider lists path with the filter and may throw StatusException.
      return this.comicInfo != null && this.path != null ? ((StorageProvider)this.comicInfo).listFiles2((FileHeader)this.path, filter) : null;
   }

   /**
    * Linear search by the key in each provider's info; the first match wins and null means no
    * provider has that key.
    */
   public StorageProvider findProvider(String key) {
      Iterator iterator = ((ArrayList)this.providers).iterator();

      StorageProvider provider;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         provider = (StorageProvider)iterator.next();
      } while(!provider.getInfo().key.equals(key));

      return provider;
   }

   /**
    * A null provider changes nothing. The refresh, code 4, is posted to the main looper, so
    * callers on other threads still update the UI on its thread.
    */
   public void setCurrentPath(FileHeader folder, StorageProvider provider) {
      if (provider != null) {
         this.comicInfo = provider;
         this.currentPath = folder;
         HostDelegate delegate = (HostDelegate)this.callback;
         if (delegate != null) {
            (new Handler(Looper.getMainLooper())).post(new ListUpdateTask(delegate, 4, folder));
         }
      }

   }

   /**
    * provider must not be null. currentPath becomes the home path, but the list refresh navigates
    * to targetPath; both are resolved through the provider's connection type and the login.
    */
   public void setRemotePath(ServerLogin login, StorageProvider provider, String targetPath, String homePath) {
      provider.login = login;
      this.comicInfo = provider;
      this.currentPath = FileHeader.fromLoginPath(ConnectionType.fromCode(provider.getInfo().type), login, homePath);
      HostDelegate delegate = (HostDelegate)this.callback;
      if (delegate != null) {
         FileHeader target = FileHeader.fromLoginPath(ConnectionType.fromCode(((StorageProvider)this.comicInfo).getInfo().type), login, targetPath);
         (new Handler(Looper.getMainLooper())).post(new ListUpdateTask(delegate, 4, target));
      }

   }

   // Paths may carry a "KEY(loginId):" prefix naming the provider and login
   public void openPath(String pathString) {
      // For example ABC(3):/books gives key ABC, login 3 and path /books. Without a prefix the
      // local provider with login 0 is used. An unknown key does nothing.
      Matcher matcher = Pattern.compile("([A-z]+)\\(([0-9]+)\\):").matcher(pathString);
      String providerKey;
      String loginId;
      if (matcher.find()) {
         providerKey = matcher.group(1);
         loginId = matcher.group(2);
         pathString = pathString.substring(pathString.indexOf(":") + 1);
      } else {
         providerKey = "LOCAL";
         loginId = "0";
      }

      StorageProvider provider = this.findProvider(providerKey);
      if (provider != null) {
         // The home path comes from the saved preference and may be null when it was never stored.
         this.setRemotePath(StorageProvider.loginById(loginId), provider, pathString, ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getString("last_provider_home_path", (String)null));
      }
   }

   public FileInputStream openAssetStream(AssetManager assetManager, String assetName) throws IOException {
      try {
         // openFd fails with FileNotFoundException for assets that are stored compressed in the
         // package; that case is reported to the listener in context, and every
         // FileNotFoundException returns null.
         return assetManager.openFd(assetName).createInputStream();
      } catch (FileNotFoundException ex) {
         String message = ex.getMessage();
         if (message != null && message.contains("compressed")) {
            FileEventListener listener = (FileEventListener)this.context;
            listener.onCompressedArchive();
         }

         return null;
      }
   }

   public void addDefaultProviders() {
      // Two local backends, modes 0 and 1, are registered before the SMB provider, so
      // findLocalProvider returns the mode 0 one.
      this.addProvider(new LocalStorageBackend((Context)this.context, 0));
      this.addProvider(new LocalStorageBackend((Context)this.context, 1));
      SmbProvider smbProvider = new SmbProvider((Context)this.context);
      smbProvider.smbBackend = 1;
      // Backend 1 is kept below Android O; from O on the preference picks 2 for smbj, which is
      // also the default, and 1 for any other value.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         boolean useSmbj = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getString("files_smb_backend", "smbj").equals("smbj");
         int backend;
         if (useSmbj) {
            backend = 2;
         } else {
            backend = 1;
         }

         smbProvider.smbBackend = backend;
      }

      this.addProvider(smbProvider);
   }

   public void addProvider(StorageProvider provider) {
      // contains uses equals, so a provider already in the list is skipped and its listener is not
      // reset.
      if (!((ArrayList)this.providers).contains(provider)) {
         provider.listener = this;
         ((ArrayList)this.providers).add(provider);
      }

   }

   /**
    * The ListenerNotifier calls onEvent on context; with a mode 0 ThreadDispatcher it runs inline,
    * otherwise on the disk-IO executor.
    */
   public void runInBackground(int code, Serializable data) {
      ((Executor)this.providers).execute(new ListenerNotifier(this, code, data));
   }

   /**
    * A provider is shown only if the capability set from listRecent has MINIMAL_MODE when the app
    * is in minimal mode, or NORMAL_MODE otherwise; shown providers then get their home view and
    * the default-path, fast-access and login sections.
    */
   public void populateViews(LinearLayoutCompat container) {
      KuroReaderApp.getInstance();
      boolean minimalMode = KuroReaderApp.isMinimalMode();
      Iterator iterator = ((ArrayList)this.providers).iterator();

      while(iterator.hasNext()) {
         StorageProvider provider = (StorageProvider)iterator.next();
         if (minimalMode) {
            if (provider.listRecent().contains(ProviderCapability.MINIMAL_MODE)) {
               provider.addHomeView(container);
               this.addDefaultPaths(provider);
               this.addFastAccess(provider);
               this.addProviderLogin(provider);
            }
         } else if (provider.listRecent().contains(ProviderCapability.NORMAL_MODE)) {
            provider.addHomeView(container);
            this.addDefaultPaths(provider);
            this.addFastAccess(provider);
            this.addProviderLogin(provider);
         }
      }
   }

   public void addDefaultPaths(StorageProvider provider) {
      Context context = (Context)this.context;
      ViewGroup group = (ViewGroup)provider.view.findViewById(R.id.files_default_path);
      ProviderCapability capability = ProviderCapability.DEFAULT_PATHS;
      if (provider.listRecent().contains(capability)) {
         ArrayList roots = provider.listRoots();
         // 0 is VISIBLE and 8 is GONE, so an empty root list hides the section.
         group.setVisibility(roots.size() != 0 ? 0 : 8);
         int i = 0;

         for(int count = roots.size(); i < count; ++i) {
            FileHeader root = (FileHeader)roots.get(i);
            LayoutInflater.from(context).inflate(R.layout.file_manager_home_item_fast, group);
            // Row i is assumed to be child i of the group, because each inflate appends one row
            // and the group is not cleared here.
            TextView item = (TextView)group.getChildAt(i);
            item.setText(root.filename);
            // The position field is used as the left drawable resource id.
            item.setCompoundDrawablesWithIntrinsicBounds(root.position, 0, 0, 0);
            item.setOnClickListener(new ActionClickListener(this, root, provider, 0));
         }

         // A divider is appended after the rows, even when there are none.
         group.addView(new LinearLayout(new ContextThemeWrapper(context, R.style.DividerStyle)));
      } else {
         group.setVisibility(View.GONE);
      }

   }

   public void addFastAccess(StorageProvider storageProvider) {
      ViewGroup source = (ViewGroup) storageProvider.view.findViewById(R.id.local_files_fast_access_items);
      // Clearing first keeps getChildAt(j) aligned with shortcut j when the section is rebuilt.
      source.removeAllViews();
      if(storageProvider.listRecent().contains(ProviderCapability.FAST_ACCESS)) {
         ArrayList files = storageProvider.listShortcuts();
         source.setVisibility(files.size() != 0 ? 0 : 8);
         // The add button is hidden first and shown again below only if the provider has
         // FAST_ACCESS_ADD.
         storageProvider.view.findViewById(R.id.local_files_add_fast_access).setVisibility(View.GONE);
         int count = files.size();
         for(int j = 0; j < count; j++) {
            FileHeader fh = (FileHeader) files.get(j);
            LayoutInflater.from((Context)this.context).inflate(R.layout.file_manager_home_item_fast, source);
            TextView textView = (TextView) source.getChildAt(j);
            textView.setText(fh.filename);
            textView.setCompoundDrawablesWithIntrinsicBounds(fh.position, 0, 0, 0);
            textView.setOnClickListener(new ActionClickListener(this, fh, storageProvider, 1));
            // Editing by long click needs both the FAST_ACCESS_EDIT capability and cancelled set,
            // which the Context constructor sets.
            if(storageProvider.listRecent().contains(ProviderCapability.FAST_ACCESS_EDIT) && this.cancelled) {
               textView.setOnLongClickListener(new ActionLongClickListener(this, fh, storageProvider, 0));
            }
         }

         if(storageProvider.listRecent().contains(ProviderCapability.FAST_ACCESS_ADD)) {
            storageProvider.view.findViewById(R.id.local_files_add_fast_access).setVisibility(View.VISIBLE);
            storageProvider.view.findViewById(R.id.local_files_add_fast_access).setOnClickListener(new ProviderClickListener(storageProvider, 0));
         }
      } else {
         source.setVisibility(View.GONE);
         storageProvider.view.findViewById(R.id.local_files_add_fast_access).setVisibility(View.GONE);
      }
   }

   public void addProviderLogin(StorageProvider storageProvider) {
      ViewGroup source = (ViewGroup) storageProvider.view.findViewById(R.id.provider_login);
      source.removeAllViews();
      if(storageProvider.listRecent().contains(ProviderCapability.REQUIRES_LOGIN)) {
         ArrayList files = (ArrayList)storageProvider.listFavorites();
         // Saved logins are shown as name (host) with the provider's icon; an empty list hides the
         // list but not the add-login button set below.
         source.setVisibility(files.size() != 0 ? 0 : 8);
         int count = files.size();

         for(int j = 0; j < count; j++) {
            ServerLogin v = (ServerLogin)files.get(j);
            LayoutInflater.from((Context)this.context).inflate(R.layout.file_manager_home_item_fast, source);
            TextView textView = (TextView) source.getChildAt(j);
            textView.setText(v.name + " (" + v.host + ")");
            textView.setCompoundDrawablesWithIntrinsicBounds(storageProvider.getInfo().iconRes, 0, 0, 0);
            // Click and long click go to different listener classes, both in mode 1.
            textView.setOnClickListener(new app.ui.ActionClickListener(this, v, storageProvider, 1));
            textView.setOnLongClickListener(new ActionLongClickListener(this, v, storageProvider, 1));
         }

         storageProvider.view.findViewById(R.id.provider_login_add).setVisibility(View.VISIBLE);
         storageProvider.view.findViewById(R.id.provider_login_add).setOnClickListener(new ProviderClickListener(storageProvider, 1));
      } else {
         source.setVisibility(View.GONE);
      }
   }

   /**
    * Leaves every field at its default, null and false.
    */
   public FileManager() {
   }
}
