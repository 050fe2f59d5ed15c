package app.library;

import app.reader.ReaderSettings;

import app.multimode.DispatchingCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.CheckableOutlineIcon;

/* Left out: imports used only by the library parts left out below.
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.auth.p_2;
*/
import com.google.android.material.slider.Slider;
import com.google.api.client.util.StreamingContent;

import app.reader.ui.ReaderFragment;
import app.reader.ui.ViewerPageAdapter;

/* Left out: imports used only by the library parts left out below.
import appcompat.AppCompatDelegateImpl;
import appcompat.FadeOutListener;
*/

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

/* Left out: imports used only by the library parts left out below.
import tasks.RangeEntry;

import stream.EntryWriter;
import stream.EntryRecord;
import stream.OutputWrapper;
*/

import org.bouncycastle.util.Pack;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Left out: imports used only by the library parts left out below.
import compat.ViewCompat;
import compat.ViewGroupCompat;
import compat.ViewPropertyAnimatorCompat;
*/

import app.reader.ui2.ColumnSizeModeListener;
import app.reader.ui2.ListModeClickListener;
import app.reader.ui2.GridSizeSliderListener;
import app.reader.ui2.ColumnSizeWatcher;
import app.reader.ui2.SliderPercentListener;
import app.reader.ui2.LibraryCustomizationDialog;

import app.reader.ui3.DialogCallback;
import app.decode.BitmapDecodeListener;
/* Left out: imports used only by the library parts left out below.
import results.ResultCallback;
import results.ListenerKey;
*/
import app.core.MessageHolder;
import app.ui.holder.ReaderPageViewHolder;
import app.prefs.AppSettings;
/* Left out: imports used only by the library parts left out below.
import prefs.PreferenceHolder;
*/
import app.metadata.util.ConnectionType;
import app.offline.OfflineCache;
import app.library4.ComicRecord;
import androidx.preference.PreferenceManager;
import app.selection.SelectionListener;
import app.text.MaxValueFilter;
/* Left out: imports used only by the library parts left out below.
import actionmode.SupportActionMode;
import actionmode.ActionModeWrapper;
import collection.SimpleMap;
import menu.MenuWrapper;
import menu.SupportMenu;
import popup.OnDismissListener;
import session.SessionFactory;
import session.Session;
import session.SessionImpl;
import session.NoOpSession;
import cache.CacheEntry;
*/
import app.tasks.TaskRunnable;
import app.codec.PreferenceSummaries;

/**
 * One holder type serves many roles through two untyped slots, handle and data, whose meaning
 * depends on the constructor or factory used. Each method casts the slots to the types it expects,
 * so calling a method meant for a different role fails with ClassCastException.
 */
public final class AppStateHolder implements DialogCallback, BitmapDecodeListener {
    /**
     * This is assigned only by initialize, under the class lock. It stays null until the first
     * call.
     */
    public static AppStateHolder instance;

    public Object handle;
    public Object data;

    /**
     * This passes the application context, so the singleton never holds an Activity.
     */
    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public static synchronized AppStateHolder getInstance(Context context) {
        return initialize(context.getApplicationContext());
    }
    */

    /**
     * The first call builds the holder and later calls return the same object. A stored sign-in
     * options string that fails to parse is ignored, and the holder is still published.
     */
    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public static synchronized AppStateHolder initialize(Context applicationContext) {
        AppStateHolder existing = instance;
        if (existing != null) {
            return existing;
        }
        AppStateHolder holder = new AppStateHolder();
        PrefsStore prefsStore = PrefsStore.of(applicationContext);
        holder.handle = prefsStore;
        Object prefsNamespaceCache = prefsStore.getCache();
        holder.data = prefsNamespaceCache;
        String accountName = prefsStore.getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountName)) {
            String optionsJson = prefsStore.getString(PrefsStore.namespacedKey("googleSignInOptions", accountName));
            if (optionsJson != null) {
                try {
                    GoogleSignInOptions.c(optionsJson);
                } catch (JSONException unused) {
                }
            }
        }
        instance = holder;
        return holder;
    }
    */

    /**
     * This locks the same monitor as acquireDecoder and releaseDecoder, so it reads the pool
     * between their updates.
     */
    public static boolean isPoolEmpty(AppStateHolder appStateHolder) {
        boolean isEmpty;
        synchronized (appStateHolder) {
            isEmpty = ((ConcurrentHashMap) appStateHolder.data).isEmpty();
        }
        return isEmpty;
    }

    /**
     * Each pass takes a permit through acquireDecoder. The entry is removed after recycling, so
     * the loop ends only when the map is empty.
     */
    public static void recycleAll(AppStateHolder appStateHolder) {
        synchronized (appStateHolder) {
            while (true) {
                ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) appStateHolder.data;
                if (concurrentHashMap.isEmpty()) {
                    return;
                }
                BitmapRegionDecoder decoder = appStateHolder.acquireDecoder();
                decoder.recycle();
                concurrentHashMap.remove(decoder);
            }
        }
    }

    /**
     * A permit is returned only when a known decoder was marked in use. Releasing an idle or
     * unknown decoder leaves the semaphore unchanged, so permits never exceed the number of free
     * decoders.
     */
    public static void releaseDecoder(AppStateHolder appStateHolder, BitmapRegionDecoder bitmapRegionDecoder) {
        synchronized (appStateHolder) {
            boolean released = false;
            for (Map.Entry entry : ((ConcurrentHashMap<BitmapRegionDecoder, Boolean>) appStateHolder.data).entrySet()) {
                if (bitmapRegionDecoder == entry.getKey()) {
                    boolean inUse = ((Boolean) entry.getValue()).booleanValue();
                    if (!inUse) {
                        return;
                    }
                    entry.setValue(Boolean.FALSE);
                    released = true;
                    break;
                }
            }
            // unknown decoders leave the semaphore untouched
            if (!released) {
                return;
            }
        }
        ((Semaphore) appStateHolder.handle).release();
    }

    /**
     * This reloads the list from preferences on every call. A record matches on equality, or when
     * it has the same index and size and lies inside a listed folder. The "/" suffix keeps
     * "/comicsX" from matching "/comics", while "/comics/x" does match.
     */
    public static boolean isInFolderList(ComicRecord comicRecord) {
        AppStateHolder folderManager = new AppStateHolder(20);
        if (!((ArrayList) folderManager.data).contains(comicRecord)) {
            for (Object item : (ArrayList) folderManager.data) {
                ComicRecord other = (ComicRecord) item;
                if (comicRecord.index == other.index && comicRecord.size == other.size && comicRecord.folder.startsWith(other.folder + "/")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static ArrayList createFolderList() {
        // Every call builds a new list read from preferences, so edits to it are not shared
        // between callers.
        return (ArrayList) new AppStateHolder(20).data;
    }

    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public synchronized void clearPrefs() {
        PrefsStore prefsStore = (PrefsStore) this.handle;
        ReentrantLock reentrantLock = prefsStore.lock;
        reentrantLock.lock();
        try {
            // The lock covers only the clear. Data is reset afterwards, and on failure the lock is
            // still released before rethrowing.
            prefsStore.prefs.edit().clear().apply();
            reentrantLock.unlock();
            this.data = null;
        } catch (Throwable th) {
            reentrantLock.unlock();
            throw th;
        }
    }
    */

    @Override
    public void onCancel2() {
        ((DispatchingCallbacks) this.data).onDone();
    }

    public void bindView(View view) {
        LibraryCustomizationDialog libraryCustomizationDialog = (LibraryCustomizationDialog) this.data;
        libraryCustomizationDialog.previewView = view;
        ((FrameLayout) this.handle).addView(view);
        View root = libraryCustomizationDialog.previewView;
        AppSettings appSettings = libraryCustomizationDialog.settings;
        int[] modeIds = {R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list};
        for (int i = 0; i < 3; i++) {
            root.findViewById(modeIds[i]).setOnClickListener(new ListModeClickListener(libraryCustomizationDialog, 4));
        }
        Objects.requireNonNull(appSettings);
        SharedPreferences sharedPreferences = (SharedPreferences) appSettings.preferences;
        int categoryListMode = AppSettings.getCategoryListMode();
        // Mode 1 shows the grid options, mode 2 the expanded options and mode 3 the list options.
        // Visibility 0 is VISIBLE and 8 is GONE.
        libraryCustomizationDialog.previewView.findViewById(R.id.grid_options_layout).setVisibility(categoryListMode == 1 ? 0 : 8);
        libraryCustomizationDialog.previewView.findViewById(R.id.expanded_options_layout).setVisibility(categoryListMode == 2 ? 0 : 8);
        libraryCustomizationDialog.previewView.findViewById(R.id.list_options_layout).setVisibility(categoryListMode == 3 ? 0 : 8);
        ((CheckableOutlineIcon) root.findViewById(modeIds[ConnectionType.indexOf(categoryListMode)])).setChecked(true);
        libraryCustomizationDialog.updateCategoriesPreview();
        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.reading_size);
        Slider slider = (Slider) root.findViewById(R.id.relative_progress_bar);
        EditText portraitText = (EditText) root.findViewById(R.id.portrait_column);
        EditText landscapeText = (EditText) root.findViewById(R.id.landscape_column);
        // Relative sizing enables the slider and locks both column fields. Fixed sizing does the
        // reverse.
        if (appSettings.getBooleanPreference("lib_cat_use_relative_column_size", true)) {
            ((RadioButton) radioGroup.findViewById(R.id.radio_relative)).setChecked(true);
            slider.setEnabled(true);
            portraitText.setEnabled(false);
            landscapeText.setEnabled(false);
        } else {
            ((RadioButton) radioGroup.findViewById(R.id.radio_fixed)).setChecked(true);
            slider.setEnabled(false);
            portraitText.setEnabled(true);
            landscapeText.setEnabled(true);
        }
        radioGroup.setOnCheckedChangeListener(new ColumnSizeModeListener(libraryCustomizationDialog, slider, portraitText, landscapeText, 1));
        slider.setValue(sharedPreferences.getInt("library_cat_grid_display_size", 100));
        ((TextView) root.findViewById(R.id.width_percent)).setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(sharedPreferences.getInt("library_cat_grid_display_size", 100))));
        slider.addOnChangeListener(new SliderPercentListener(libraryCustomizationDialog, root, 1));
        slider.setLabelFormatter(new SelectionListener(7));
        slider.addOnSliderTouchListener(new GridSizeSliderListener(libraryCustomizationDialog, root, 0));
        // The stored counts are set before the text watchers are attached, so filling the fields
        // does not trigger ColumnSizeWatcher. The defaults are 3 columns in portrait and 6 in
        // landscape.
        portraitText.setText(String.valueOf(sharedPreferences.getInt("lib_cat_portrait_column_size", 3)));
        landscapeText.setText(String.valueOf(sharedPreferences.getInt("lib_cat_landscape_column_size", 6)));
        // Typed column counts are limited by MaxValueFilter(25).
        portraitText.setFilters(new InputFilter[]{new MaxValueFilter(25)});
        landscapeText.setFilters(new InputFilter[]{new MaxValueFilter(25)});
        portraitText.addTextChangedListener(new ColumnSizeWatcher(libraryCustomizationDialog, 0));
        landscapeText.addTextChangedListener(new ColumnSizeWatcher(libraryCustomizationDialog, 1));
        // This is registered last, after the views hold their stored values.
        PreferenceManager.getDefaultSharedPreferences(libraryCustomizationDialog.hostActivity).registerOnSharedPreferenceChangeListener(libraryCustomizationDialog.preferenceListener);
    }

    @Override
    public void onComplete() {
        ((ReaderFragment) ((ViewerPageAdapter) this.data).host).getActivity().runOnUiThread(new TaskRunnable(13, this));
    }

    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        PreferenceSummaries preferenceSummaries = (PreferenceSummaries) this.data;
        StreamingContent content = (StreamingContent) this.handle;
        preferenceSummaries.getClass();
        // Closing the gzip stream writes its trailer. Without the close, the compressed output is
        // incomplete.
        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(new OutputWrapper(outputStream));
        content.writeTo(gZIPOutputStream);
        gZIPOutputStream.close();
    }

    @Override
    public Session getOrCreate(boolean z, boolean z2) {
        // A no-op session is returned when z is set or z2 is clear. Otherwise one SessionImpl is
        // created lazily and reused on later calls.
        if (z || !z2) {
            return NoOpSession.INSTANCE;
        }
        if (((SessionImpl) this.data) == null) {
            this.data = new SessionImpl();
        }
        return (SessionImpl) this.data;
    }

    @Override
    public void unregister(ReaderSettings readerSettings) {
        ((Map) ((PreferenceHolder) this.data).listeners).remove((ListenerKey) this.handle);
    }
    */

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        ((ReaderFragment) ((ViewerPageAdapter) this.data).host).readerActivity.runOnUiThread(new app.runnables.ResultRunnable(this, bitmap, (ReaderPageViewHolder) this.handle, 8));
    }

    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    @Override
    public void writeEntry(EntryRecord entryRecord) {
        ((EntryWriter) this.handle).writeEntry(entryRecord);
        // The delegate writes first, and this holder's string is appended after it.
        entryRecord.writer.write((String) this.data);
    }
    */

    /**
     * This blocks until a permit exists. The semaphore is fair, so waiters are served in arrival
     * order. The chosen entry is marked in use before the lock is left. If no idle entry is found,
     * the result is null.
     */
    public BitmapRegionDecoder acquireDecoder() {
        ((Semaphore) this.handle).acquireUninterruptibly();
        synchronized (this) {
            BitmapRegionDecoder bitmapRegionDecoder = null;
            for (Map.Entry entry : ((ConcurrentHashMap<BitmapRegionDecoder, Boolean>) this.data).entrySet()) {
                if (!((Boolean) entry.getValue()).booleanValue()) {
                    entry.setValue(Boolean.TRUE);
                    bitmapRegionDecoder = (BitmapRegionDecoder) entry.getKey();
                    break;
                }
            }
            return bitmapRegionDecoder;
        }
    }

    /**
     * Every slot is set to -1, meaning empty, and the array keeps its length.
     */
    public void reset() {
        int[] iArr = (int[]) this.handle;
        if (iArr != null) {
            Arrays.fill(iArr, -1);
        }
        this.data = null;
    }

    @Override
    public void onDismiss() {
    }

    public AppStateHolder(Object handle, Serializable serializable) {
        this.handle = handle;
        this.data = serializable;
    }

    public AppStateHolder(Object data, Object handle) {
        this.data = data;
        this.handle = handle;
    }

    public AppStateHolder() {
    }

    public AppStateHolder(Animation animation) {
        this.handle = animation;
        this.data = null;
    }

    // 17: lock-guarded map, 20: folder list stored in preferences, otherwise: decoder pool
    public AppStateHolder(int i) {
        switch (i) {
            case 17:
                this.handle = new ReentrantLock();
                this.data = new HashMap();
                return;
            case 20:
                ArrayList arrayList = new ArrayList();
                this.data = arrayList;
                SharedPreferences sharedPreferences = KuroReaderApp.getInstance().getApplicationContext().getSharedPreferences("folder_manager", Context.MODE_PRIVATE);
                this.handle = sharedPreferences;
                String string = sharedPreferences.getString("folder_manager_list", null);
                if (string != null) {
                    try {
                        JSONArray jSONArray = new JSONArray(string);
                        // If parsing fails partway, records read before the error stay in the
                        // list.
                        for (int index = 0; index < jSONArray.length(); index++) {
                            ComicRecord record = ComicRecord.fromJson(jSONArray.getJSONObject(index));
                            arrayList.add(record);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            default:
                this.handle = new Semaphore(0, true);
                this.data = new ConcurrentHashMap();
                return;
        }
    }

    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public AppStateHolder(String str, p_2 authCallbackHolder, PreferenceSummaries preferenceSummaries) {
        this.data = str;
        this.handle = authCallbackHolder;
    }
    */

    /**
     * New slots are filled with -1. The length doubles until it exceeds i, for example 11 with
     * i=30 grows to 22 and then 44. The first array holds max(i, 10)+1 entries, so i=3 gives 11.
     */
    public void ensureCapacity(int i) {
        int[] iArr = (int[]) this.handle;
        if (iArr != null) {
            if (i >= iArr.length) {
                int length = iArr.length;
                while (length <= i) {
                    length *= 2;
                }
                int[] grown = new int[length];
                this.handle = grown;
                System.arraycopy(iArr, 0, grown, 0, iArr.length);
                int[] current = (int[]) this.handle;
                Arrays.fill(current, iArr.length, current.length, -1);
                return;
            }
            return;
        }
        int[] created = new int[Math.max(i, 10) + 1];
        this.handle = created;
        Arrays.fill(created, -1);
    }

    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public CacheEntry getById(Long id) {
        ReentrantLock reentrantLock = (ReentrantLock) this.handle;
        reentrantLock.lock();
        try {
            return (CacheEntry) ((HashMap) this.data).get(id);
        } finally {
            reentrantLock.unlock();
        }
    }
    */

    @Override
    public void onConfirm() {
        ((OfflineCache) this.handle).retryDownload();
    }

    /**
     * k must hold at least 16 bytes. The comparison ORs every byte difference instead of stopping
     * early, so its duration does not depend on where the keys differ. A copy of the key is kept,
     * so later changes to k do not affect the table.
     */
    public void initHashKey(byte[] k) {
        if (this.data == null) {
            this.data = new long[256][2];
        } else {
            byte[] h = (byte[]) this.handle;
            int differentMask = 0;
            for (int j = 0; j < 16; j++) {
                differentMask |= (h[j] ^ k[j]);
            }
            // the table is already built for an equal key
            if (((byte) ((differentMask >>> 1 | differentMask & 1) - 1 >> 31)) != 0) {
                return;
            }
        }

        byte[] h = new byte[16];
        this.handle = h;
        for (int j = 0; j < 16; ++j) {
            h[j] = k[j];
        }
        // Entry 1 is the key shifted 7 bits with reduction. Entry 0 stays all zero, so a zero byte
        // adds nothing in multiplyHashKey.
        Pack.bigEndianToLong((byte[]) this.handle, 0, ((long[][]) this.data)[1], 0, 2);
        long[] y = ((long[][]) this.data)[1];
        long hi = y[0];
        long lo = y[1];
        long carry = lo << 57;
        y[0] = carry >>> 7 ^ (hi >>> 7 ^ carry ^ carry >>> 1 ^ carry >>> 2);
        y[1] = hi << 57 | lo >>> 7;
        // Entry 2n is entry n shifted one bit with reduction, and entry 2n+1 is that value XOR
        // entry 1. This fills all 256 products using only shifts and XORs.
        for (int i = 2; i < 256; i += 2) {
            long[][] table = (long[][]) this.data;
            long[] half = table[i >> 1];
            long[] x = table[i];
            long halfHi = half[0];
            long halfLo = half[1];
            // The mask is all ones when the top bit is set. It applies the 0xE1 reduction constant
            // of the GCM field only then, without a branch.
            long mask = halfHi >> 63;
            long doubledHi = x[0] = (halfHi ^ 0xe100000000000000L & mask) << 1 | halfLo >>> 63;
            long doubledLo = x[1] = halfLo << 1 | -mask;
            long[] base = table[1];
            long[] next = table[i + 1];
            next[0] = doubledHi ^ base[0];
            next[1] = base[1] ^ doubledLo;
        }
    }

    // multiplies the 16-byte block in place using the precomputed table
    public void multiplyHashKey(byte[] k) {
        // initHashKey must run first. The bytes are consumed from last to first.
        long[] val = ((long[][]) data)[255 & k[15]];
        long hi = val[0];
        long lo = val[1];

        for (int i = 14; i >= 0; --i) {
            long[] tmp = ((long[][]) this.data)[255 & k[i]];
            // Each step shifts the accumulator 8 bits. The byte that falls off is folded back
            // through the reduction taps at shifts 0, 1, 2 and 7.
            long carry = lo << 56;
            lo = (lo >>> 8 | hi << 56) ^ tmp[1];
            hi = hi >>> 8 ^ tmp[0] ^ carry ^ carry >>> 1 ^ carry >>> 2 ^ carry >>> 7;
        }

        // The product overwrites the first 16 bytes of k.
        Pack.longToBigEndian(hi, k, 0);
        Pack.longToBigEndian(lo, k, 8);
    }

    /**
     * Entries from index on move up by count, entries pushed past the end are dropped, and the gap
     * is filled with -1. For example, index 2 and count 3 move old slot 2 to slot 5. Ranges
     * starting at or after index move up by the same amount.
     */
    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public void insertGap(int index, int count) {
        int[] iArr = (int[]) this.handle;
        if (iArr == null || index >= iArr.length) {
            return;
        }
        int i = index + count;
        ensureCapacity(i);
        // The array is read again because ensureCapacity may have replaced it.
        iArr = (int[]) this.handle;
        System.arraycopy(iArr, index, iArr, i, iArr.length - index - count);
        Arrays.fill(iArr, index, i, -1);
        List list = (List) this.data;
        if (list != null) {
            for (int size = list.size() - 1; size >= 0; size--) {
                RangeEntry rangeEntry = (RangeEntry) ((List) this.data).get(size);
                int start = rangeEntry.start;
                if (start >= index) {
                    rangeEntry.start = start + count;
                }
            }
        }
    }
    */

    /**
     * Ranges that start inside the removed span are deleted, and later ones shift down by count.
     * The freed tail is filled with -1.
     */
    /* Left out: library-internal role merged in by the shrinker; its library keeps its own and no app code uses it:
    public void removeRange(int index, int count) {
        int[] iArr = (int[]) this.handle;
        if (iArr == null || index >= iArr.length) {
            return;
        }
        int i = index + count;
        ensureCapacity(i);
        iArr = (int[]) this.handle;
        System.arraycopy(iArr, i, iArr, index, iArr.length - index - count);
        Arrays.fill(iArr, iArr.length - count, iArr.length, -1);
        List list = (List) this.data;
        if (list != null) {
            // The loop runs backwards so that remove(size) does not skip the next entry.
            for (int size = list.size() - 1; size >= 0; size--) {
                RangeEntry rangeEntry = (RangeEntry) ((List) this.data).get(size);
                int start = rangeEntry.start;
                if (start >= index) {
                    if (start < i) {
                        ((List) this.data).remove(size);
                    } else {
                        rangeEntry.start = start - count;
                    }
                }
            }
        }
    }

    public void destroyActionMode(SupportActionMode supportActionMode) {
        MessageHolder messageHolder = (MessageHolder) this.handle;
        ((ActionMode.Callback) messageHolder.first).onDestroyActionMode(messageHolder.findOrCreateItem(supportActionMode));
        AppCompatDelegateImpl appCompatDelegateImpl = (AppCompatDelegateImpl) this.data;
        if (appCompatDelegateImpl.actionModePopup != null) {
            appCompatDelegateImpl.window.getDecorView().removeCallbacks(appCompatDelegateImpl.showPopupRunnable);
        }
        if (appCompatDelegateImpl.actionModeView != null) {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = appCompatDelegateImpl.fadeAnimation;
            // Any running fade is cancelled so two animations never drive the same view.
            if (viewPropertyAnimatorCompat != null) {
                viewPropertyAnimatorCompat.cancel();
            }
            ViewPropertyAnimatorCompat fadeOut = ViewCompat.animate(appCompatDelegateImpl.actionModeView);
            fadeOut.alpha(0.0f);
            appCompatDelegateImpl.fadeAnimation = fadeOut;
            fadeOut.setListener(new FadeOutListener(2, this));
        }
        appCompatDelegateImpl.actionMode = null;
        ViewGroup viewGroup = appCompatDelegateImpl.subDecor;
        WeakHashMap weakHashMap = ViewCompat.animatorMap;
        ViewGroupCompat.requestApplyInsets(viewGroup);
        appCompatDelegateImpl.cleanUpActionMode();
    }

    public boolean prepareActionMode(SupportActionMode supportActionMode, Menu menu) {
        ViewGroup viewGroup = ((AppCompatDelegateImpl) this.data).subDecor;
        WeakHashMap weakHashMap = ViewCompat.animatorMap;
        ViewGroupCompat.requestApplyInsets(viewGroup);
        MessageHolder messageHolder = (MessageHolder) this.handle;
        ActionMode.Callback callback = (ActionMode.Callback) messageHolder.first;
        ActionModeWrapper wrappedMode = messageHolder.findOrCreateItem(supportActionMode);
        SimpleMap simpleMap = (SimpleMap) messageHolder.extra;
        // Menu wrappers are cached per menu, so repeated prepares reuse the same wrapper.
        Menu wrappedMenu = (Menu) simpleMap.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) messageHolder.second, (SupportMenu) menu);
            simpleMap.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu);
    }
    */

    public void save() {
        JSONArray jSONArray = new JSONArray();
        Iterator it = ((ArrayList) this.data).iterator();
        while (it.hasNext()) {
            ComicRecord comicRecord = (ComicRecord) it.next();
            Objects.requireNonNull(comicRecord);
            JSONObject jSONObject = new JSONObject();
            try {
                // Stored lists already use these one-letter keys, so renaming one changes the
                // persisted format. If a put fails, the partly filled object is still saved.
                jSONObject.put("s", comicRecord.index);
                jSONObject.put("l", comicRecord.size);
                jSONObject.put("v", comicRecord.enabled);
                jSONObject.put("as", comicRecord.maxItems);
                jSONObject.put("m", comicRecord.title);
                jSONObject.put("t", comicRecord.firstIndex);
                jSONObject.put("h", comicRecord.lastIndex);
                jSONObject.put("p", comicRecord.folder);
                jSONObject.put("u", comicRecord.uri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jSONArray.put(jSONObject);
        }
        SharedPreferences.Editor editor = ((SharedPreferences) this.handle).edit();
        editor.putString("folder_manager_list", jSONArray.toString());
        editor.apply();
        // Commit writes synchronously, so the list is on disk when save returns.
        editor.commit();
    }
}
