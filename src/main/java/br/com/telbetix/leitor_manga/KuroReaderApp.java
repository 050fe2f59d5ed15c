/*
 * Holds the app-wide state: settings, the library database, the loaded comic and recent lists,
 * cached theme and language values, and the registry of reader toolbar entries. getInstance
 * returns the shared object and runs initialize once. initialize builds prefs before anything
 * reads it, caches theme values, registers section types and the log receiver, and loads any
 * stored license. The comic and recent lists are filled lazily by ensureLoaded on first use, and
 * the lookups, getComicBooks and the update methods all work on those shared lists.
 * updateThemeState compares the cached theme values with current preferences so callers can tell
 * when to recreate screens.
 */
package br.com.telbetix.leitor_manga;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import app.broadcast.LocalBroadcaster;
import app.database.LibraryDatabase;
import app.folder.FileHeader;
import app.imagesave.SaveImagePlugin;
import app.library.AppStateHolder;
import app.prefs.AppSettings;
import app.reader.ActivityResults;
import app.reader.DispatchReceiver;
import app.reader.NaturalOrderComparator;
import app.reader.ReaderSettings;
import app.reader.ReaderUtils;
import app.reader.toolbar.AutoCropMenuItem;
import app.reader.toolbar.BookmarkMenuItem;
import app.reader.toolbar.CollectionMenuItem;
import app.reader.toolbar.ComicEditAction;
import app.reader.toolbar.CoverMenuItem;
import app.reader.toolbar.DeleteMenuItem;
import app.reader.toolbar.FavoriteAction;
import app.reader.toolbar.InfoMenuItem;
import app.reader.toolbar.PageFitAction;
import app.reader.toolbar.PageModeAction;
import app.reader.toolbar.QuickSettingsAction;
import app.reader.toolbar.ReadDirectionAction;
import app.reader.toolbar.ShareAction;
import app.reader.toolbar.TocAction;
import app.sections.SectionRegistry;

import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class KuroReaderApp extends Application {
    /**
     * Set by onCreate the first time the platform creates the application; getInstance reads it.
     */
    public static KuroReaderApp instance;
    public AppSettings prefs;
    public LibraryDatabase database;
    public ArrayList<ComicBookData> comicBooks;
    public ArrayList<ComicBookData> recentBooks;
    public ArrayList<FileHeader> scannedFiles;
    public int bookIndex = -1;
    public int chapterIndex = -1;
    public ArrayList<FileHeader> pendingItems;
    public ReaderSettings thumbnailCache;
    public SectionRegistry sectionRegistry;
    
    /**
     * Cached copies that updateThemeState compares with current preferences to detect a change.
     */
    public int themeMode;
    public String themeColor;
    public String language;
    public boolean amoledDark;
    public boolean systemDarkMode;
    
    /**
     * Guards initialize so its steps run once; both getInstance and initialize check it.
     */
    public boolean initialized = false;
    
    public ArrayList<ComicBookData> filteredList;
    /**
     * setFilteredList resets this to -1 each time the list is replaced.
     */
    public int selectedIndex = -1;
    public boolean busy = false;

    public KuroReaderApp() {
        // results are discarded
        new ArrayList<>();
        new HashMap<>();
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        // Only the first Application object becomes the shared instance and registers the
        // lifecycle callbacks, so the callbacks are not registered twice.
        if (instance == null) {
            instance = this;
            registerActivityLifecycleCallbacks(ActivityResults.getInstance());
        }
        
    }

    public static KuroReaderApp getInstance() {
        if (instance == null) {
            synchronized (KuroReaderApp.class) {
                instance = new KuroReaderApp();
            }
        }
        // getInstance finishes setup if it has not run yet, so callers do not call initialize
        // themselves.
        if(!instance.initialized) instance.initialize();
        return instance;
    }

    /**
     * prefs must be created first because every later step reads prefs.preferences. The flag is set
     * before the remaining steps, so a getInstance() call made during them does not start
     * initialize again.
     */
    public final synchronized void initialize() {
        if (initialized) return;
        prefs = new AppSettings(getApplicationContext());
        initialized = true;
        database = LibraryDatabase.getInstance(getApplicationContext());
        scannedFiles = AppStateHolder.createFolderList();
        thumbnailCache = new ReaderSettings(getApplicationContext());
        
        
        // These defaults (theme mode 1, color "default", language "system") match the ones in
        // updateThemeState; if they differed, the first comparison would report a change that
        // never happened.
        themeMode = ((SharedPreferences) prefs.preferences).getInt("theme_mode", 1);
        themeColor = ((SharedPreferences) prefs.preferences).getString("interface_theme_color", "default");
        systemDarkMode = AppSettings.isDarkThemeActive(getApplicationContext());
        amoledDark = prefs.getBooleanPreference("theme_amoled_dark", false);
        
        
        language = ((SharedPreferences) prefs.preferences).getString("language", "system");
        
        prefs.getBooleanPreference("minimal_mode", false);
        
        registerSectionTypes();
        setupLogReceiver();
        
        
        // A device identifier is stored only when none is saved yet, so the value stays the same
        // across launches.
        if(((SharedPreferences) prefs.preferences).getString(new String(new byte[]{100, 101, 118, 105, 99, 101, 95, 105, 100}), null) == null) {
            prefs.saveString(new String(new byte[]{100, 101, 118, 105, 99, 101, 95, 105, 100}), ReaderUtils.getDeviceId(getApplicationContext()));
        }
        loadLicense();
    }
    
    /**
     * The stored key is Base64 text that decodes to fields separated by '|'. Only exactly three
     * fields are used, and the third is Base64-decoded again before validation. Any other count is
     * ignored, and decode errors are caught and printed, so a bad key does not stop initialize.
     */
    public final void loadLicense() {
        SharedPreferences p = getApplicationContext().getSharedPreferences("license_manager", Context.MODE_PRIVATE);
        String licenseKey = p.getString("license_key", null);
        if(licenseKey != null && !licenseKey.isEmpty()) {
        	try {
	            byte[] decodedBytes = Base64.decode(licenseKey, Base64.NO_WRAP);
	            String fullLicense = new String(decodedBytes);
	            ArrayList<String> parts = Utils.splitToList(fullLicense, '|');
	            if(parts.size() == 3) LicensingSystem.validateLicense(parts.get(0), parts.get(1), Base64.decode(parts.get(2), Base64.NO_WRAP));
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
     

    public final void setupLogReceiver() {
        try {
            // broadcastLog sends with the same action string this filter listens for, so the two
            // strings must change together; the receiver gets this app-private file path as its
            // target.
            String logPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/kts_log.txt";
            DispatchReceiver receiver = new DispatchReceiver();
            receiver.target = logPath;
            IntentFilter filter = new IntentFilter("br.com.example.leitor_manga.LOG_SERVICE");
            LocalBroadcaster.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
 

    public final void registerSectionTypes() {
        // Entries are grouped by the first argument of register: 2 for info and bookmark, 3 for
        // page fit, page mode, direction, contents, quick settings and image save, and 1 for
        // favorite, cover, edit, share, delete, collection and auto crop.
        sectionRegistry = new SectionRegistry(2);

        sectionRegistry.register(2, InfoMenuItem.class);
        sectionRegistry.register(2, BookmarkMenuItem.class);
        sectionRegistry.register(3, PageFitAction.class);
        sectionRegistry.register(3, PageModeAction.class);
        sectionRegistry.register(3, ReadDirectionAction.class);
        sectionRegistry.register(3, TocAction.class);
        sectionRegistry.register(3, QuickSettingsAction.class);
        sectionRegistry.register(3, SaveImagePlugin.class);
        sectionRegistry.register(1, FavoriteAction.class);
        sectionRegistry.register(1, CoverMenuItem.class);
        sectionRegistry.register(1, ComicEditAction.class);
        sectionRegistry.register(1, ShareAction.class);
        sectionRegistry.register(1, DeleteMenuItem.class);
        sectionRegistry.register(1, CollectionMenuItem.class);
        sectionRegistry.register(1, AutoCropMenuItem.class);
    }
 
    public static boolean isMinimalMode() {
        // Minimal mode applies only on Android 11 (API 30) and later; on older versions this
        // returns false whatever the preference says.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getInstance().prefs.getBooleanPreference("minimal_mode", false);
    }
    
    
    
    
    /**
     * Matches on filename first, then compares the directory part of the file's path with the
     * book's filepath. For example, the path /sdcard/Manga/a.cbz gives /sdcard/Manga, and a path
     * with no '/' is compared whole.
     */
    public static ComicBookData findComicByFile(FileHeader file) {
        if(file == null) return null;
        KuroReaderApp app = getInstance();
        app.ensureLoaded();
        
        for(ComicBookData book : app.comicBooks) {
            if(book.FILENAME.equals(file.filename)) {
                String dir = file.path;
                int idx = dir.lastIndexOf('/');
                if(idx != -1) dir = dir.substring(0, idx);
                if(dir.equals(book.filepath)) return book;
            }
        }
        return null;
    }
    
    /**
     * Searches only the recent list and compares each book's filepath with the file's locator
     * string; returns null when nothing matches.
     */
    public static ComicBookData findComicByPath(FileHeader file) {
        if(file == null) return null;
        KuroReaderApp app = getInstance();
        app.ensureLoaded();
        
        for(ComicBookData book : app.recentBooks) {
            if(book.filepath.equals(file.toLocator())) return book;
        }
        return null;
    }
    
    /**
     * Each list loads only while it is null, so a loaded list stays until something sets it back
     * to null. Being synchronized, concurrent first callers trigger a single load.
     */
    public final synchronized void ensureLoaded() {
        if(comicBooks == null) loadComicBooks();
        if(recentBooks == null) loadRecentBooks();
    }
    
    public final synchronized void loadComicBooks() {
        boolean scanSub = prefs.getBooleanPreference("scan_subfolders", true);
        boolean showArchive = ((SharedPreferences) prefs.preferences).getBoolean("show_pdf", false);
        ArrayList<FileHeader> folders = AppStateHolder.createFolderList();
        // sorting_order is stored as a string, so it is parsed here; text that is not a number
        // makes parseInt throw.
        int sortOrder = Integer.parseInt(((SharedPreferences) prefs.preferences).getString("sorting_order", "0"));
        comicBooks = database.getComics(scanSub, showArchive, folders, sortOrder);
        
        // For order 0 the database result is sorted in natural order on a copy. If the sort
        // throws, the unsorted list is kept.
        if(sortOrder == 0) {
            try {
                ArrayList<ComicBookData> sorted = new ArrayList<>(comicBooks);
                Collections.sort(sorted, new NaturalOrderComparator(1));
                comicBooks = sorted;
            }catch(Exception e) {}
        }
        // The folder list used for this scan replaces scannedFiles, so it matches what comicBooks
        // was built from.
        scannedFiles = folders;
    }
    
    public final synchronized void loadRecentBooks() {
        recentBooks = database.getRecents();
    }
    
    public final ArrayList<ComicBookData> getComicBooks() {
        ensureLoaded();
        // Returns a shallow copy, so callers can reorder or filter it without touching the shared
        // list; the book objects themselves are shared.
        return (ArrayList<ComicBookData>) comicBooks.clone();
    }
    
    /*
     * The same members under the other names their callers use (reader, library and task code).
     */

    public final void ensureLibraryLoaded() {
        ensureLoaded();
    }

    public final ArrayList<ComicBookData> getLibrary() {
        return getComicBooks();
    }

    public final ArrayList<ComicBookData> getComics() {
        return getComicBooks();
    }

    public final boolean needsRecreate() {
        return updateThemeState();
    }

    public final void updateComic(ComicBookData book) {
        updateComicBook(book);
    }

    public final void log(String log) {
        broadcastLog(log);
    }

    public final void broadcastError(String log) {
        broadcastLog(log);
    }

    /**
     * Each cached value is refreshed when it differs from current settings. Because the language
     * check comes last, the other values are already refreshed when a language change returns true
     * early.
     */
    public final boolean updateThemeState() {
        boolean changed = false;
        
        if(themeMode != ((SharedPreferences) prefs.preferences).getInt("theme_mode", 1)) {
            themeMode = ((SharedPreferences) prefs.preferences).getInt("theme_mode", 1);
            changed = true;
        }
        if(!themeColor.equals(((SharedPreferences) prefs.preferences).getString("interface_theme_color", "default"))) {
            themeColor = ((SharedPreferences) prefs.preferences).getString("interface_theme_color", "default");
            changed = true;
        }
        if(systemDarkMode != AppSettings.isDarkThemeActive(getApplicationContext())) {
            systemDarkMode = AppSettings.isDarkThemeActive(getApplicationContext());
            changed = true;
        }
        if(amoledDark != prefs.getBooleanPreference("theme_amoled_dark", false)) {
            amoledDark = prefs.getBooleanPreference("theme_amoled_dark", false);
            changed = true;
        }
        if(!language.equals(((SharedPreferences) prefs.preferences).getString("language", "system"))) {
            language = ((SharedPreferences) prefs.preferences).getString("language", "system");
            return true;
        }
        return changed;
    }
    
    public final synchronized void updateComicBook(ComicBookData book) {
        if(book == null || comicBooks == null) return;
        // indexOf relies on ComicBookData.equals. The stored object is updated in place, so
        // references to it held elsewhere see the new data.
        int idx = comicBooks.indexOf(book);
        
        if(idx != -1 && idx < comicBooks.size()) {
            if(comicBooks.get(idx) != null) comicBooks.get(idx).updateFrom(book);
        }
    }
 
    
    public final synchronized void replaceComicBook(ComicBookData book) {
        if(book == null || comicBooks == null) return;
        int idx = comicBooks.indexOf(book);
        
        // Unlike updateComicBook, this swaps in the passed object, so references to the old object
        // no longer reflect the list.
        if(idx != -1 && idx < comicBooks.size()) comicBooks.set(idx, book);
    }
    
 
    
    
    public final void restartApp() {
        Intent intent = new Intent(this.getApplicationContext(), FlexMainActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // drops the existing stack. The process then exits, so the relaunch begins with fresh
        // static state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
        Runtime.getRuntime().exit(0);
    }
    
    public final void setFilteredList(ArrayList<ComicBookData> list) {
        filteredList = list;
        selectedIndex = -1;
    }
    
    public final void broadcastLog(String log) {
        try {
            // Null or empty messages are dropped, and send errors are printed rather than
            // rethrown, so logging does not break the caller.
            if(getApplicationContext() == null || log == null || log.isEmpty()) return;
            Intent intent = new Intent("br.com.example.leitor_manga.LOG_SERVICE");
            intent.putExtra("log", log);
            LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
