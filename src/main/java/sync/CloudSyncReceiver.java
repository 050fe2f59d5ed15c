/*
 * Keeps one local-broadcast receiver that merges library state uploaded by other devices and
 * uploads this device's own snapshot. register creates the single instance. Its constructor may
 * start a WorkerThread at once and sets up a TaskHandle scheduler from preferences. onReceive
 * starts another WorkerThread on a full-sync request, or tears everything down on logout.
 * performSync, given the cloud record list, applies newer foreign records to the library and the
 * bookmarks table, saves per-key timestamps in the "cloud_sync_history" preferences, then uploads
 * a full or a daily record. setStatus and refreshOverlay push progress to the UI thread.
 */
package sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.reader.PrefChangeListener;
import app.reader.ui.ReaderTask;

import androidx.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import app.ui4.WorkerThread;

import app.reader.input.DriveSyncFragmentHelper;
import app.reader.input.LoadingIndicatorTask;

import app.reader.ui2.TaskHandle;

import app.database.LibraryDatabase;
import app.drawer.UiUpdateTask;
import app.library2.LibraryUpdate;
import app.broadcast.LocalBroadcaster;
import sync2.SyncFileManager;
import app.sync.ComicDayRecord;
import app.sync.ComicFullRecord;
import app.sync.ComicRecord;
import app.sync.SyncComicItem;
import app.library3.ReadingProgress;

/**
 * Background sync manager that reconciles the local library with the
 * synced records.
 *
 * The receiver merges newer records from other devices into the local
 * library, and then uploads a full or a daily snapshot of the local library.
 */
public final class CloudSyncReceiver extends BroadcastReceiver {
    /**
     * Read from the "gd_enabled_autosync" preference once, in the constructor.
     */
    public boolean autoSyncEnabled = false;


    /**
     * Last code passed to setStatus: performSync uses 6 before an upload, 7 after decoding, 1 on
     * success and 2 on failure, and onReceive uses 8 on logout.
     */
    public int status;

    /**
     * The one registered receiver; register builds a new one only while this is null, and destroy2
     * sets it back to null.
     */
    public static CloudSyncReceiver sInstance;

    
    public final FragmentActivity activity;

    public final SyncFileManager client;
    /**
     * Reset to null by destroy2 after dismissOverlay; refreshOverlay does nothing while it is
     * null.
     */
    public DriveSyncFragmentHelper overlay;
    
    /**
     * Created by updateScheduler with the interval from syncIntervalMillis stored in its priority
     * field; performSync calls touch on it after each run.
     */
    public TaskHandle scheduler;

    /**
     * Brings the scheduler in line with the "gd_sync_interval" switch: a running handle is
     * cancelled when the switch is off, and a new one is made only when none is running and the
     * switch is on.
     */
    public final void updateScheduler()
    {
        boolean b = KuroReaderApp.getInstance().prefs.getBooleanPreference("gd_sync_interval", true);
        if (scheduler != null && !scheduler.done) {
            if( !b )
                scheduler.cancel();
            // Runs even after the cancel above, so a cancelled handle still takes the new
            // interval; the waiter, when present, gets the same value as its timeoutMillis.
            if(     syncIntervalMillis() != scheduler.priority )
            {
                scheduler.priority = syncIntervalMillis() ;
                if( scheduler.waiter != null ) {
                    scheduler.waiter.timeoutMillis = scheduler.priority ;
                }
            }
        }
        else if( b )
        {
            // Also reached when the old handle is done, so a finished handle is replaced by a new
            // one rather than reused.
            scheduler = new TaskHandle( this,  syncIntervalMillis() );
        }
    }

    public CloudSyncReceiver(FragmentActivity paramActivity)
    {
        activity = paramActivity;
        client = new SyncFileManager(activity);

        autoSyncEnabled = KuroReaderApp.getInstance().prefs.getBooleanPreference("gd_enabled_autosync", true);

        // With "gd_app_start" on, a WorkerThread for this receiver starts right away;
        // updateScheduler runs in both branches.
        if( KuroReaderApp.getInstance().prefs.getBooleanPreference("gd_app_start", true) )
        {
            new WorkerThread(6, this).start();
            updateScheduler();
        }
        else
        {
            updateScheduler();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(paramActivity);
        prefs.registerOnSharedPreferenceChangeListener (
                new PrefChangeListener(6, this));
    }

    /**
     * Records whose key equals this id count as this device's own. The model, brand and product
     * are joined with the device's ANDROID_ID, so two phones of one model get different ids.
     */
    public static String deviceId() {
        return Utils.MD5( Build.MODEL + Build.BRAND + Build.PRODUCT + Settings.Secure.getString(KuroReaderApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID) );
    }

    /**
     * Maps the stored "gd_sync_interval_time" choice to milliseconds: 0 gives 10,000 (10 s), 1
     * gives 30,000, 2 gives 60,000, 3 gives 300,000 (5 min) and 4 gives 600,000 (10 min); any
     * other stored value falls back to 10,000.
     */
    public static int syncIntervalMillis() {
        switch( ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("gd_sync_interval_time", 0) )
        {
            case 0: return 100 * 100;
            case 1: return 100 * 300;
            case 2: return 600 * 100;
            case 3: return 300 * 1000;
            case 4: return 600 * 1000;
            default: return 100 * 100;
        }
    }


    /**
     * Sends REQUEST_PAUSE_SYNC through the local broadcaster on the same action that register
     * listens on.
     */
    public static void requestPauseSync( Context paramContext) {
        Intent localIntent = new Intent("br.com.example.leitor_manga.CLOUD_SYNC_SERVICE");
        localIntent.putExtra("CloudSyncService", SyncRequest.REQUEST_PAUSE_SYNC);
        LocalBroadcaster.getInstance (paramContext).sendBroadcast(localIntent);
    }

    /**
     * Creates the single receiver and registers it on the application context's local broadcaster
     * for the CLOUD_SYNC_SERVICE action; while sInstance is set, later calls do nothing.
     */
    public static void register( final FragmentActivity paramContext) {
        if (sInstance == null )
        {
            synchronized (CloudSyncReceiver.class) {
                sInstance = new CloudSyncReceiver(paramContext);
                IntentFilter localIntentFilter = new IntentFilter("br.com.example.leitor_manga.CLOUD_SYNC_SERVICE");
                LocalBroadcaster.getInstance (paramContext.getApplicationContext()).registerReceiver(sInstance, localIntentFilter);

            }
        }
    }

    /**
     * Cancels the scheduler, dismisses and drops the overlay, clears sInstance so register can
     * build a fresh receiver, and unregisters from the local broadcaster. Any exception is logged
     * through broadcastLog and not rethrown.
     */
    public final void destroy2( Context paramContext )
    {
        try {
            if(this.scheduler != null)
            {
                this.scheduler.cancel();
            }

            // cleanup.
            if( overlay != null )
            {
                overlay.dismissOverlay();
            }
            overlay = null;

            sInstance = null;
            LocalBroadcaster.getInstance (paramContext.getApplicationContext()).unregisterReceiver(this);
            Log.d("CloudSyncService", "destroy");
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("SyncService -> destroy() : " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Posts a LoadingIndicatorTask onto the overlay view so it runs on that view's UI thread;
     * without an overlay or a view nothing happens.
     */
    public final void refreshOverlay( boolean paramBoolean )
    {
        if( overlay != null )
        {
            ViewGroup children = (ViewGroup)overlay.view;
            if( children != null )
                children.post(new LoadingIndicatorTask(overlay, paramBoolean));
        }
    }


    // Uploads a full snapshot of the library, then hands the given records to the sync client.
    public final int rebuildLocalDatabase(final ArrayList<ComicRecord> localCloud)
    {
        final SyncFileManager CloudSyncService = client;

        this.setStatus( 6 );

        // carrega base de dados local
        final List<ComicBookData> comics = KuroReaderApp.getInstance().getComicBooks();
        long now = System.currentTimeMillis();
        // The snapshot carries the current time and deviceId, which is how later runs recognise it
        // as this device's own record.
        final ComicFullRecord localDatabase = new ComicFullRecord( now,  deviceId() );
        try {

            for (final ComicBookData book : comics)
            {
                localDatabase.writeComicBook(book);
            }

            localDatabase.save(CloudSyncService);
            CloudSyncService.uploadFile(localDatabase);

            // The given older records are passed to moveToAppData only after the new full record
            // is uploaded; with an empty list, as on first upload, nothing is moved.
            for( final ComicRecord sis : localCloud )
            {
                if( sis == null ) continue ;
                CloudSyncService.moveToAppData(sis);
            }

            // Callers map 1 to status 1, and the 3 returned below to status 2.
            return 1 ;
        }catch (Exception e) {
            e.printStackTrace();
            if( e.getMessage() != null ) {
                KuroReaderApp.getInstance().broadcastLog(
                        "SyncService -> onRefreshOnlineList() -> Thread::createFirstDatabase : " + e.getMessage());
                e.printStackTrace();
            }
            return 3;
        }
    }

    /**
     * The field is set every time, but the UI task is posted only while the activity's layout
     * holds a sync_status view.
     */
    public final void setStatus(int paramInt) {

        status = paramInt;

        Activity act = this.activity;
        if(act.findViewById(R.id.sync_status) == null )
        {
            return;
        }

        act.runOnUiThread(new UiUpdateTask(paramInt, 8, this));
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        SyncRequest localCloudSyncRequest = (SyncRequest)paramIntent.getSerializableExtra("CloudSyncService");

        // Ordinals follow SyncRequest: 0 is REQUEST_FULL_SYNC and 2 is REQUEST_LOGOUT; ordinals 1
        // and 3 match no case and do nothing here.
        switch (localCloudSyncRequest.ordinal()) {

            case  0: {
                new WorkerThread(6, this).start();
            } break;
            case  2: {
                /* request for sync logout. */
                status = 8;
                // Status 8 is posted to the UI before destroy2 cancels the scheduler and
                // unregisters this receiver.
                setStatus( 8 );

                destroy2(paramContext);
            } break;
        } /* of switch */
    }

    /**
     * Records whose key equals deviceId are this device's own, and the rest come from others.
     * Foreign records drive the merge, while own records decide whether a full or a daily snapshot
     * is uploaded.
     */
    public static void performSync(final CloudSyncReceiver sis, final ArrayList<ComicRecord> cloud) {
        final SyncFileManager CloudSyncService = sis.client;

        final ArrayList<ComicRecord> remote = new ArrayList<>();
        final ArrayList<ComicRecord> local = new ArrayList<>();

        if (cloud.size() != 0) {
            String did = deviceId();
            for (ComicRecord file : cloud) {
                if( did.equals( file.key ) )
                    local.add(file);
                else
                    remote.add(file);
            }
        }

        // Despite the name, this is whole days since the epoch in UTC; thisW is the week index and
        // thisD the day within it. For example, 19,000 days gives week 2714 and day 2, since 2714
        // × 7 = 18,998.
        long thisWeek = ( System.currentTimeMillis() / 1000 / (60 * 60 * 24)  );
        final int thisW = (int) (thisWeek / 7);
        final int thisD = (int) (thisWeek % 7);

        ComicRecord weekBackup = null;
        ComicRecord todayBackup = null;
        ComicRecord weekMostRecent = null;

        // With no foreign records the merge is skipped and only the upload part runs.
        if ( remote.size() != 0 )
        {
            // Verifica as entradas a receberem dados novos.
            final ArrayList< String > entryPool = new ArrayList<>();
            final HashMap<String, Long > entryPoolSortedDetectNew = new HashMap<>();
            final HashMap<String, Long > entryPoolGetUpdate = new HashMap<>();

            {
                final Context context = sis.activity ;
                // Each key is a record key and each value the newest timestamp already merged for
                // it; entries whose value is not a Long are ignored.
                final Map<String, Long > entryPoolAux  = (Map<String, Long>) context.getSharedPreferences("cloud_sync_history", Context.MODE_PRIVATE).getAll();

                for (Map.Entry<String, Long> c : entryPoolAux.entrySet() )
                {
                    String k = c.getKey() ;
                    Object v = c.getValue();
                    if( k != null ) {
                        if( v instanceof Long){
                            entryPool.add( k );
                            entryPoolSortedDetectNew.put( k, (Long)v );
                        }
                    }
                }
            }

            final ArrayList<ComicRecord> localMergeCandidate = new ArrayList<>();

            // A foreign record is a candidate when its key has no stored timestamp or its
            // timestamp is greater. With 100 stored for key A and records at 90, 150 and 120, the
            // last two are merged and 150 is later stored.
            for( final ComicRecord candidate : remote )
            {
                long ts = candidate.timestamp;

                String key = candidate.key;
                if (!entryPoolSortedDetectNew.containsKey(key))
                {
                    localMergeCandidate.add(candidate);
                }
                else if ( ts > entryPoolSortedDetectNew.get( key ) )
                {
                    localMergeCandidate.add(candidate);
                }
                else
                {
                    continue ;
                }

                // Track the newest timestamp per key.
                if (entryPoolGetUpdate.containsKey(key))
                {
                    long timestamp2 = entryPoolGetUpdate.get( key );
                    if(ts > timestamp2) {
                        entryPoolGetUpdate.put(key, ts);
                    }
                }
                else
                {
                    entryPoolGetUpdate.put(key, ts);
                }

            } /* of for */

            final HashMap<String, Long > lastModifiedAtTime = new HashMap<>();

            final ArrayList<SyncComicItem> mergeArrayList = new ArrayList<>();

            final ArrayList< Thread > utilityThreadsGive = new ArrayList<>();

            // Each candidate is first read with true and handed to its own ReaderTask thread; the
            // second read with false below returns the bytes that are decoded.
            for(final ComicRecord addedRecord : localMergeCandidate )
            {
                CloudSyncService.readFileBytes(addedRecord, true );
                Thread p = new ReaderTask(sis, 6, addedRecord ) ;
                utilityThreadsGive.add( p );
                p.start();                    
            }
            // Every thread is joined before any bytes are decoded; an interrupt restores the flag
            // and aborts the whole sync with a RuntimeException.
            try{ for( final Thread p : utilityThreadsGive ) p.join(Long.MAX_VALUE); }
            catch( InterruptedException esc ){
                Thread.currentThread().interrupt();
                throw new RuntimeException( esc );
            }


            for( final ComicRecord addedRecord : localMergeCandidate )
            {

                final byte[] fileData = CloudSyncService.readFileBytes(addedRecord, false);

                final ArrayList<SyncComicItem> syncComicItemList = new ArrayList<>();

                final byte[] syncDataAsBytes = fileData;

                // Leitura da base de dados comprimida
                try {
                    System.currentTimeMillis();
                    // Inflates the whole gzip payload into memory in 1024-byte chunks until read
                    // returns -1.
                    final GZIPInputStream stream = new GZIPInputStream(new ByteArrayInputStream(syncDataAsBytes));
                    final ByteArrayOutputStream bytesReadedBuffer = new ByteArrayOutputStream();
                    byte[] bytesDatabaseAsBytes = new byte[1024];

                    for (int chunkRead = 0; chunkRead >= 0; ) {
                        chunkRead = stream.read(bytesDatabaseAsBytes, 0, bytesDatabaseAsBytes.length);
                        if (chunkRead > 0) {
                            bytesReadedBuffer.write(bytesDatabaseAsBytes, 0, chunkRead);
                        }
                    }

                    stream.close();
                    bytesReadedBuffer.close();
                    bytesDatabaseAsBytes = bytesReadedBuffer.toByteArray();

                    //verifica o id do arquivo
                    if ((bytesDatabaseAsBytes.length < 2) || (bytesDatabaseAsBytes[0] != 1) || (bytesDatabaseAsBytes[ (bytesDatabaseAsBytes.length - 1) ] != 0)) {
                        continue;
                    }

                    boolean truncatedChunk = false;

                    SyncComicItem c = null;

                    // Between the two markers, a 1 byte closes the current item, and anything else
                    // begins a field: a tag byte, an unsigned length byte and that many bytes of
                    // text. For example, [1, 5, 3, 'a', 'b', 'c', 20, 2, '4', '2', 0] yields one
                    // item with comicId "abc", comicType 0 and lastRead 42.
                    for (int i = 1; (i < bytesDatabaseAsBytes.length - 1); ) {
                        if (bytesDatabaseAsBytes[i] == 1) {
                            // record separator
                            syncComicItemList.add(c);
                            c = null;
                            i++;
                            continue;
                        } else if (c == null) {
                            c = new SyncComicItem();
                            c.comicId = null;
                            c.fileHash = null;
                            c.comicType = 0;
                            c.bookmarks = new ArrayList<String>();
                            c.tags = new ArrayList<String>();
                        }
                        byte comicChunk = bytesDatabaseAsBytes[i];
                        if ((i + 1) >= bytesDatabaseAsBytes.length) {
                            truncatedChunk = true;
                            break;
                        }
                        // Masking with 0xFF reads the length as unsigned, 0 to 255, so a byte
                        // stored as -56 means 200.
                        int dataChunkSize = (0xFF & (int) bytesDatabaseAsBytes[(i + 1)]);
                        i += 2;
                        // A field that would run past the buffer marks the record as truncated,
                        // and the whole record is dropped below, including items already parsed
                        // from it.
                        if ((i + dataChunkSize) > bytesDatabaseAsBytes.length) {
                            truncatedChunk = true;
                            break;
                        }
                        String dataChunk = new String(Arrays.copyOfRange(bytesDatabaseAsBytes, i, i += dataChunkSize));
                        // Tags 5 to 8 set comicId with comicType 0 to 3; 16 is the file hash, 18
                        // to 20 are parsed numbers, 21 is favorite only for "1", 22 and 23 append,
                        // and 24 is the cover page. Other tags are read and discarded.
                        if (comicChunk == 5) {
                            c.comicType = 0;
                            c.comicId = dataChunk;

                        } else if (comicChunk == 6) {
                            c.comicType = 1;
                            c.comicId = dataChunk;
                        } else if (comicChunk == 7) {
                            c.comicType = 2;
                            c.comicId = dataChunk;
                        } else if (comicChunk == 8) {
                            c.comicType = 3;
                            c.comicId = dataChunk;
                        } else if (comicChunk == 16) {
                            c.fileHash = dataChunk;
                        } else if (comicChunk == 18) {
                            c.currentPage = Integer.parseInt(dataChunk);
                        } else if (comicChunk == 19) {
                            c.maxPage = Integer.parseInt(dataChunk);
                        } else if (comicChunk == 20) {
                            c.lastRead = Long.parseLong(dataChunk);
                        } else if (comicChunk == 21) {
                            c.favorite = dataChunk.equals("1") ? true : false;
                        } else if (comicChunk == 22) {
                            c.tags.add(dataChunk);
                        } else if (comicChunk == 23) {
                            c.bookmarks.add(dataChunk);
                        } else if (comicChunk == 24) {
                            c.coverPage = Integer.parseInt(dataChunk);
                        }
                    }

                    if (truncatedChunk) {
                        continue;
                    }

                    // The last item has no closing 1 byte, so it is added here.
                    if (c != null) {
                        syncComicItemList.add(c);
                        c = null;
                    }
                    
                } catch (IOException er) {
                    // A decompression error or a malformed number only skips this record.
                    continue;
                } catch (NumberFormatException er) {
                    continue;
                }

                // Within one run, an item is kept only if its lastRead beats every earlier kept
                // item for the same comicId. For lastRead 50, 80 and 70 in that order, the first
                // two are kept and 70 is dropped, so kept items for one id rise in lastRead.
                for (SyncComicItem newItem : syncComicItemList) {
                    Long oldLastRead = lastModifiedAtTime.get( newItem.comicId );
                    if (oldLastRead != null) {
                        if (newItem.lastRead > oldLastRead) {
                            lastModifiedAtTime.put( newItem.comicId, newItem.lastRead);
                            mergeArrayList.add(newItem);
                        }
                    } else {
                        lastModifiedAtTime.put( newItem.comicId, newItem.lastRead);
                        mergeArrayList.add(newItem);
                    }
                }
            }

            sis.setStatus(7); // recebendo dados

            {
                final ArrayList<Integer> bookmarksOtherRef = new ArrayList<Integer>();

                final List<ComicBookData> library = KuroReaderApp.getInstance().getComicBooks();
                boolean isAnyChanged = false;

                for (final ComicBookData c : library)
                {
                    // A local book is matched to a remote item when the MD5 of its file name plus
                    // size equals the item's comicId.
                    final String comicIdFromFileC = c.FILENAME + c.fileSize;
                    final String bookId = Utils.MD5(comicIdFromFileC);

                    for (final SyncComicItem sci : mergeArrayList )
                    {
                        final String pairId = sci.comicId;
                        final ArrayList<String> bookmarks2 = sci.bookmarks;
                        final ArrayList<String> tags = sci.tags;

                        if (!bookId.equals(pairId))  continue;

                        final long remoteLastRead = sci.lastRead;

                        // Since remoteLastRead > c.lastRead already implies they differ, any newer remote read
                        // time overwrites page, max page and favorite. Tags and bookmarks from
                        // every applied item accumulate.
                        if (remoteLastRead > c.lastRead
                                && (c.lastRead != remoteLastRead
                                || c.maxPage != sci.maxPage
                                || c.savedPage != sci.currentPage
                                || c.favorite != sci.favorite))
                        {
                            c.lastRead = remoteLastRead;
                            c.maxPage = sci.maxPage;
                            c.savedPage = sci.currentPage;
                            c.favorite = sci.favorite;

                            // Remote tags are prefixed with "#" and appended after a space unless
                            // the local list already holds them; with null local tags and remote
                            // ["b", "c"], the result is " #b #c".
                            if (tags.size() != 0) {
                                try {
                                    StringBuilder stringBuilder = new StringBuilder();

                                    ArrayList<String> arrayList2 = null;
                                    if (c.tags != null) {

                                        arrayList2 = Utils.splitToList(c.tags.trim(), ' ');
                                        stringBuilder.append(c.tags.trim());
                                    }
                                    for (String remoteTag : tags) {
                                        String tag = "#".concat(remoteTag);
                                        if (arrayList2 == null || !( arrayList2.contains( tag )) ) {
                                            stringBuilder.append(" ");
                                            stringBuilder.append(tag);
                                        }
                                    }
                                    c.tags = stringBuilder.toString();

                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            }
                            try {
                                if (bookmarks2.size() != 0) {
                                    bookmarksOtherRef.clear();

                                    // Pages already bookmarked are taken from each
                                    // ReadingProgress's totalPages, and a remote bookmark is
                                    // inserted only for a page not in that list.
                                    ArrayList<ReadingProgress> currentBookmarks = KuroReaderApp.getInstance().database.getBookmarks( c.id );

                                    if (currentBookmarks.size() != 0) {
                                        for (final ReadingProgress rmb3 : currentBookmarks) {
                                            bookmarksOtherRef.add(rmb3.totalPages);
                                        }
                                    }
                                    for (String newBookmark : bookmarks2) {
                                        int nsc;

                                        int id = c.id;
                                        // bookmark entries are "page|date"
                                        nsc = newBookmark.indexOf('|');
                                        // An entry with no '|' makes indexOf return -1, so
                                        // substring throws. The catch below then stops the
                                        // remaining bookmarks of this comic, while the page and
                                        // favorite changes above are still saved.
                                        int n = Integer.parseInt(newBookmark.substring(0, nsc));
                                        long bookmarkDate = Long.parseLong(newBookmark.substring(nsc + 1));

                                        if (!bookmarksOtherRef.contains(n)) {
                                            LibraryDatabase database = KuroReaderApp.getInstance().database;
                                            ContentValues values = new ContentValues();
                                            values.put("comic_id", Integer.valueOf(id));
                                            values.put("date", Long.valueOf(bookmarkDate));
                                            values.put("page_number", Integer.valueOf(n));
                                            values.put("page_notes", (String) null);
                                            ((SQLiteDatabase) database.bookmarksWriteDb).insert("bookmarks", "null", values);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Persists the merged book and its cover; isAnyChanged later triggers
                            // the library broadcast.
                            KuroReaderApp.getInstance().updateComicBook(c);
                            KuroReaderApp.getInstance().database.updateComicCover(c);

                            isAnyChanged = true;
                        }
                    }

                }


                final Context context = sis.activity ;
                final SharedPreferences.Editor factory = context.getSharedPreferences("cloud_sync_history", Context.MODE_PRIVATE).edit();

                // Stores the highest timestamp seen per key so the next run skips those records.
                // Keys are stored even when their file failed to decode, so such a file is not
                // read again until a newer record appears. Zero values and null keys are not
                // written.
                for (Map.Entry<String, Long> sourceIt : entryPoolGetUpdate.entrySet()) {
                    if( sourceIt.getKey() == null || sourceIt.getValue() == 0 )
                        continue;

                    factory.putLong(sourceIt.getKey(), sourceIt.getValue() );
                }

                factory.apply();
                factory.commit();

                // UPDATE_BOOK_LIST is broadcast on the library action only when at least one book
                // changed.
                if( isAnyChanged )
                {
                    Intent localIntent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
                    localIntent.putExtra( "LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
                    LocalBroadcaster.getInstance (context).sendBroadcast(localIntent);
                }
            }

        }


        // With no record of its own yet, a full snapshot is uploaded; the list is empty, so
        // nothing is moved afterwards.
        if ( local.size() == 0 ) // first upload.
        {
            final int result = sis.rebuildLocalDatabase(local);

            if( result == 1 || result == 2 )
                sis.setStatus(1);
            else if( result == 3 )
                sis.setStatus(2);

            sis.refreshOverlay( false );
        }
        else {
            sis.setStatus( 6 );

            boolean fullBackupNeedt = false;

            {
                // verifica se preciza enviar um backup completo.
                for (final ComicRecord l : local ) {
                    if (l instanceof ComicFullRecord) {
                        if( (weekBackup == null) || (weekBackup.getWeek() < (l.getWeek())))
                            weekBackup = l;
                    }
                    else {
                        if( ( l.getWeek() == thisW ) && (l.getWeekDay() == thisD) ) {
                            if (todayBackup == null || todayBackup.timestamp < l.timestamp)
                                todayBackup = l;
                        }
                        else if( ( weekMostRecent == null ) ? ( l.getWeek() == thisW ) : ( ( l.getWeek() == thisW ) && ( l.getWeekDay() >= weekMostRecent.getWeekDay() ) ) )
                            weekMostRecent = l;
                    }
                }
            }

            long timestampWeek = - 1;

            if ((weekBackup != null))
            {
                timestampWeek = weekBackup.timestamp;

                 // A full record from an earlier week forces a new full snapshot; without any full
                 // record of its own, only daily snapshots are uploaded.
                 if( weekBackup.getWeek() != thisW )
                 {
                    Log.d("CloudSyncService", "new wee\u00e7: " + weekBackup.getWeek() );
                    fullBackupNeedt = true;
                 }

                Log.d("CloudSyncService", "weekBackup: " + weekBackup.getWeek() );
            }

            // The cutoff comes from weekMostRecent if set, else from weekBackup, else it stays -1.
            timestampWeek = weekMostRecent != null ? weekMostRecent.timestamp : timestampWeek;

            if ( fullBackupNeedt )
            {
                // realiza um backup completo.
                final int result = sis.rebuildLocalDatabase(local);

                if( result == 1 || result == 2 )
                    sis.setStatus(1);
                else if( result == 3 )
                    sis.setStatus(2);
            }
            else
            {

                // realiza um backup do dia atual
                long timestampShort =  timestampWeek / 1000  ;

                long ShorttimeStampBackup = todayBackup != null ? ((todayBackup.timestamp / 1000)) : -1 ;

                final List<ComicBookData> comics = KuroReaderApp.getInstance().getComicBooks();
                long now = System.currentTimeMillis();
                final ComicDayRecord todayBackupObj = new ComicDayRecord( now , deviceId() );

                try {
                    long youngestItem = -1 ;

                    for (final ComicBookData book : comics)
                    {
                        if( book.lastRead >= timestampShort )
                        {
                            todayBackupObj.writeComicBook(book);
                            youngestItem = Math.max( youngestItem, book.lastRead );
                        }
                    }

                    // Uploads only when a written book was read after today's existing daily
                    // record, compared in the same divided units; the replaced record is then
                    // moved to app data. When nothing is newer, status still becomes 1.
                    if ( (youngestItem != -1) && (youngestItem > ShorttimeStampBackup) ) {
                        todayBackupObj.save(CloudSyncService);
                        CloudSyncService.uploadFile(todayBackupObj);
                        if( todayBackup != null ) {
                            CloudSyncService.moveToAppData(todayBackup);
                        }
                    }

                    sis.setStatus( 1 );

                }catch (Exception e) {
                    e.printStackTrace();
                    if( e.getMessage() != null ) {
                        KuroReaderApp.getInstance().broadcastLog(
                                "SyncService -> onRefreshOnlineList() -> Thread::createFirstDatabase : " + e.getMessage());
                        e.printStackTrace();
                    }
                    sis.setStatus( 2 );
                }
            }

            sis.refreshOverlay( false );
        }


        // touch runs after either branch, whether or not anything was uploaded.
        TaskHandle taskHandle = sis.scheduler ;
        if( taskHandle != null )
            taskHandle.touch();

    }

}
