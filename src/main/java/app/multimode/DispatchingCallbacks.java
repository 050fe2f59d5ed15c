package app.multimode;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

/* Left out: used only with the library parts below:
import androidx.fragment.app.x0;
*/
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.bumptech.glide.Priority;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import app.codec.AccountUtil;
/* Left out: used only with the library parts below:
import actions.ActionCallback;
*/
import app.archive.BaseArchive;
/* Left out: used only with the library parts below:
import buffer.GrowingBuffer;
*/
import app.offline.OfflineCache;
import app.offline.CacheListener;
import app.cover2.CoverRequest;
import app.util.PrivateKeyInfoUtil;
import app.reader.ui3.ActionListener;
import app.reader.ui3.DialogCallback;
import app.reader.ui3.AlertDialogFragment;
/* Left out: used only with the library parts below:
import diskcache.CacheDirConfig;
import diskcache.CacheFactory;
import diskcache.ImageDiskCache;
import diskcache.ImageDiskCacheWrapper;
*/
import encoding.ForwardingOutputStream;
/* Left out: used only with the library parts below:
import encoding.PacketDataInput;
import encoding.PacketDataOutput;
import errors.SystemErrorCode;
import faults.FaultException;
*/
import app.folder.FileHeader;
import app.folder.ProviderCapability;
import app.folder.StorageProvider;
/* Left out: used only with the library parts below:
import fonts.ProviderQuery;
import hover.SubMenuRunnable;
*/
import com.bumptech.glide.load.data.DataFetcher;
/* Left out: used only with the library parts below:
import menu.MenuEntry;
import menu.MenuInfo;
import menu.MenuPresenterCallback;
import menu.MenuTree;
import menu.NestedMenuPopup;
*/
import app.comic.editor.ApplyMetadataDialog;
import app.adapter.FileListener;
import app.parser.ComicParserFactory;
/* Left out: used only with the library parts below:
import pdu.PduFlag;
import pdu.PduType;
import pdu.RpcException;
import pdupackets.RequestPacket;
import pdupackets.ResponsePacket;
import pool.PoolEntry;
*/
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbListener;
import app.reader2.ReaderUiRunnable;
import app.reader2.UiUpdateRunnable;
import app.reader.ui.ComicOpenTask;
import app.reader.ui.ReaderFragment;
import app.ui4.ViewLookup;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
/* Left out: used only with the library parts below:
import recycler.BoundsCallback;
import recycler.ItemLayoutParams;
import refs.IntRef;
import refs.LongRef;
import rpctypes.WideString;
import schema.VersionMigration;
*/
import app.pridatro.SearchFragment;
/* Left out: used only with the library parts below:
import shareinfo.ShareInfoArray;
import shareinfo.ShareInfoContainer;
import shareinfo.ShareInfoEntry;
import shareops.ShareEnumResponse;
import shareops.ShareOperation;
import shares.NetShare;
import signal.CancelListener;
import smb.SmbException;
import snackbar.SnackbarBuilder;
*/
import app.library.AppStateHolder;
import app.prefs.ArchiveReader;
/* Left out: used only with the library parts below:
import transport.PacketChannel;
*/
import app.metadata.util.ConnectionType;
import app.cover.UiRunnable;
import app.util.PathUtils;
/* Left out: used only with the library parts below:
import viewaction.ViewCommand;
import viewsupport.InsetsListener;
import viewsupport.WindowInsetsState;
import widget.DismissListener;
import widget.PopupListener;
import windowui.PanelState;
import windowui.WindowDelegate;
*/

/**
 * One class serves many callback interfaces. The kind set by the constructor picks the branch in
 * methods that switch on it, and target holds the object each callback casts to. A method called
 * on an instance whose target has another type fails with ClassCastException.
 */
public class DispatchingCallbacks
        implements DataFetcher,
        DialogCallback,
        FileListener,
        BreadcrumbListener,
        CacheListener,
/* Left out with the library parts below:
        InsetsListener,
*/
        ActionListener,
/* Left out with the library parts below:
        ProgressListener,
        MenuPresenterCallback,
        CacheFactory,
        ViewCommand,
        PageChangeCallback,
        DismissListener,
        PopupListener,
        ProviderQuery,
*/
        Runnable
{
    public final int kind;
    public Object target;
    // Kind 10 runnable: the opened archive and its ComicInfo text.
    public Object archive;
    public Object xml;

    private final void noopR() {
    }

    private final void noopM() {
    }

    private final void noopN() {
    }

    private final void noopO() {
    }

    private final void noopP() {
    }

    private final void noopQ() {
    }

    public DispatchingCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 10 runnable from ComicOpenTask (EditComicActivity): hands the opened archive and its
     * ComicInfo text, null when the archive has none, to the activity on the UI thread.
     */
    public DispatchingCallbacks(Object target, Object archive, Object xml, int kind) {
        this.kind = kind;
        this.target = target;
        this.archive = archive;
        this.xml = xml;
    }

    /**
     * Kind 27 keeps the migration map for addMigrations. Every other kind gets a deque sized for
     * the 20-entry cap in addToPool.
     */
    /* Left out: library parts merged here (Room's migration map, a pool deque); no caller builds these kinds.
    public DispatchingCallbacks(int kind) {
        this.kind = kind;

        switch (kind) {
            case 27:
                this.target = new LinkedHashMap<>();
                break;

            default:
                int cap = 20;
                this.target = new ArrayDeque<>(cap);
        }
    }
    */

    /**
     * target stays null here.
     */
    public DispatchingCallbacks(int kind, boolean ignored) {
        this.kind = kind;
    }

    /**
     * Kind 15 holds the cache config that build() reads.
     */
    /* Left out: Glide's internal disk-cache factory (kind 15); nothing builds it.
    public DispatchingCallbacks(Context ctx) {
        this.kind = 15;
        CacheDirConfig builder = new CacheDirConfig(ctx);
        this.target = builder;
    }

    */
    /**
     * Kind 24 holds an unstable client. It is null when no provider matches the uri, and query and
     * close both accept that.
     */
    /* Left out: androidx font provider client (kind 24); nothing builds it.
    public DispatchingCallbacks(Context ctx, Uri uri) {
        this.kind = 24;
        ContentResolver resolver = ctx.getContentResolver();
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        this.target = client;
    }
    */

    /**
     * An empty list returns normally. Otherwise the exception is built from the iterator at its
     * first element.
     */
    /* Left out: library helpers (RecyclerView ViewBoundsCheck callback); no caller.
    public static void throwIfNotEmpty(List iterator) {
        Iterator itr = iterator.iterator();
        if (itr.hasNext()) {
            throw PathUtils.unexpectedElement(itr);
        }
    }

    @Override
    public int getBottomWithMargin(View view) {
        ViewGroup.MarginLayoutParams params = (ItemLayoutParams) view.getLayoutParams();
        return androidx.recyclerview.widget.RecyclerView.LayoutManager.J(view) + params.bottomMargin;
    }
    */

    @Override
    public void cleanup() {
    }

    /* Left out: library pool helper; no caller.
    public PoolEntry newListener() {
        return new PoolEntry(this);
    }
    */

    @Override
    public Object loadData(Priority priority) {
        try {
            CoverRequest request = (CoverRequest) this.target;
            boolean isBlurred = request.fromFile;
            Context context = request.context;
            boolean isTemp = request.cached;
            BaseArchive providedArchive = request.source;
            int index = request.pageIndex;
            File cacheFile = request.file;
            int archiveType = request.sourceType;

            // For source type 3, only an existing, non-empty cache file is streamed. Otherwise the
            // exception is printed and null returned.
            if (archiveType == 3) {
                try {
                    if (cacheFile == null || !cacheFile.exists() || cacheFile.length() == 0L) {
                        throw null;
                    }
                    return new FileInputStream(cacheFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            } else if (archiveType == 1 && isBlurred) {
                if (cacheFile.exists() && cacheFile.length() != 0L) {
                    return new FileInputStream(cacheFile);
                }

                ComicBookData data = request.comicBook;
                try {
                    BaseArchive archiveToUse = providedArchive;
                    // The method opens its own archive when none was given or the given one is not
                    // open.
                    if (providedArchive == null || !providedArchive.open) {
                        KuroReaderApp app = KuroReaderApp.getInstance();
                        boolean isMinimal = app.isMinimalMode();
                        // In minimal mode only content paths can be opened, and any other path
                        // yields null.
                        if (isMinimal) {
                            if (AccountUtil.isContentPath(data.filepath)) {
                                FileHeader header = new FileHeader();
                                header.provider = data.fileSource;
                                String filename = data.FILENAME;
                                header.filename = filename;
                                header.size = data.fileSize;
                                header.path = data.filepath + "/" + filename;
                                String rawUri = data.uri;
                                // Without a stored uri, the uri is built from the folder path plus
                                // file name.
                                if (rawUri == null) {
                                    String filepath = data.filepath + "/" + filename;
                                    Uri uri = AccountUtil.pathToUri(filepath);
                                    header.uri = uri;
                                } else {
                                    Uri uri = Uri.parse(rawUri);
                                    header.uri = uri;
                                }
                                header.extension = data.type;
                                archiveToUse = ComicParserFactory.openHeader(context, header);
                            } else {
                                archiveToUse = null;
                            }
                        } else {
                            // filepath may name the archive itself or a folder holding FILENAME.
                            File file = new File(data.filepath);
                            if (file.isFile()) {
                                archiveToUse = ComicParserFactory.openPath(context, data.filepath);
                            } else {
                                archiveToUse = ComicParserFactory.openPath(context, data.filepath + "/" + data.FILENAME);
                            }
                        }
                    }

                    BaseArchive finalArchive = archiveToUse;
                    if (finalArchive != null) {
                        // Cached requests render at most 600 px, others 800 px.
                        int maxDimension = isTemp ? 600 : 800;

                        Bitmap image = finalArchive.blurPage(index, maxDimension);

                        if (image == null) {
                            if (finalArchive != providedArchive) {
                                finalArchive.close();
                            }
                            return null;
                        }

                        // The parent directory must exist before the output stream can be created.
                        File parentDir = new File(cacheFile.getParent());
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }

                        FileOutputStream output = new FileOutputStream(cacheFile);
                        image.compress(Bitmap.CompressFormat.JPEG, 70, output);
                        output.close();

                        // An archive passed in by the request stays open for its owner.
                        if (finalArchive != providedArchive) {
                            finalArchive.close();
                        }
                        // The bitmap is no longer needed once written, because the caller reads
                        // the JPEG from disk.
                        image.recycle();
                        return new FileInputStream(cacheFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            // Other sources with fromFile set render too. Cached requests use a temp thumbnail
            // file per page index, and others use the request's file.
            if (isBlurred) {
                if (isTemp) {
                    File tempFile = Utils.getTempThumbFile(index);
                    if (!tempFile.exists() || tempFile.length() == 0L) {
                        return writeThumbnail(tempFile, index);
                    }

                    return new FileInputStream(Utils.getTempThumbFile(index));
                }

                if (cacheFile.exists() && cacheFile.length() != 0L) {
                    return new FileInputStream(cacheFile);
                }

                return writeThumbnail(cacheFile, index);
            }

            // Without fromFile, the page bytes are streamed straight from the request's archive.
            return providedArchive.openPageStream(index);
        } catch (Throwable thrown) {
            // Checked exceptions leave as unchecked, since the interface method declares none.
            throw rethrow(thrown);
        }
    }

    /* Left out: androidx.biometric fragment observer (library internals).
    @Override
    public void F(Object value) {
        CharSequence sequence = (CharSequence) value;
        androidx.biometric.o_2 fragment = (androidx.biometric.o_2) target;
        if (sequence != null) {
            if (fragment.d0()) {
                fragment.i0(sequence);
            }
            fragment.u2.d(null);
        }
    }
    */

    @Override
    public void onCancel2() {
        int type = this.kind;
    }

    /* Left out: DCE/RPC NetrShareEnum client copied from com.rapid7 dcerpc; smb/SmbProvider uses the real ServerService.getShares0().
    // Enumerates the server's shares, following the resume handle until the listing is complete.
    public ArrayList listShares() {
        try {
            ArrayList list = new ArrayList();
            LongRef holder = new LongRef();
            // Each pass sends one enumeration request with the current resume handle. The loop
            // repeats until the server returns status 0.
            outer: while (true) {
                long value = holder.value;
                short code = ShareOperation.NetrShareEnum.opNum;
                SystemErrorCode[] statuses = { SystemErrorCode.ERROR_MORE_DATA, SystemErrorCode.ERROR_SUCCESS };
                SaveState session = (SaveState) target;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ActionCallback callback = new ActionCallback(stream);
                RequestPacket requestBase = new RequestPacket();
                PduType type = PduType.REQUEST;
                requestBase.type = type;
                AtomicInteger counter = (AtomicInteger) session.callIds;
                // Every request takes a fresh call id from the counter shared by the session.
                int current = counter.getAndIncrement();
                requestBase.callId = current;

                // The request always goes out as one fragment.
                requestBase.flags = EnumSet.of(PduFlag.FIRST_FRAGMENT, PduFlag.LAST_FRAGMENT);
                requestBase.opNum = code;

                GrowingBuffer bytes = new GrowingBuffer();

                ForwardingOutputStream forwarder = new ForwardingOutputStream(bytes);
                DataOutputStream stream2 = new DataOutputStream(forwarder);
                PacketDataOutput dataOuut = new PacketDataOutput(stream2);
                // This is a fixed request body. Its last word is the resume handle, cut to 32
                // bits.
                dataOuut.writeInt(0);
                dataOuut.writeInt(0);
                dataOuut.writeInt(0);
                dataOuut.writeInt(131072);
                dataOuut.writeInt(0);
                dataOuut.writeInt(0);
                dataOuut.writeInt(1048576);
                dataOuut.writeInt(131076);
                dataOuut.writeInt((int) value);

                requestBase.stub = bytes.toBytes();
                requestBase.writeTo(callback);
                byte[] capacity = stream.toByteArray();

                int netbiosCapacity = session.maxReceiveSize;
                // The reply buffer is sized to the session's maximum receive size.
                byte[] netbios = new byte[netbiosCapacity];

                IntRef benchmark = new IntRef();
                int bytelength = session.transact(capacity, netbios);

                benchmark.value = bytelength;

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ResponsePacket responseBase = new ResponsePacket();
                PduType packetType2 = PduType.RESPONSE;
                responseBase.type = packetType2;
                // This reassembles a fragmented reply. Each fragment's stub is appended until one
                // has LAST_FRAGMENT set. Later fragments come from the channel and overwrite
                // netbios from offset 0.
                while (true) {
                    int netbiosLength = benchmark.value;
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(netbios, 0, netbiosLength);

                    ArchiveReader smbStream = new ArchiveReader(inputStream);
                    responseBase.readFrom(smbStream);
                    byte[] responseBuffer = responseBase.stub;
                    outputStream.write(responseBuffer);

                    if (responseBase.flags.contains(PduFlag.LAST_FRAGMENT)) {
                        break;
                    }

                    PacketChannel socket = (PacketChannel) session.channel;
                    byte[] smbBuffer = socket.receive();

                    System.arraycopy(smbBuffer, 0, netbios, 0, smbBuffer.length);
                    benchmark.value = smbBuffer.length;
                }

                byte[] responseBytes = outputStream.toByteArray();
                ByteArrayInputStream responseStream = new ByteArrayInputStream(responseBytes);

                ArchiveReader readerStream = new ArchiveReader(responseStream);

                // responseBase is reused for every fragment, so this type is the one from the last
                // fragment read.
                PduType expected = responseBase.type;
                int attempt = 0;

                if (expected != packetType2) {
                    if (expected != PduType.FAULT && expected != PduType.REJECT) {
                        String errorText = "Expected PDU " + PduType.RESPONSE + " but got: " + expected;
                        throw new IOException(errorText);
                    } else {
                        // A FAULT or REJECT body becomes a FaultException carrying its first int.
                        // Any other unexpected type becomes an IOException.
                        int code2 = -1;

                        try {
                            code2 = ((PacketDataInput) readerStream.input).readInt();
                        } catch (EOFException eof) {
                            // A truncated fault body leaves the code at -1.
                        }

                        throw new FaultException(code2);
                    }
                }

                ShareEnumResponse responseUnwrap = new ShareEnumResponse();
                responseUnwrap.readFrom(readerStream);
                int status = responseUnwrap.returnValue;
                // The status must equal ERROR_MORE_DATA or ERROR_SUCCESS. Anything else throws
                // RpcException with the code in 8-digit hex and, when byValue knows it, the name
                // in parentheses. For example, status 5 prints "0x00000005" and then the name.
                do {
                    if (attempt >= statuses.length) {
                        HashMap table = SystemErrorCode.byValue;
                        Object item = table.get(status);
                        Object displayItem = item == null ? "" : "(" + item + ")";
                        String errorText = "NetrShareEnum[0]";
                        Object[] args = new Object[3];
                        args[0] = errorText;
                        args[1] = status;
                        args[2] = displayItem;
                        String message = String.format("%s returned error code: 0x%08X %s", args);
                        RpcException fault = new RpcException(message, 0);
                        table.get(status);
                        throw fault;
                    }

                    attempt++;
                } while (statuses[attempt - 1] == null
                        || statuses[attempt - 1].value != status);

                // A null container, array or entry list adds nothing. A null entry adds a null
                // element, and an entry with no name gives a NetShare with a null label.
                ShareInfoContainer unwrapResult = responseUnwrap.container;
                if (unwrapResult != null) {
                    ShareInfoArray shareInfo = unwrapResult.array;
                    if (shareInfo != null) {
                        ShareInfoEntry[] infoArray = shareInfo.entries;
                        if (infoArray != null) {
                            int total = infoArray.length;
                            for (int index = 0; index < total; index++) {
                                ShareInfoEntry entryInfo = infoArray[index];

                                NetShare nodeInfo = null;
                                if (entryInfo != null) {
                                    WideString namedInfo = entryInfo.name;
                                    String label = null;

                                    if (namedInfo != null) {
                                        label = namedInfo.value;
                                    }
                                    nodeInfo = new NetShare(label);
                                }
                                list.add(nodeInfo);
                            }
                        }
                    }
                }

                // Any status other than 0 asks for another page. The handle must be present and
                // differ from the current one, otherwise the same request would repeat forever.
                int resultCode = responseUnwrap.returnValue;
                if (resultCode != 0) {
                    Long marker = responseUnwrap.resumeHandle;
                    if (marker == null) {
                        String err5 = "NetrShareEnum resume handle null.";
                        SmbException ex = new SmbException(err5);
                        throw ex;
                    }

                    long markerValue = marker;
                    long totalValue = holder.value;
                    if (markerValue == totalValue) {
                        String err6 = "NetrShareEnum resume handle not updated.";
                        SmbException ex = new SmbException(err6);
                        throw ex;
                    }

                    // The next handle is the returned marker plus the previous value. For example,
                    // from 0 a marker of 10 gives 10, and then a marker of 5 gives 15.
                    holder.value = marker.longValue() + totalValue;
                    continue;
                }

                break outer;
            }
            return list;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    */

    public FileInputStream writeThumbnail(File file, int i) {
        Exception error = null;
        BaseArchive archive = null;
        CoverRequest request = (CoverRequest) target;

        try {
            BaseArchive archive2 = request.source;
            archive = archive2;
        } catch (Exception e) {
            error = e;
            error.printStackTrace();
            return null;
        }

        BaseArchive currentArchive = request.source;
        boolean isBlurred = request.cached;

        Context context = request.context;
        ComicBookData bookData = request.comicBook;

        try {
            // The archive is opened from the book's path only when the request has none or it is
            // closed. Without book data the result is null.
            if (currentArchive == null || !currentArchive.open) {
                if (bookData != null) {
                    boolean isArchive = new File(bookData.filepath).isFile();
                    if (isArchive) {
                        archive = ComicParserFactory.openPath(context, bookData.filepath);
                    } else {
                        archive = ComicParserFactory.openPath(context, bookData.filepath + "/" + bookData.FILENAME);
                    }
                } else {
                    archive = null;
                }
            }

            if (archive == null) {
                return null;
            }

            // Cached requests give 600 px at quality 70, others 800 px at quality 90.
            int maxDimension = isBlurred ? 600 : 800;
            Bitmap image = archive.blurPage(i, maxDimension);

            if (image == null) {
                if (archive != currentArchive) {
                    archive.close();
                }
                return null;
            }

            File cacheDir = new File(file.getParent());
            if (!cacheDir.exists()) {
                new File(file.getParent()).mkdirs();
            }

            FileOutputStream outputStream = new FileOutputStream(file);
            int quality = isBlurred ? 70 : 90;
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

            image.compress(format, quality, outputStream);
            outputStream.close();

            // The archive is closed here only when this method opened it.
            if (archive != currentArchive) {
                archive.close();
            }
            image.recycle();
            return new FileInputStream(file);
        } catch (Exception e) {
            error = e;
        }

        error.printStackTrace();
        return null;
    }

    /* Left out: library stream/RecyclerView/pool helpers; no caller.
    // Read unsigned 16-bit big-endian integer
    public int readUnsignedShort() throws IOException {
        InputStream stream = (InputStream) target;
        // The two bytes are read high first. At end of stream read returns -1, and the masks turn
        // it into 0xFF, so a short stream gives 0xFFFF or 0xFF in the low byte instead of an
        // exception.
        int high = (stream.read() << 8) & 0xFF00;
        int low = stream.read() & 0xFF;
        return high | low;
    }

    public void onRefresh() {
        androidx.fragment.app.v_2 activity = (androidx.fragment.app.v_2) target;
        activity.d.P();
    }

    public void addToPool(PoolEntry obj) {
        ArrayDeque deque = (ArrayDeque) target;
        // Entries past 20 are dropped rather than pooled.
        if (deque.size() < 20) {
            deque.offer(obj);
        }
    }

    // Remove child view at specified index
    public void removeChildAt(int index) {
        RecyclerView rv = (RecyclerView) target;

        View child = rv.getChildAt(index);
        if (child != null) {
            rv.r(child);
            child.clearAnimation();
        }

        rv.removeViewAt(index);
    }

    // Skip specified number of bytes
    public long skipBytes(long bytesToSkip) throws IOException {
        InputStream stream = (InputStream) target;
        // A negative count skips nothing.
        if (bytesToSkip < 0L) {
            return 0L;
        }

        long remaining = bytesToSkip;
        while (remaining > 0L) {
            long skipped = stream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
            } else {
                // skip may return 0 before end of stream. Reading one byte tells a stalled skip
                // from the end, and -1 stops the loop.
                int nextByte = stream.read();
                if (nextByte != -1) {
                    skipped = 1L;
                    remaining -= skipped;
                } else {
                    break;
                }
            }
        }

        // This returns the bytes actually passed. For example, a request of 10 with end of stream
        // after 4 returns 4.
        return bytesToSkip - remaining;
    }
    */

    @Override
    public void onDone() {
        // This posts to the main looper, so it may be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UiUpdateRunnable(this, 0));
    }

    @Override
    public void onFileLongPress(View view, FileHeader folder, int xoff, int yoff) {
        if (folder.folder) {
            AdvancedFilePickerBrowser browser = (AdvancedFilePickerBrowser) target;
            StorageProvider provider = (StorageProvider) browser.navigator.comicInfo;
            provider.listRecent().contains(ProviderCapability.FOLDER_OPTIONS);
        }
    }

    /* Left out: Glide disk-cache factory and material SwipeDismissBehavior callback (library internals).
    @Override
    public ImageDiskCache build() {
        File directory = ((CacheDirConfig) target).context.getCacheDir();
        // getCacheDir may be null, in which case no cache is built.
        File diskCacheDir = directory == null ? null : new File(directory, "image_manager_disk_cache");

        // mkdirs returns false when the directory already exists, so an existing directory is also
        // accepted.
        if (diskCacheDir != null
                && (diskCacheDir.mkdirs() || diskCacheDir.exists() && diskCacheDir.isDirectory())) {
            ImageDiskCacheWrapper cache;
            // There is one wrapper per process. The first directory wins, and later calls return
            // the same instance whatever context they hold.
            synchronized (ImageDiskCacheWrapper.class) {
                if (ImageDiskCacheWrapper.instance == null) {
                    ImageDiskCacheWrapper.instance = new ImageDiskCacheWrapper(diskCacheDir);
                }
                cache = ImageDiskCacheWrapper.instance;
            }
            return cache;
        }

        return null;
    }

    @Override
    public boolean onSwipe(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;
        boolean slideToHide = behavior.v(view);
        if (slideToHide) {
            int layoutDirection = view.getLayoutDirection();
            boolean isRtl = layoutDirection == 1;

            int swipeDirection;

            if (behavior.e == 0 && isRtl
                    || behavior.e == 1 && !isRtl) {
                swipeDirection = -view.getWidth();
            } else {
                swipeDirection = view.getWidth();
            }

            // Move view horizontally to exit screen
            view.offsetLeftAndRight(swipeDirection);
            // The view is made fully transparent as well as moved off screen.
            view.setAlpha(0.0f);
            ActionCallback callback = behavior.b;
            if (callback != null) {
                callback.onViewDismissed(view);
            }

            return true;
        }

        return false;
    }
    */

    @Override
    public void cancel() {
    }

    /* Left out: androidx font provider client, appcompat panel callback and snackbar insets (library internals).
    @Override
    public void close() {
        // A null client is left alone. Only the first applicable close path runs: AutoCloseable,
        // then ExecutorService, then release.
        try {
            ContentProviderClient client = (ContentProviderClient) this.target;
            if (client != null) {
                ExecutorService executorService;
                boolean supportsClose = client instanceof AutoCloseable;
                if (supportsClose) {
                    AutoCloseable closeable = (AutoCloseable) client;
                    closeable.close();
                    return;
                }

                supportsClose = client instanceof ExecutorService;
                if (supportsClose) {
                    executorService = (ExecutorService) client;
                    androidx.emoji2.text.a0_2.w(executorService);
                    return;
                }

                client.release();
                return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onPanelClosed(MenuTree menu, boolean hideEvent) {
        WindowDelegate host = (WindowDelegate) target;

        // Closing a submenu is handled on the panel of its root menu.
        MenuTree rootMenu = menu.getRoot();
        boolean isExpanded = rootMenu != menu;
        if (isExpanded) {
            menu = rootMenu;
        }

        PanelState[] panels = host.panels;
        int count = panels != null ? panels.length : 0;
        int i = 0;
        PanelState panel;

        // The panels are searched in order. When none holds the menu, nothing is closed.
        while (true) {
            if (i >= count) {
                panel = null;
                break;
            }

            panel = panels[i];
            boolean found = panel != null && panel.menu == menu;
            if (found) {
                break;
            }

            i++;
        }

        if (panel != null) {
            // For a submenu, the close is dispatched with the root menu first, and then the panel
            // closes as a hide event.
            if (isExpanded) {
                host.dispatchPanelClosed(panel.featureId, panel, rootMenu);
                host.closePanel(panel, true);
            } else {
                host.closePanel(panel, hideEvent);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient client = (ContentProviderClient) this.target;
        if (client == null) {
            return null;
        } else {
            try {
                // The selection is fixed, and selectionArgs supplies its single value.
                String selection = "query = ?";
                return client.query(uri, projection, selection, selectionArgs, null, null);
            } catch (RemoteException e) {
                Log.w("FontsProvider", "Unable to query the content provider", e);
                return null;
            }
        }
    }

    @Override
    public WindowInsetsState onApplyWindowInsets(View view, WindowInsetsState windowInsets) {
        SnackbarBuilder builder = (SnackbarBuilder) target;

        builder.bottomInset = windowInsets.getBottomInset();
        builder.leftInset = windowInsets.getLeftInset();
        builder.rightInset = windowInsets.getRightInset();
        builder.updateMargins();

        return windowInsets;
    }
    */

    @Override
    public void onAction() {
        int type = this.kind;

        // Kind 6 targets ApplyMetadataDialog, and every other kind is taken to be SearchFragment.
        switch (type) {
            case 6: {
                ((ApplyMetadataDialog) target).dismiss();
                return;
            }
            default: {
                ((SearchFragment) target).dismiss();
                return;
            }
        }
    }

    @Override
    public String getId() {
        CoverRequest request = (CoverRequest) this.target;
        int sourceType = request.sourceType;

        ComicBookData bookData = request.comicBook;
        int page = request.pageIndex;

        // Builds the cache key for a page. Index 0 gives path/FILENAME@page, for example
        // "dir/book.cbz@3". Index 1 gives archivePath@page, and any other index gives "null@page".
        switch (ConnectionType.indexOf(sourceType)) {
            case 0: {
                StringBuilder builder = new StringBuilder();
                builder.append(bookData.filepath);
                builder.append("/");
                builder.append(bookData.FILENAME);
                builder.append("@");
                builder.append(page);
                return builder.toString();
            }

            case 1: {
                BaseArchive source = request.source;
                return source.archivePath + "@" + page;
            }

            case 2: {
                throw null;
            }

            default:
                break;
        }

        return "null@" + page;
    }

    /* Left out: library page callback; no caller.
    @Override
    public void onScrolled(int i) {
    }
    */

    @Override
    public void onProgress(int event) {
        ModularReaderActivity activity = (ModularReaderActivity) target;
        activity.runOnUiThread(new ReaderUiRunnable(activity, event, 1));
    }

    /* Left out: RecyclerView ViewBoundsCheck callback (library).
    @Override
    public int getAvailableHeight() {
        androidx.recyclerview.widget.RecyclerView.LayoutManager layout = (androidx.recyclerview.widget.RecyclerView.LayoutManager) target;
        return layout.L - layout.getPaddingBottom();
    }
    */

    @Override
    public void onFileClick(View view, FileHeader file) {
        AdvancedFilePickerBrowser browser = (AdvancedFilePickerBrowser) target;

        if (file.folder) {
            boolean isVisible = file.visible;
            if (isVisible) {
                browser.setCurrentFolder(file);
                return;
            }

            app.dialogs.MessageDialog.show(browser.requireContext(), R.drawable.ic_folder_lock_outline,
                    browser.requireContext().getString(R.string.folder_not_read), null);
        }
    }

    /* Left out: RecyclerView ViewBoundsCheck callback (library).
    @Override
    public int getTopWithMargin(View view) {
        ViewGroup.MarginLayoutParams params = (ItemLayoutParams) view.getLayoutParams();
        int top = androidx.recyclerview.widget.RecyclerView.LayoutManager.P(view);
        return top - params.topMargin;
    }
    */

    @Override
    public void onMessage(String body) {
        ModularReaderActivity activity = (ModularReaderActivity) target;
        activity.runOnUiThread(new UiRunnable(this, 4, body));
    }

    /* Left out: appcompat cascading menu callbacks and a library cancel hook (internals).
    @Override
    public void scheduleSubMenu(MenuTree menu, MenuEntry view) {
        NestedMenuPopup host = (NestedMenuPopup) this.target;
        Handler handler = host.handler;
        // All pending callbacks are cleared, not only those for this menu.
        handler.removeCallbacksAndMessages(null);

        ArrayList expandedItems = host.showingMenus;
        int count = expandedItems.size();
        int i = 0;
        int foundIndex = -1;

        while (true) {
            if (i >= count) {
                break;
            }

            MenuInfo element = (MenuInfo) expandedItems.get(i);
            if (menu == element.menu) {
                foundIndex = i;
                break;
            }

            i++;
        }

        // A menu that is not currently showing schedules nothing.
        if (foundIndex == -1) {
            return;
        }

        MenuInfo targetItem = null;
        int nextIndex = foundIndex + 1;
        int nextItemIndex = expandedItems.size();

        // The next showing level, if any, is passed along. For the last level it stays null.
        if (nextIndex < nextItemIndex) {
            MenuInfo nextItem = (MenuInfo) expandedItems.get(nextIndex);
            targetItem = nextItem;
        }

        // The menu is used as the token, so onMenuItemClick can cancel exactly this runnable. It
        // runs 200 ms later.
        handler.postAtTime(new SubMenuRunnable(this, targetItem, view, menu, 1),
                menu,
                SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public void onMenuItemClick(MenuTree menu, MenuItem item) {
        NestedMenuPopup host = (NestedMenuPopup) this.target;
        Handler handler = host.handler;
        // Only callbacks posted with this menu as token are removed.
        handler.removeCallbacksAndMessages((Object) menu);
    }

    @Override
    public void onCancel() {
        x0 activity = (x0) target;
        activity.a();
    }
    */

    @Override
    public void onDismiss() {
        int type = this.kind;
    }

    @Override
    public void onError(int error) {
        ModularReaderActivity activity = (ModularReaderActivity) target;
        activity.runOnUiThread(new ReaderUiRunnable(activity, error, 0));
    }

    /* Left out: library page/menu callbacks (appcompat internals).
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onMenuOpened(MenuTree menu) {
        WindowDelegate host = (WindowDelegate) target;
        MenuTree rootMenu = menu.getRoot();

        boolean isRoot = rootMenu == menu;

        // The window callback hears only about root menus, only while the action bar is shown and
        // the host is not destroyed. The method returns true in every case.
        if (isRoot) {
            if (host.actionBarShown) {
                Window window = host.window;
                Window.Callback callback = window.getCallback();
                if (callback != null) {
                    if (!host.destroyed) {
                        callback.onMenuOpened(108, menu);
                    }
                }
            }
        }

        return true;
    }
    */

    @Override
    public void onConfirm() {
        int type = this.kind;

        // Kind 9 goes back from the reader, kind 10 enables double-page automap, and every other
        // kind finishes the edit activity.
        switch (type) {
            case 9: {
                ComicOpenTask task = (ComicOpenTask) target;
                ReaderFragment fragment = (ReaderFragment) task.owner;
                fragment.readerActivity.onBackPressed();
                return;
            }
            case 10: {
                ReaderFragment fragment = (ReaderFragment) target;
                SharedPreferences.Editor editor = (SharedPreferences.Editor) fragment.settings.editor;
                editor.putBoolean("double_page_automap", true);
                editor.apply();
                editor.commit();

                KuroReaderApp app = KuroReaderApp.getInstance();
                // This stops the double-page dialog from being shown again.
                app.prefs.saveBoolean("DialogShow_double_page", false);
                return;
            }
            default: {
                ComicOpenTask task = (ComicOpenTask) target;
                EditComicActivity activity = (EditComicActivity) task.owner;
                activity.finish();
                return;
            }
        }
    }

    /* Left out: library page callback; no caller.
    @Override
    public void onPageScrolled(int i, float offset) {
    }
    */

    @Override
    public void onCacheReady(OfflineCache info) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.iconRes = R.drawable.ic_file_outline;
        dialog.setContent(
                R.string.cache_outdated,
                R.string.cache_outdated_message,
                true,
                true,
                new AppStateHolder(this, info));
        dialog.show(((ModularReaderActivity) this.target).getSupportFragmentManager(), "entryChangedDialog");
    }

    /* Left out: RecyclerView bounds callback, Room migration container and BouncyCastle GCM table multiplier (library copies; no caller).
    @Override
    public View getViewAt(int index) {
        return ((androidx.recyclerview.widget.RecyclerView.LayoutManager) this.target).F(index);
    }

    public void addMigrations(VersionMigration... migrations) {
        for (VersionMigration migration : migrations) {
            int start = migration.startVersion;
            int end = migration.endVersion;

            LinkedHashMap map = (LinkedHashMap) this.target;
            // Migrations are keyed by start version, then by end version in a sorted map.
            Integer key = start;

            Object existing = map.get(key);
            TreeMap map2;
            if (existing == null) {
                map2 = new TreeMap();
                map.put(key, map2);
            } else {
                map2 = (TreeMap) existing;
            }

            // A second migration for the same start and end replaces the first, with a warning.
            // For example, two 1→2 migrations keep the later one.
            boolean containsKey = map2.containsKey(end);
            if (containsKey) {
                Object oldMigration = map2.get(end);
                String name = "ROOM";
                StringBuilder builder = new StringBuilder();
                builder.append("Overriding migration ");
                builder.append(oldMigration);
                builder.append(" with ");
                builder.append(migration);
                String msg = builder.toString();
                Log.w(name, msg);
            }

            map2.put(end, migration);
        }

    }

    @Override
    public int getTopPadding() {
        return ((androidx.recyclerview.widget.RecyclerView.LayoutManager) this.target).getPaddingTop();
    }

    // Multiplies the state in place, one byte at a time, using the precomputed 256-entry table.
    @Override
    public void encryptBlock(long[] state) {
        long[] tempState = new long[4];
        long[][] table = (long[][]) this.target;

        // The accumulator starts from the table row for the most significant byte of state, byte 7
        // of state[3]. The loop then takes the other 31 bytes from high to low.
        long lastByte = state[3] >>> 56;
        int lastIndex = ((int) lastByte) & 0xFF;

        long[] row = table[lastIndex];
        PrivateKeyInfoUtil.copy(row, tempState);

        // Each round picks the word with round >>> 3 and the bit offset with (round & 7) << 3. For
        // example, round 30 reads word 3 at shift 48, and round 0 reads the lowest byte of
        // state[0].
        for (int round = 30; round >= 0; round--) {
            long s0 = tempState[0];
            long s1 = tempState[1];
            long s2 = tempState[2];
            long s3 = tempState[3];

            // This shifts the 256-bit accumulator left by one byte across the four words. The byte
            // pushed out of s3 is folded back into word 0 through shifts of 0, 2, 5 and 10. Those
            // are the bits set in the constant used in precomputeTable. The widest term, carry <<
            // 10, needs at most 18 bits, so it never leaves word 0.
            long carry = s3 >>> 56;
            long twoShift = carry ^ (carry << 2);
            long feedback = twoShift ^ (carry << 5) ^ (carry << 10);

            tempState[0] = (s0 << 8) ^ feedback;
            tempState[1] = (s1 << 8) | (s0 >>> 56);
            tempState[2] = (s2 << 8) | (s1 >>> 56);
            tempState[3] = (s3 << 8) | (s2 >>> 56);

            byte indexByte = (byte) (state[round >>> 3] >>> ((round & 0x07) << 3));
            int tableIndex = indexByte & 0xFF;

            long[] stepRow = table[tableIndex];
            PrivateKeyInfoUtil.xor(stepRow, tempState, tempState);
        }

        // The product overwrites the caller's array, and tempState keeps state intact until this
        // copy.
        PrivateKeyInfoUtil.copy(tempState, state);
    }

    // Builds the 256-entry multiplication table for the key; skipped when the key is unchanged.
    @Override
    public void precomputeTable(long[] keyState) {
        int[] arrayDim = null;
        long[][] table = (long[][]) this.target;
        // On first use this allocates a 256×4 table. Row 0 stays all zeros and is never written
        // later.
        if (table == null) {
            arrayDim = new int[2];
            arrayDim[1] = 4;
            arrayDim[0] = 256;
            this.target = (long[][]) Array.newInstance(long.class, arrayDim);
        } else {
            // Row 1 always holds a copy of the key. If all four words match, the table is still
            // valid for this key and the rebuild is skipped.
            long cached0 = table[1][0];
            long key0 = keyState[0];
            long diff = cached0 ^ key0;

            long cached1 = table[1][1];
            long key1 = keyState[1];

            diff |= (cached1 ^ key1);
            long cached2 = table[1][2];

            long key2 = keyState[2];
            diff |= (cached2 ^ key2);

            long cached3 = table[1][3];
            long key3 = keyState[3];
            diff |= (cached3 ^ key3);
            if (diff == 0L) {
                return;
            }
        }

        PrivateKeyInfoUtil.copy(keyState, ((long[][]) this.target)[1]);
        // Row i is row i/2 doubled, and row i+1 is row i XOR row 1. Row i/2 is always filled
        // earlier in the loop. For example, i = 2 doubles row 1, row 3 = row 2 ^ row 1, and i =
        // 254 doubles row 127, which was written as i+1 at i = 126.
        for (int i = 2; i < 256; i += 2) {
            long[][] rows = (long[][]) this.target;
            long[] rowBefore = rows[i >> 1];
            long oddCarry = rowBefore[0];
            long x0 = rowBefore[1];
            long x1 = rowBefore[2];
            long x2 = rowBefore[3];

            // The arithmetic shift turns the top bit of the 256-bit value into all ones or all
            // zeros. The mask then folds the constant into word 0 only when that bit was shifted
            // out.
            long firstWord = ((oddCarry << 1) ^ ((x2 >> 63) & 0x0000000000000425L));
            long secondWord = (x0 << 1) | (oddCarry >>> 63);
            long thirdWord = (x1 << 1) | (x0 >>> 63);
            long fourthWord = (x2 << 1) | (x1 >>> 63);

            long[] oddRow = rows[i];
            oddRow[0] = firstWord;
            oddRow[1] = secondWord;
            oddRow[2] = thirdWord;
            oddRow[3] = fourthWord;

            PrivateKeyInfoUtil.xor(oddRow, rows[1], rows[i + 1]);
        }
    }
    */

    @Override
    public void onStart() {
        ModularReaderActivity activity = (ModularReaderActivity) target;
        activity.runOnUiThread(new UiUpdateRunnable(this, 1));

    }

    /**
     * Kind 20: a crumb of the picker's breadcrumb opens that folder on the provider now shown.
     */
    @Override
    public void onBreadcrumbClick(BreadcrumbEntry entry) {
        AdvancedFilePickerBrowser browser = (AdvancedFilePickerBrowser) target;
        if (entry == null || entry.path == null) {
            return;
        }
        FileHeader folder = FileHeader.fromPath(entry.path, true);
        FileHeader current = (FileHeader) browser.navigator.path;
        if (current != null) {
            folder.provider = current.provider;
            folder.loginId = current.loginId;
        }
        browser.setCurrentFolder(folder);
    }

    /**
     * Kind 10: the edit activity keeps the archive for saving, and the fields are filled from the
     * ComicInfo text. Without ComicInfo the fields stay empty and the starting document is kept.
     */
    @Override
    public void run() {
        ComicOpenTask task = (ComicOpenTask) target;
        EditComicActivity activity = (EditComicActivity) task.owner;
        activity.comicSaver = (BaseArchive) archive;
        if (xml == null) {
            return;
        }
        activity.comicInfoXml = (String) xml;
        try {
            InputSource source = new InputSource(new StringReader((String) xml));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
            for (ViewLookup field : activity.getMetadataFields()) {
                Node node = document.getElementsByTagName(field.name).item(0);
                if (node == null) {
                    continue;
                }
                String value = node.getTextContent();
                View view = field.findView();
                if (view instanceof CheckBox) {
                    // Manga is "Yes" or "YesAndRightToLeft" when set.
                    ((CheckBox) view).setChecked(value.startsWith("Yes"));
                } else if (view == activity.ageRatingSpinner) {
                    // Spinner positions line up with age_ratings_values; an unknown text keeps
                    // position 0 (no rating).
                    String[] values = activity.getResources().getStringArray(R.array.age_ratings_values);
                    for (int i = 1; i < values.length; i++) {
                        if (values[i].equalsIgnoreCase(value.trim())) {
                            activity.ageRatingSpinner.setSelection(i);
                            break;
                        }
                    }
                } else {
                    activity.setMetadataField(field.name, value);
                }
            }
            Node language = document.getElementsByTagName("LanguageISO").item(0);
            if (language != null && !language.getTextContent().isEmpty()) {
                // The save reads the code from the tag, as the language picker stores it.
                TextView languageView = activity.findViewById(R.id.edit_comic_language_value);
                languageView.setVisibility(View.VISIBLE);
                languageView.setText(language.getTextContent());
                languageView.setTag(language.getTextContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as unchecked, so checked exceptions pass without being declared. The
        // return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
