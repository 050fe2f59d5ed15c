/*
 * Builds the backup and restore screen and writes a backup as one UTF-8 XML document. onCreate
 * binds the checkbox fields and switches the layout by launching intent: the RESTORE_FROM_ALT
 * category, the backup selector action, or a VIEW/SEND carrying a file. It then wires the export
 * and import controls to listener objects. exportToUri opens the chosen Uri and writes a
 * KuroBackupData root with header attributes, then the preference, database and file manager
 * sections picked by the checkboxes, in that order. The database and file manager writers read the
 * shared LibraryDatabase from KuroReaderApp's instance. isBackupSelectorAvailable and
 * configureRestoreAlternatives ask the PackageManager which other installed packages answer the
 * same selector action.
 */
package br.com.telbetix.leitor_manga;

import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.TaskRunnable;
import app.reader.util.TaggedDispatcher;
import app.ui2.BaseActivity;
import app.ui4.BackupActionListener;
import app.ui4.BackupCheckListener;
import app.ui4.BackupLaunchClickListener;
import app.ui4.ViewClickHandler;
import app.database.LibraryDatabase;
import app.database.ComicColumns;
import app.library3.Chapter;
import app.library3.ReadingProgress;
import app.library3.SerieData;
import app.comicinfo.Collection2;
import app.folder.ServerLogin;
import app.folder.StorageRecord;
import app.metadata.util.ConnectionType;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import app.dialogs.MessageDialog;
import app.callbacks.BackPressHandler;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import androidx.preference.PreferenceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * The export checkbox fields may be rebound in onCreate, so exportToUri reads whichever set of
 * checkboxes onCreate left bound, not always the in-screen ones.
 */
public class BackupRestoreActivity extends BaseActivity {
   public static final int MODE_NONE = 0;
   public boolean pendingRestore = false;
   /**
    * Set to true only in onCreate, when the launching intent carries the RESTORE_FROM_ALT
    * category.
    */
   public boolean restoreFromAlt = false;

   // Export checkbox
   public CheckBox exportSettingsBox;
   /**
    * The export fields first point at the in-screen checkboxes. When the activity answers the
    * backup selector action they are rebound to the ext_ checkboxes of the external export layout.
    */
   public CheckBox exportDatabaseBox;
   public CheckBox exportHistoryBox;
   public CheckBox exportFmAccountsBox;
   public CheckBox exportFmPasswordBox;
   // Import checkbox
   public CheckBox importSettingsBox;
   public CheckBox importDatabaseBox;
   public CheckBox importHistoryBox;
   public CheckBox importFmAccountsBox;

   public NestedScrollView backupRestoreDataView;
   public View importDataDetailsLayout;
   public CheckBox replaceDisclaimerAcceptBox;
   public View altVersionImportView;
   public Element xmlElement;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // The layout must be inflated before any findViewById call below, or every lookup returns
      // null.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.fragment_backup_data);
      // On API 35 and later, the content root gets its background from the
      // window_backgroundSecondary theme attribute and has insets applied through ReaderUtils.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
         View root = this.findViewById(android.R.id.content);
         root.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
         ReaderUtils.applyInsets(root, null, InterpolatorFactory.create(), true);
      }

      this.exportSettingsBox = (CheckBox)this.findViewById(R.id.export_settings);
      this.exportDatabaseBox = (CheckBox)this.findViewById(R.id.export_database);
      this.exportHistoryBox = (CheckBox)this.findViewById(R.id.export_history);
      this.exportFmAccountsBox = (CheckBox)this.findViewById(R.id.export_fm_accounts);
      this.exportFmPasswordBox = (CheckBox)this.findViewById(R.id.export_fm_password);
      this.importSettingsBox = (CheckBox)this.findViewById(R.id.import_settings);
      this.importDatabaseBox = (CheckBox)this.findViewById(R.id.import_database);
      this.importHistoryBox = (CheckBox)this.findViewById(R.id.import_history);
      this.importFmAccountsBox = (CheckBox)this.findViewById(R.id.import_fm_accounts);
      this.importDataDetailsLayout = this.findViewById(R.id.import_data_details_layout);
      this.replaceDisclaimerAcceptBox = (CheckBox)this.findViewById(R.id.replace_disclaimer_accept);
      this.altVersionImportView = this.findViewById(R.id.alt_version_import_view);
      this.backupRestoreDataView = (NestedScrollView)this.findViewById(R.id.backup_restore_data_view);
      // Clips the scroll view's drawn children to its outline, which by default comes from its
      // background shape.
      this.backupRestoreDataView.setClipToOutline(true);

      // This mode 0 listener is the default. In the RESTORE_FROM_ALT branch below it is replaced
      // by a mode 5 listener, and the later registration wins.
      this.findViewById(R.id.cancel_restore_alt).setOnClickListener(new BackupActionListener(this, 0));

      // Registering with the activity as LifecycleOwner ties the callback to this activity's
      // lifecycle, so the dispatcher drops it when the activity is destroyed.
      this.getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 1));

      // Restore launched from another app's backup selector: show only the restore alternatives
      if (this.getIntent().getCategories() != null && this.getIntent().getCategories().contains("RESTORE_FROM_ALT")) {
         // Reached only when getCategories is non-null, which is why the condition checks for null
         // before calling contains: an intent without categories returns null.
         this.restoreFromAlt = true;
         // Configure different restores
         this.configureRestoreAlternatives();
         // Setup layout
         this.findViewById(R.id.backup_export_root).setVisibility(View.GONE);
         this.altVersionImportView.setVisibility(View.VISIBLE);
         // Hide not allowed buttons
         this.findViewById(R.id.backup_data_locate_file).setVisibility(View.GONE);
         this.findViewById(R.id.backup_data_restore_alternative).setVisibility(View.GONE);
         // Overrides the mode 0 listener set a few lines earlier for the same cancel button.
         this.findViewById(R.id.cancel_restore_alt).setOnClickListener(new BackupActionListener(this, 5));
      }

      // Compared against the same action string that isBackupSelectorAvailable and
      // configureRestoreAlternatives query. True means another package started this activity
      // through that action to obtain a backup.
      boolean isExternalRequest = "br.com.telbetix.kuro_reader.BACKUP_SELECTOR".equals(this.getIntent().getAction());
      // From external request
      if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())
              || Intent.ACTION_SEND.equals(this.getIntent().getAction())) {
         // getData can be null, for example for a SEND intent that carries no data Uri, so the
         // null check below guards the import.
         Uri importUri = this.getIntent().getData();
         // Do not import default data
         if (importUri != null && !importUri.toString().equals("content://null.null/null.krbx")) {
            // onCreate already runs on the UI thread, so runOnUiThread executes this runnable at
            // once instead of queuing it. It therefore runs before the dialog below is shown.
            this.runOnUiThread(new TaskRunnable(this, 24, importUri));
            // Warn that the disclaimer has to be accepted
            MessageDialog.show(this, R.drawable.ic_error_outline, R.string.backup_data_restore_message_accept_error, 0);
            // Posting on the scroll view defers this runnable until after onCreate returns and the
            // view is attached, unlike the runnable started just above.
            this.backupRestoreDataView.post(new app.tasks.TaskRunnable(3, this));
         }
      }

      // In the external request branch below this button is hidden, so the listener only matters
      // for normal launches.
      this.findViewById(R.id.back_button).setOnClickListener(new BackupActionListener(this, 6));

      if (isExternalRequest) {
         // Hides duplicated layout
         this.findViewById(R.id.back_button).setVisibility(View.GONE);
         this.findViewById(R.id.screen_title).setVisibility(View.GONE);
         // Show export layout
         this.findViewById(R.id.backup_export_data_view).setVisibility(View.VISIBLE);
         // Hide import layout
         this.backupRestoreDataView.setVisibility(View.GONE);
         // Identify the requesting app
         ComponentName component = this.getCallingActivity();
         // getCallingActivity is null when the activity was not started for a result.
         // packageRequester then stays null and getAppLabel returns the unknown label.
         String packageRequester = null;
         if (component != null) {
            packageRequester = component.getPackageName();
         }
         // The message resource is formatted with the requester's label first and this app's name
         // second. setViewText also makes the view visible.
         this.setViewText(R.id.export_origin_message, String.format(this.getString(R.string.backup_data_export_request_message), this.getAppLabel(packageRequester), this.getString(R.string.app_name)));
         // Use the external export options instead
         this.exportSettingsBox = (CheckBox)this.findViewById(R.id.ext_export_settings);
         this.exportDatabaseBox = (CheckBox)this.findViewById(R.id.ext_export_database);
         this.exportHistoryBox = (CheckBox)this.findViewById(R.id.ext_export_history);
         this.exportFmAccountsBox = (CheckBox)this.findViewById(R.id.ext_export_fm_accounts);
         this.exportFmPasswordBox = (CheckBox)this.findViewById(R.id.ext_export_fm_password);
         // Clicks on export action
         this.findViewById(R.id.export_external_action).setOnClickListener(new BackupActionListener(this, 7));
         // Cancel
         this.findViewById(R.id.export_cancel).setOnClickListener(new BackupActionListener(this, 8));
      }

      // Listeners are attached only after any rebinding above, so in the external layout only the
      // ext_ checkboxes receive them.
      this.exportDatabaseBox.setOnCheckedChangeListener(new BackupCheckListener(this, 2));

      this.exportHistoryBox.setOnCheckedChangeListener(new BackupCheckListener(this, 3));

      // Initial sync: history is enabled and checked exactly when the database box is checked. For
      // example, a database box unchecked at inflation leaves history disabled and unchecked.
      this.exportHistoryBox.setEnabled(this.exportDatabaseBox.isChecked());
      this.exportHistoryBox.setChecked(this.exportDatabaseBox.isChecked());

      // exportFm follows exportHistory
      if (this.exportHistoryBox.isChecked()) {
         // When history is checked, the accounts box is forced on and locked. Its listener is
         // attached only after this setChecked, so the forced change does not reach that listener.
         this.exportFmAccountsBox.setEnabled(false);
         this.exportFmAccountsBox.setChecked(true);
      }
      this.exportFmAccountsBox.setOnCheckedChangeListener(new BackupCheckListener(this, 0));
      // The password option is usable only while accounts export is checked.
      this.exportFmPasswordBox.setEnabled(this.exportFmAccountsBox.isChecked());

      this.importDatabaseBox.setOnCheckedChangeListener(new BackupCheckListener(this, 1));

      this.findViewById(R.id.export_action).setOnClickListener(new BackupActionListener(this, 1));

      this.findViewById(R.id.backup_data_locate_file).setOnClickListener(new BackupActionListener(this, 2));

      // Hides the restore alternative button when no other installation answers the selector. The
      // click listener below is still attached to the hidden view.
      if (!BackupRestoreActivity.isBackupSelectorAvailable(this)) {
         this.findViewById(R.id.backup_data_restore_alternative).setVisibility(View.GONE);
      }
      this.findViewById(R.id.backup_data_restore_alternative).setOnClickListener(new BackupActionListener(this, 3));
      this.findViewById(R.id.backup_data_import).setOnClickListener(new BackupActionListener(this, 4));
   }

   /**
    * Must run right after the root startTag and before any child tag, because XmlSerializer only
    * accepts attributes directly after startTag. version is fixed at 1, date is the current epoch
    * milliseconds, and a NameNotFoundException propagates to exportToUri's handler.
    */
   public final void writeHeaderAttributes(XmlSerializer xmlBuilder) throws PackageManager.NameNotFoundException, IOException {
      PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
      xmlBuilder.attribute("", "version", "1");
      xmlBuilder.attribute("", "origin", this.getPackageName());
      xmlBuilder.attribute("", "appVersion", pInfo.versionName);
      xmlBuilder.attribute("", "appBuild", String.valueOf(pInfo.versionCode));
      xmlBuilder.attribute("", "date", String.valueOf(System.currentTimeMillis()));
   }

   /**
    * Writes the sections ComicData, AuthorData (authors then author links), SeriesData,
    * ExcludedComics, BookmarkData, Collections (collections then collection links) and, when
    * hasHistory is set, HistoryData, in that fixed order. For each raw query, the whole result is
    * loaded into a list and the cursor is closed before any XML for it is written.
    */
   public static void writeDatabase(XmlSerializer xmlBuilder, boolean hasHistory) throws IOException {
      xmlBuilder.startTag("", "Database");
      // Comic data
      xmlBuilder.startTag("", "ComicData");
      // Each comic serializes itself through its own writeXml, nested inside ComicData.
      ArrayList<ComicBookData> comics = KuroReaderApp.getInstance().database.getAllComics();
      for (ComicBookData comic : comics) {
         comic.writeXml(xmlBuilder);
      }
      xmlBuilder.endTag("", "ComicData");
      // Author data
      xmlBuilder.startTag("", "AuthorData");
      SQLiteDatabase db = (SQLiteDatabase) KuroReaderApp.getInstance().database.mainReadDb;
      // Authors are read in _id order. Chapter serves as the holder: number carries _id, title the
      // name, and subNumber the type.
      Cursor cursor = db.query("author", ComicColumns.AUTHOR_COLUMNS, null, null, null, null, "_id ASC");
      ArrayList<Chapter> authors = new ArrayList<>();
      // moveToFirst returns false on an empty table, so the do/while never runs and the list stays
      // empty.
      if (cursor.moveToFirst()) {
         int idCol = cursor.getColumnIndex("_id");
         int nameCol = cursor.getColumnIndex("name");
         int typeCol = cursor.getColumnIndex("type");
         int favCol = cursor.getColumnIndex("favorite");
         do {
            Chapter author = new Chapter();
            author.number = cursor.getInt(idCol);
            author.title = cursor.getString(nameCol);
            author.subNumber = cursor.getString(typeCol);
            author.downloaded = cursor.getInt(favCol) == 1;
            authors.add(author);
         } while (cursor.moveToNext());
      }
      cursor.close();
      // Write result
      for (Chapter author : authors) {
         // Only id, name and type are written for each author.
         xmlBuilder.startTag("", "Author");
         ReaderUtils.attributeInt(xmlBuilder, "id", author.number);
         ReaderUtils.attributeString(xmlBuilder, "name", author.title);
         ReaderUtils.attributeString(xmlBuilder, "type", author.subNumber);
         xmlBuilder.endTag("", "Author");
      }

      // Author links
      ArrayList<Chapter> links = KuroReaderApp.getInstance().database.getAuthorLinks(null);
      // For each link, number, title and subNumber hold the author's id, name and type, and volume
      // holds the linked comic id.
      for (Chapter link : links) {
         xmlBuilder.startTag("", "AuthorLink");
         ReaderUtils.attributeInt(xmlBuilder, "id", link.number);
         ReaderUtils.attributeString(xmlBuilder, "name", link.title);
         ReaderUtils.attributeString(xmlBuilder, "type", link.subNumber);
         ReaderUtils.attributeInt(xmlBuilder, "comicId", link.volume);
         xmlBuilder.endTag("", "AuthorLink");
      }
      xmlBuilder.endTag("", "AuthorData");

      // Serie data
      xmlBuilder.startTag("", "SeriesData");
      // Series are read in _id order from the same main read database as the authors.
      cursor = ((SQLiteDatabase) KuroReaderApp.getInstance().database.mainReadDb).query("serie", ComicColumns.SERIE_COLUMNS, null, null, null, null, "_id ASC");
      ArrayList<SerieData> series = new ArrayList<>();
      if (cursor.moveToFirst()) {
         int idCol = cursor.getColumnIndex("_id");
         int nameCol = cursor.getColumnIndex("name");
         int nameFixedCol = cursor.getColumnIndex("name_fixed");
         int coverCol = cursor.getColumnIndex("cover");
         int lastReadCol = cursor.getColumnIndex("last_read");
         int directionCol = cursor.getColumnIndex("readingDirection");
         do {
            SerieData serie = new SerieData();
            serie.id = cursor.getInt(idCol);
            serie.name = cursor.getString(nameCol);
            serie.nameFixed = cursor.getString(nameFixedCol);
            serie.cover = cursor.getString(coverCol);
            serie.lastRead = cursor.getLong(lastReadCol);
            // The favorite column index is looked up on every row here, while the other indexes
            // are looked up once before the loop.
            serie.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
            serie.readingDirection = cursor.getInt(directionCol);
            series.add(serie);
         } while (cursor.moveToNext());
      }
      cursor.close();
      // Write result
      for (SerieData serie : series) {
         // An exception while writing one serie is printed and the loop moves on to the next serie
         // instead of aborting the export.
         try {
            xmlBuilder.startTag("", "SerieData");
            ReaderUtils.attributeInt(xmlBuilder, "id", serie.id);
            ReaderUtils.attributeString(xmlBuilder, "name", serie.name);
            ReaderUtils.attributeString(xmlBuilder, "nameFixed", serie.nameFixed);
            ReaderUtils.attributeString(xmlBuilder, "cover", serie.cover);
            ReaderUtils.attributeLong(xmlBuilder, "lastRead", serie.lastRead);
            ReaderUtils.attributeBoolean(xmlBuilder, "favorite", serie.favorite);
            ReaderUtils.attributeInt(xmlBuilder, "readingDirection", serie.readingDirection);
            xmlBuilder.endTag("", "SerieData");
         } catch (Exception e) {
            // Error writing serie data
            e.printStackTrace();
         }
      }
      xmlBuilder.endTag("", "SeriesData");

      // Excluded files
      xmlBuilder.startTag("", "ExcludedComics");
      ArrayList<String> excluded = KuroReaderApp.getInstance().database.getExcludedComics();
      // Each excluded path becomes its own empty ExcludedPath element with a path attribute.
      for (String path : excluded) {
         xmlBuilder.startTag("", "ExcludedPath");
         ReaderUtils.attributeString(xmlBuilder, "path", path);
         xmlBuilder.endTag("", "ExcludedPath");
      }
      xmlBuilder.endTag("", "ExcludedComics");

      // Bookmarks
      xmlBuilder.startTag("", "BookmarkData");
      ArrayList<ReadingProgress> bookmarks = KuroReaderApp.getInstance().database.getBookmarks(-1);
      // The -1 argument is passed as is to getBookmarks. Attributes map chapterNumber to id,
      // pageNumber to comicId, updatedAt to date, totalPages to pageNumber and sourceUrl to notes.
      for (ReadingProgress bookmark : bookmarks) {
         xmlBuilder.startTag("", "Bookmark");
         ReaderUtils.attributeInt(xmlBuilder, "id", bookmark.chapterNumber);
         ReaderUtils.attributeInt(xmlBuilder, "comicId", bookmark.pageNumber);
         ReaderUtils.attributeLong(xmlBuilder, "date", bookmark.updatedAt);
         ReaderUtils.attributeInt(xmlBuilder, "pageNumber", bookmark.totalPages);
         ReaderUtils.attributeString(xmlBuilder, "notes", bookmark.sourceUrl);
         xmlBuilder.endTag("", "Bookmark");
      }
      xmlBuilder.endTag("", "BookmarkData");

      // Collections
      xmlBuilder.startTag("", "Collections");
      ArrayList<Collection2> collections = KuroReaderApp.getInstance().database.getCollections();
      // Collection and CollectionLink elements share the one Collections parent: every collection
      // is written first, then every link.
      for (Collection2 collection : collections) {
         xmlBuilder.startTag("", "Collection");
         ReaderUtils.attributeInt(xmlBuilder, "id", collection.id);
         ReaderUtils.attributeString(xmlBuilder, "name", collection.name);
         ReaderUtils.attributeString(xmlBuilder, "description", collection.description);
         ReaderUtils.attributeString(xmlBuilder, "tagFilter", collection.tagFilter);
         xmlBuilder.endTag("", "Collection");
      }
      // Collection links
      cursor = ((SQLiteDatabase) KuroReaderApp.getInstance().database.mainReadDb).query("collection_books", ComicColumns.COLLECTION_BOOK_COLUMNS, null, null, null, null, "collection_id ASC");
      // Get links
      ArrayList<int[]> collectionLinks = new ArrayList<>();
      if (cursor.moveToFirst()) {
         int idCol = cursor.getColumnIndex("collection_id");
         int comicIdCol = cursor.getColumnIndex("comic_id");
         do {
            // Each link row is kept as a two-element array, collection id at index 0 and comic id
            // at index 1. Rows are ordered by collection_id.
            collectionLinks.add(new int[]{cursor.getInt(idCol), cursor.getInt(comicIdCol)});
         } while (cursor.moveToNext());
      }
      cursor.close();
      // Write links
      for (int[] cLink : collectionLinks) {
         xmlBuilder.startTag("", "CollectionLink");
         ReaderUtils.attributeInt(xmlBuilder, "collectionId", cLink[0]);
         ReaderUtils.attributeInt(xmlBuilder, "comicId", cLink[1]);
         xmlBuilder.endTag("", "CollectionLink");
      }
      xmlBuilder.endTag("", "Collections");

      // History data
      if (hasHistory) {
         // History comes from the separate recents database, newest first because of the last_read
         // DESC ordering.
         xmlBuilder.startTag("", "HistoryData");
         SQLiteDatabase rDb = (SQLiteDatabase) KuroReaderApp.getInstance().database.recentsReadDb;
         cursor = rDb.query("recents", ComicColumns.RECENTS_COLUMNS, null, null, null, null, "last_read DESC");
         ArrayList<ComicBookData> history = new ArrayList<>();
         if (cursor.moveToFirst()) {
            int libIdCol = cursor.getColumnIndex("lib_id");
            int idCol = cursor.getColumnIndex("_id");
            int nameCol = cursor.getColumnIndex("name");
            int coverCol = cursor.getColumnIndex("cover");
            int pathCol = cursor.getColumnIndex("path");
            int filenameCol = cursor.getColumnIndex("filename");
            int numPagesCol = cursor.getColumnIndex("num_pages");
            int savedPageCol = cursor.getColumnIndex("saved_page");
            int typeCol = cursor.getColumnIndex("type");
            int lastReadCol = cursor.getColumnIndex("last_read");
            int filesizeCol = cursor.getColumnIndex("filesize");
            int yearCol = cursor.getColumnIndex("year");
            int chapterCol = cursor.getColumnIndex("chapter");
            int volumeCol = cursor.getColumnIndex("volume");
            int comicInfoCol = cursor.getColumnIndex("comic_info");
            do {
               ComicBookData cbd = new ComicBookData();
               // A lib_id of 0 marks an entry outside the library, so the whole record is copied
               // with serieId 0 and favorite false. Otherwise only id, library id, path and
               // last_read are kept.
               if (cursor.getInt(libIdCol) == 0) {
                  cbd.id = cursor.getInt(idCol);
                  cbd.COMPILED_NAME = cursor.getString(nameCol);
                  cbd.cover = cursor.getString(coverCol);
                  cbd.filepath = cursor.getString(pathCol);
                  cbd.FILENAME = cursor.getString(filenameCol);
                  cbd.numPages = cursor.getInt(numPagesCol);
                  cbd.savedPage = cursor.getInt(savedPageCol);
                  cbd.serieId = 0;
                  cbd.type = cursor.getString(typeCol);
                  cbd.lastRead = cursor.getLong(lastReadCol);
                  cbd.fileSize = cursor.getLong(filesizeCol);
                  cbd.year = cursor.getInt(yearCol);
                  cbd.CHAPTER = cursor.getString(chapterCol);
                  cbd.VOLUME = cursor.getString(volumeCol);
                  cbd.favorite = false;
                  cbd.xml = cursor.getString(comicInfoCol);
               } else {
                  // Entry linked to a library comic
                  cbd.id = cursor.getInt(idCol);
                  // secondaryId carries the library comic id from lib_id. The other fields keep
                  // their defaults, so writeXml sees only id, secondaryId, path and lastRead for
                  // these entries.
                  cbd.secondaryId = cursor.getInt(libIdCol);
                  cbd.filepath = cursor.getString(pathCol);
                  cbd.lastRead = cursor.getLong(lastReadCol);
               }
               history.add(cbd);
            } while (cursor.moveToNext());
         }
         cursor.close();

         for (ComicBookData cbd : history) {
            // History entries use the same writeXml as library comics, just inside HistoryData.
            cbd.writeXml(xmlBuilder);
         }

         xmlBuilder.endTag("", "HistoryData");
      }
      xmlBuilder.endTag("", "Database");
   }

   /**
    * Writes FileManagerAccount elements for the stored connections, ordered by name, followed by
    * FastAccessItem elements. For each account, requirePassword is true only for a non-anonymous
    * connection with a non-empty password. The password itself is written only when exportPassowrd
    * is also true.
    */
   public static void writeFileManagerData(XmlSerializer xmlBuilder, boolean exportPassowrd) throws IOException {
      xmlBuilder.startTag("", "FileManagerData");

      // Server connections
      LibraryDatabase db = KuroReaderApp.getInstance().database;
      ArrayList<ServerLogin> connections = new ArrayList<>();
      Cursor cursor = ((SQLiteDatabase) db.connectionsDb).query("connections", ComicColumns.CONNECTION_COLUMNS, null, null, null, null, "name ASC");
      if (cursor.moveToFirst()) {
         int idCol = cursor.getColumnIndex("_id");
         int typeCol = cursor.getColumnIndex("type");
         int nameCol = cursor.getColumnIndex("name");
         int hostCol = cursor.getColumnIndex("host");
         int hostIpCol = cursor.getColumnIndex("host_ip");
         int portCol = cursor.getColumnIndex("port");
         int startPathCol = cursor.getColumnIndex("start_path");
         int anonymousCol = cursor.getColumnIndex("anonymous");
         int usernameCol = cursor.getColumnIndex("username");
         int passwordCol = cursor.getColumnIndex("password");
         int extraCol = cursor.getColumnIndex("extra");
         do {
            ServerLogin connection = new ServerLogin();
            // providerType is filled from _id and id from the parsed type. The write loop below
            // reverses this, so the id attribute holds _id and the type attribute holds toValue of
            // the parsed type.
            connection.providerType = cursor.getInt(idCol);
            connection.id = ConnectionType.parse(cursor.getInt(typeCol));
            connection.name = cursor.getString(nameCol);
            connection.host = cursor.getString(hostCol);
            connection.share = cursor.getString(hostIpCol);
            connection.port = cursor.getInt(portCol);
            connection.basePath = cursor.getString(startPathCol);
            connection.guest = cursor.getInt(anonymousCol) == 1;
            connection.user = cursor.getString(usernameCol);
            // Anonymous connections have no password
            if (!connection.guest) {
               // For an anonymous connection the password column is never read, so password keeps
               // its default and the account is written with requirePassword false even if a
               // password is stored.
               connection.password = cursor.getString(passwordCol);
            }
            connection.token = cursor.getString(extraCol);
            connections.add(connection);
         } while (cursor.moveToNext());
      }
      cursor.close();
      for (ServerLogin connection : connections) {
         xmlBuilder.startTag("", "FileManagerAccount");

         ReaderUtils.attributeInt(xmlBuilder, "id", connection.providerType);
         ReaderUtils.attributeInt(xmlBuilder, "type", ConnectionType.toValue(connection.id));
         ReaderUtils.attributeString(xmlBuilder, "name", connection.name);
         ReaderUtils.attributeString(xmlBuilder, "host", connection.host);
         ReaderUtils.attributeString(xmlBuilder, "hostIp", connection.share);
         ReaderUtils.attributeInt(xmlBuilder, "port", connection.port);
         ReaderUtils.attributeString(xmlBuilder, "startPath", connection.basePath);
         ReaderUtils.attributeBoolean(xmlBuilder, "anonymous", connection.guest);

         ReaderUtils.attributeString(xmlBuilder, "username", connection.user);
         // Example: a non-anonymous account with password "x" and exportPassowrd false gets
         // requirePassword true and no password attribute.
         if (!connection.guest && connection.password != null && !connection.password.isEmpty()) {
            xmlBuilder.attribute("", "requirePassword", "true");
            if (exportPassowrd) {
               ReaderUtils.attributeString(xmlBuilder, "password", connection.password);
            }
         } else {
            xmlBuilder.attribute("", "requirePassword", "false");
         }

         ReaderUtils.attributeString(xmlBuilder, "extra", connection.token);
         xmlBuilder.endTag("", "FileManagerAccount");
      }

      // Fast access items
      ArrayList<StorageRecord> storageRecords = KuroReaderApp.getInstance().database.getFastAccess(0);
      // The 0 argument is passed as is to getFastAccess. For each item, count is written as id,
      // index as type, title as name, subtitle as path, url as uri, flags as connection and label
      // as extra.
      for (StorageRecord fa : storageRecords) {
         xmlBuilder.startTag("", "FastAccessItem");
         ReaderUtils.attributeInt(xmlBuilder, "id", fa.count);
         ReaderUtils.attributeInt(xmlBuilder, "type", ConnectionType.toValue(fa.index));
         ReaderUtils.attributeString(xmlBuilder, "name", fa.title);
         ReaderUtils.attributeString(xmlBuilder, "path", fa.subtitle);
         ReaderUtils.attributeString(xmlBuilder, "uri", fa.url);
         ReaderUtils.attributeInt(xmlBuilder, "connection", fa.flags);
         ReaderUtils.attributeString(xmlBuilder, "extra", fa.label);
         xmlBuilder.endTag("", "FastAccessItem");
      }

      xmlBuilder.endTag("", "FileManagerData");
   }

   /**
    * Writes every default shared preference except device_id and granted_uri, then the folder
    * manager list. Only Boolean, String and Integer values get type and value attributes. A Long,
    * Float or string-set value produces a Preference element holding just its name.
    */
   public final void writePreferences(XmlSerializer xmlBuilder) throws IOException {
      xmlBuilder.startTag("", "PreferenceData");

      // Defaults
      xmlBuilder.startTag("", "MainPreferences");
      // Keys in this list are matched by exact string equality against each preference key.
      String[] ignorePrefences = new String[]{"device_id", "granted_uri"};
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      Map<String, ?> preferences = sharedPref.getAll();
      // Iteration order comes from the Map returned by getAll, so the order of Preference elements
      // is not fixed.
      for(Map.Entry<String, ?> preference : preferences.entrySet()) {
         boolean ignored = false;
         for (String s : ignorePrefences) {
            // Do not save from preferences: these are instance related
            if (s.equals(preference.getKey())) {
               ignored = true;
               break;
            }
         }
         if (ignored) {
            continue;
         }
         xmlBuilder.startTag("","Preference");
         ReaderUtils.attributeString(xmlBuilder, "name", preference.getKey());
         if (preference.getValue() instanceof Boolean) {
            xmlBuilder.attribute("", "type", "boolean");
            xmlBuilder.attribute("", "value", ((boolean)preference.getValue()) ? "true" : "false");
         } else if (preference.getValue() instanceof String) {
            xmlBuilder.attribute("", "type", "string");
            ReaderUtils.attributeString(xmlBuilder, "value", (String)preference.getValue());
         } else if (preference.getValue() instanceof Integer) {
            xmlBuilder.attribute("", "type", "int");
            ReaderUtils.attributeString(xmlBuilder, "value", String.valueOf((int)preference.getValue()));
         }
         xmlBuilder.endTag("","Preference");
      }
      xmlBuilder.endTag("", "MainPreferences");

      // Folder preferences
      xmlBuilder.startTag("", "FolderPreferences");

      // The folder list comes from a separate private preference file and is read as a single
      // string. An absent key is written with an empty value.
      sharedPref = this.getSharedPreferences("folder_manager", Context.MODE_PRIVATE);
      String uiEntry = sharedPref.getString("folder_manager_list", "");
      // Written as stored
      xmlBuilder.startTag("","Preference");
      xmlBuilder.attribute("", "name", "folder_manager_list");
      xmlBuilder.attribute("", "type", "string");
      ReaderUtils.attributeString(xmlBuilder, "value", uiEntry);
      xmlBuilder.endTag("","Preference");

      xmlBuilder.endTag("", "FolderPreferences");

      xmlBuilder.endTag("", "PreferenceData");
   }

   /**
    * Returns true when any package other than this one, among the four listed names, resolves the
    * selector action. Otherwise it returns true if either legacy package is installed, checked
    * with getPackageInfo since those are not matched against the action.
    */
   public static boolean isBackupSelectorAvailable(BaseActivity ba) {
      Intent intent = new Intent("br.com.telbetix.kuro_reader.BACKUP_SELECTOR");
      PackageManager manager = ba.getPackageManager();
      List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      String activityFilter = "br.com.telbetix.kuro_reader";
      String myPackage = ba.getPackageName();
      String activityFilterPro = "br.com.telbetix.kuro_reader_pro";
      String activityFilterOpen = "br.com.telbetix.kuro_reader.open";
      String activityFilterOpenPro = "br.com.telbetix.kuro_reader_pro.open";
      for (ResolveInfo resolveInfo : infos) {
         String p = resolveInfo.activityInfo.packageName;
         // Skipping our own package keeps this activity, which answers the same action, from
         // counting as an alternative.
         if (p.equals(myPackage)) {
            continue;
         }
         if (p.equals(activityFilter) || p.equals(activityFilterOpen)
                 || p.equals(activityFilterPro) || p.equals(activityFilterOpenPro)) {
            return true;
         }
      }

      // Manual detection of legacy versions
      try {
         // The nested try checks the free legacy package first, then the pro one. false is
         // returned only when both lookups throw NameNotFoundException.
         manager.getPackageInfo("br.com.telbetix.leitor_manga", 0);
         return true;
      } catch (PackageManager.NameNotFoundException ex) {
         try {
            manager.getPackageInfo("br.com.telbetix.leitor_manga_pro", 0);
         } catch (PackageManager.NameNotFoundException ex1) {
            return false;
         }
         return true;
      }
   }

   /**
    * Writes the backup to the Uri chosen by the user. The order of sections follows the
    * checkboxes: preferences, then database, then file manager data. Success is reported only
    * after the stream is closed. A null stream shows the invalid-file dialog. Failures are
    * reported by kind: header package lookup, file not found when opening, or any other exception
    * with its message.
    */
   public final void exportToUri(Uri restoreFile) {
      try {
         XmlSerializer xmlBuilder = Xml.newSerializer();

         OutputStream outputStream = this.getContentResolver().openOutputStream(restoreFile);
         if (outputStream != null) {
            try {
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            xmlBuilder.setOutput(writer);
            xmlBuilder.startDocument("UTF-8", true);
            // The indent feature is enabled before the first tag, so the whole document body is
            // written indented.
            xmlBuilder.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            xmlBuilder.startTag("", "KuroBackupData");
            // Header
            this.writeHeaderAttributes(xmlBuilder);
            // Create preference data
            if (this.exportSettingsBox.isChecked()) {
               this.writePreferences(xmlBuilder);
            }
            // Create database data
            if (this.exportDatabaseBox.isChecked()) {
               BackupRestoreActivity.writeDatabase(xmlBuilder, this.exportHistoryBox.isChecked());
            }
            // Create file manager accounts
            if (this.exportDatabaseBox.isChecked() || this.exportFmAccountsBox.isChecked()) {
               BackupRestoreActivity.writeFileManagerData(xmlBuilder, this.exportFmPasswordBox.isChecked());
            }
            xmlBuilder.endTag("", "KuroBackupData");
            xmlBuilder.endDocument();
            // The writer is flushed and closed so characters buffered by OutputStreamWriter reach
            // the stream. The finally block still closes the underlying stream if serialization
            // throws.
            writer.flush();
            writer.close();
            outputStream.flush();
            } finally {
               outputStream.close();
            }

            MessageDialog.show(this, R.drawable.ic_done, this.getString(R.string.backup_data_done), null);
         } else {
            MessageDialog.show(this, R.drawable.ic_error_outline, this.getString(R.string.backup_data_error_invalid), null);
         }
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         MessageDialog.show(this, R.drawable.ic_error_outline, this.getString(R.string.backup_data_error_backup), nameNotFoundException.getMessage());
         nameNotFoundException.printStackTrace();
      } catch (FileNotFoundException exception) {
         MessageDialog.show(this, R.drawable.ic_error_outline, this.getString(R.string.backup_data_error_backup), this.getString(R.string.error_file_not_found));
         exception.printStackTrace();
      } catch (Exception exception) {
         MessageDialog.show(this, R.drawable.ic_error_outline, this.getString(R.string.backup_data_error_backup), exception.getMessage());
         exception.printStackTrace();
      }
   }

   /**
    * A null package returns the unknown label. A package with no match returns that label followed
    * by the package in parentheses; for example "com.example.x" yields the unknown label plus "
    * (com.example.x)".
    */
   public final String getAppLabel(String packagename) {
      if (packagename == null) {
         return this.getString(R.string.unknown_category);
      }
      return switch (packagename) {
         case "br.com.telbetix.kuro_reader" -> "Kuro Reader+";
         case "br.com.telbetix.kuro_reader.open" -> "Kuro Reader+ (GitHub)";
         case "br.com.telbetix.kuro_reader_pro" -> "Kuro Reader+ PRO";
         case "br.com.telbetix.kuro_reader_pro.open" -> "Kuro Reader+ PRO (GitHub)";
         case "br.com.telbetix.leitor_manga" -> "Kuro Reader";
         case "br.com.telbetix.leitor_manga_pro" -> "Kuro Reader Pro";
         case "br.com.telbetix.kuro_reader_beta" -> "Kuro Reader+ Beta";
         default -> this.getString(R.string.unknown_category).concat(" (".concat(packagename).concat(")"));
      };
   }

   /**
    * Any exception, such as a missing view or a view that is not a TextView, is swallowed, so the
    * call has no effect rather than failing.
    */
   public final void setViewText(int id, String text) {
      try {
         this.findViewById(id).setVisibility(View.VISIBLE);
         ((TextView)this.findViewById(id)).setText(text);
      } catch (Exception ignored) {
         // Ignore
      }
   }

   /**
    * Queries the selector action, fades in the alternatives view, and hides all six option views.
    * It then re-shows the options for installed packages, checking own-action matches first and
    * legacy packages after. Each shown option gets a click listener built with the shared intent
    * and dispatcher.
    */
   public final void configureRestoreAlternatives() {
      Intent intent = new Intent("br.com.telbetix.kuro_reader.BACKUP_SELECTOR");
      PackageManager manager = this.getPackageManager();
      List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      // Fade in altVersionImportView
      ReaderUtils.fadeIn(this.altVersionImportView, 1f);
      // Hide all
      this.findViewById(R.id.restore_alt_free_classic).setVisibility(View.GONE);
      this.findViewById(R.id.restore_alt_pro_classic).setVisibility(View.GONE);
      this.findViewById(R.id.restore_alt_free_play_store).setVisibility(View.GONE);
      this.findViewById(R.id.restore_alt_free_github).setVisibility(View.GONE);
      this.findViewById(R.id.restore_alt_pro_play_store).setVisibility(View.GONE);
      this.findViewById(R.id.restore_alt_pro_github).setVisibility(View.GONE);

      // One dispatcher instance is shared by every option listener created below.
      TaggedDispatcher dispatcher = new TaggedDispatcher(27, this);

      String activityFilter = "br.com.telbetix.kuro_reader";
      String myPackage = this.getPackageName();
      String activityFilterPro = "br.com.telbetix.kuro_reader_pro";
      String activityFilterOpen = "br.com.telbetix.kuro_reader.open";
      String activityFilterOpenPro = "br.com.telbetix.kuro_reader_pro.open";

      // Allow restore from selector (no legacy versions here)
      // Displays all the ways that allows us to use this service
      for (ResolveInfo resolveInfo : infos) {
         String p = resolveInfo.activityInfo.packageName;
         if (p.equals(myPackage)) {
            continue;
         }
         // A package matching none of the four names leaves view null, so no option is shown for
         // it.
         View view = null;
         if (p.equals(activityFilter)) {
            view = this.findViewById(R.id.restore_alt_free_play_store);
         } else if (p.equals(activityFilterOpen)) {
            view = this.findViewById(R.id.restore_alt_free_github);
         } else if (p.equals(activityFilterPro)) {
            view = this.findViewById(R.id.restore_alt_pro_play_store);
         } else if (p.equals(activityFilterOpenPro)) {
            view = this.findViewById(R.id.restore_alt_pro_github);
         }

         if (view != null) {
            // Update layout
            view.setVisibility(View.VISIBLE);

            // Add listener
            ViewClickHandler listener = new ViewClickHandler(this, intent, p, resolveInfo, dispatcher, 0);
            view.setOnClickListener(listener);
         }
      }

      // Legacy versions
      PackageManager pm = this.getPackageManager();
      // Each legacy package is probed with getPackageInfo. A NameNotFoundException simply leaves
      // its option hidden.
      if (pm != null) {
         try {
            pm.getPackageInfo("br.com.telbetix.leitor_manga", 0);
            View view = this.findViewById(R.id.restore_alt_free_classic);
            // Update layout
            view.setVisibility(View.VISIBLE);
            // Add listener
            BackupLaunchClickListener listener = new BackupLaunchClickListener(this, intent, dispatcher, 0);
            view.setOnClickListener(listener);
         } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed
         }
      }

      pm = this.getPackageManager();
      if (pm != null) {
         try {
            pm.getPackageInfo("br.com.telbetix.leitor_manga_pro", 0);
            View view = this.findViewById(R.id.restore_alt_pro_classic);
            // Update layout
            view.setVisibility(View.VISIBLE);
            // Add listener
            BackupLaunchClickListener listener = new BackupLaunchClickListener(this, intent, dispatcher, 1);
            view.setOnClickListener(listener);
         } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed
         }
      }
   }
}
