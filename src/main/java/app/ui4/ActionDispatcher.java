package app.ui4;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.accessibility.ExtendedNodeProviderAdapter;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import app.accessibility.NodeProviderAdapter;
/* Left out: imports used only by the library parts left out below.
import app.auth.SignInResult;
*/
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbListener;
/* Left out: imports used only by the library parts left out below.
import app.check.Preconditions;
*/
import app.codec.ListSummaryProvider;
/* Left out: imports used only by the library parts left out below.
import app.content.ContentInfoBuilder;
import app.content.ContentInfoResult;
import app.crypto.Curve448Field;
import app.crypto.PrivateKeyParams;
import app.crypto.X448PrivateParams;
import app.crypto.X448PublicParams;
*/
import app.dialogs.ManageLibraryFoldersFragment;
/* Left out: imports used only by the library parts left out below.
import app.decode.DismissHandler;
*/
import app.folder.FileHeader;
import app.folder.FolderSelectListener;
/* Left out: imports used only by the library parts left out below.
import app.image.ImageSource;
import app.image.StreamBitmapDecoder;
import app.files.ComicFiles;
import app.layout.ViewInflater;
*/
import app.library.AppStateHolder;
/* Left out: imports used only by the library parts left out below.
import app.library.SignInState;
*/
import app.library3.ChapterListener;
import app.library4.ComicRecord;
import app.model2.HeaderItem;
import app.util.ConnectionFactory;
/* Left out: imports used only by the library parts left out below.
import app.packet.DecodedPacket;
import app.packet.PacketDecoder;
import app.packet.PacketException;
import app.pool.BitmapRecycler;
import app.pool.PooledItem;
import app.prefs.ConverterPair;
import app.random.RandomParams;
import app.reader.ReaderSettings;
*/
import app.reader.ui.ComicOpenTask;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.ListUpdateTask;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.ActionListener;
import app.reader.ui3.DialogCallback;
/* Left out: imports used only by the library parts left out below.
import app.result.ResultListener;
import app.source.IdSource;
import app.stream.InputSource;
import app.task.CallbackHolder;
import app.task.FailureCallback;
import app.task.SuccessCallback;
import app.task.TaskExecutor;
import app.task.TaskExecutors;
import app.text.TextContent;
*/
import app.ui2.SnackbarClickListener;
import app.ui2.TipSnackbar;
/* Left out: imports used only by the library parts left out below.
import app.upload.ContentBody;
import app.upload.DriveService;
import app.upload.HttpContent;
import app.upload.MediaUpload;
import app.upload.ObjectParser;
import app.upload.RequestInfo;
import app.upload.UploadProgress;
import app.upload.UploadRequest;
import app.util.CharTable;
import app.work.compat.ApiCompat;
*/

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.fragment.GoogleDriveSyncFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import gdrive.sync.SignInCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.RawAgreement;
import org.bouncycastle.util.Arrays;

/**
 * One object serves many unrelated callback interfaces. kind picks the branch where a method
 * switches on it, and target must hold the exact type the called method casts it to, otherwise a
 * ClassCastException is thrown.
 */
public class ActionDispatcher
        implements DialogCallback,
                BreadcrumbListener,
                ActionListener,
                ChapterListener,
                ActivityResultCallback,
                FolderSelectListener {
    public final int kind;
    public Object target;

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The flag is not stored, and target stays null until something such as init or m assigns it.
     */
    public ActionDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }

    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    public ActionDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                // API 26 and up get the extended adapter, older releases the base one.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.target = new ExtendedNodeProviderAdapter(this);
                } else {
                    this.target = new NodeProviderAdapter(this);
                }
                return;
            default:
                {
                    // reading the table makes sure its class is initialized
                    char[] chars = CharTable.CHARS;
                    // The empty deque is the object pool used by releaseToPool and obtainPooled.
                    this.target = new ArrayDeque<>(0);
                    return;
                }
        }
    }
    */

    /**
     * Kind 3 wraps a ContentInfo builder; setClipUri, setExtras, setFlags and build all cast
     * target to it.
     */
    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    public ActionDispatcher(ClipData data, int source) {
        this.kind = 3;
        this.target = ApiCompat.createBuilder(data, source);
    }
    */

    private final void onStartStub() {}

    private final void onStopStub() {}

    private final void onPauseStub() {}

    private final void onResumeStub() {}

    /**
     * Shares this object's monitor with obtainPooled, so the deque is never used by two threads at
     * once. Clearing the fields keeps a pooled item from holding its listener, source and target
     * alive.
     */
    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    public synchronized void releaseToPool(PooledItem item) {
        item.listener = null;
        item.source = null;
        item.bitmapTarget = null;
        Bitmap bitmap = item.bitmap;
        // A bitmap is recycled only when the recycler reports it cannot reuse it. Either way the
        // item drops its reference.
        if (bitmap != null
                && !((BitmapRecycler) item.pool.recycler).canReuse(bitmap)) {
            bitmap.recycle();
        }
        item.bitmap = null;
        item.tag = null;
        ((ArrayDeque) this.target).offer(item);
    }

    @Override
    public void setClipUri(Uri uri) {
        ApiCompat.setLinkUri((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public void init(CipherParameters params) {
        this.target = (X448PrivateParams) params;
        ((org.bouncycastle.crypto.l_2) org.bouncycastle.crypto.CryptoServicesRegistrar.e.get()).getClass();
    }

    public UploadRequest buildUploadRequest(File file, UploadProgress progress) {
        UploadRequest uploadRequest =
                new UploadRequest(
                        (DriveService) this.target,
                        "POST",
                        ConnectionFactory.joinPath(
                                new StringBuilder("/upload/"),
                                ((DriveService) this.target).rootUrl,
                                "files"),
                        file,
                        File.class);
        RequestInfo requestInfo = uploadRequest.info;
        ConverterPair converterPair = requestInfo.converters;
        String str = requestInfo.contentType;
        HttpContent httpContent = (HttpContent) converterPair.contentProvider;
        // When a content type is set, a missing content provider becomes text content carrying
        // that type, and an existing one is wrapped with it.
        if (str != null) {
            if (httpContent == null) {
                TextContent textContent = new TextContent();
                textContent.text = str;
                httpContent = textContent;
            } else {
                httpContent = new AppStateHolder(httpContent, str);
            }
        }
        MediaUpload mediaUpload =
                new MediaUpload(progress, (ObjectParser) converterPair.parser, httpContent);
        uploadRequest.mediaUpload = mediaUpload;
        String str2 = uploadRequest.method;
        // Rejects any method other than POST, PUT or PATCH.
        ComicFiles.checkArgument(
                str2.equals("POST") || str2.equals("PUT") || str2.equals("PATCH"));
        mediaUpload.method = str2;
        ContentBody contentBody = uploadRequest.content;
        // A null content body leaves the media upload's body untouched.
        if (contentBody != null) {
            uploadRequest.mediaUpload.body = contentBody;
        }
        return uploadRequest;
    }

    @Override
    public void m(RandomParams randomParams) {
        this.target = (SecureRandom) randomParams.random;
        ((org.bouncycastle.crypto.l_2) org.bouncycastle.crypto.CryptoServicesRegistrar.e.get()).getClass();
    }
    */

    public AccessibilityNodeInfoCompat getNodeProvider(int virtualViewId) {
        return null;
    }

    public boolean handleCommand(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public AccessibilityNodeInfoCompat findPage(int page) {
        return null;
    }

    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    @Override
    public void setExtras(Bundle extras) {
        ApiCompat.setExtras((ContentInfo.Builder) this.target, extras);
    }
    */

    @Override
    public void setLoading(boolean redoEnabled) {
        // Undo stays enabled and redo follows redoEnabled.
        ComicOpenTask comicOpenTask = (ComicOpenTask) this.target;
        ((NewReaderFragment) comicOpenTask.owner).undoButton.setEnabled(true);
        ((NewReaderFragment) comicOpenTask.owner).redoButton.setEnabled(redoEnabled);
    }

    @Override
    public void setSelected(boolean undoEnabled) {
        // Redo stays enabled and undo follows undoEnabled.
        ComicOpenTask comicOpenTask = (ComicOpenTask) this.target;
        ((NewReaderFragment) comicOpenTask.owner).undoButton.setEnabled(undoEnabled);
        ((NewReaderFragment) comicOpenTask.owner).redoButton.setEnabled(true);
    }

    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    @Override
    public void setFlags(int flags) {
        ApiCompat.setFlags((ContentInfo.Builder) this.target, flags);
    }

    @Override
    public ContentInfoResult build() {
        return new ContentInfoResult(
                new DismissHandler(((ContentInfo.Builder) this.target).build()));
    }
    */

    @Override
    public void refresh() {
        ComicOpenTask comicOpenTask = (ComicOpenTask) this.target;
        ((NewReaderFragment) comicOpenTask.owner).undoButton.setEnabled(true);
        ((NewReaderFragment) comicOpenTask.owner).redoButton.setEnabled(false);
    }

    @Override
    public void onBreadcrumbClick(BreadcrumbEntry breadcrumbEntry) {
        ListUpdateTask listUpdateTask = (ListUpdateTask) this.target;
        ComicFolderFragment comicFolderFragment = (ComicFolderFragment) listUpdateTask.target;
        try {
            String packageName = breadcrumbEntry.path;
            // A null or empty path is ignored.
            if (packageName == null || packageName.isEmpty()) {
                return;
            }
            // Drops one trailing slash, so "Comics/Manga/" matches a label stored as
            // "Comics/Manga".
            if (packageName.charAt(packageName.length() - 1) == '/') {
                packageName = packageName.substring(0, packageName.length() - 1);
            }
            if (packageName.equals(comicFolderFragment.rootFolder.label)) {
                comicFolderFragment.loadFolder(comicFolderFragment.rootFolder);
                return;
            }
            HeaderItem folderItem = null;
            for (Object element : comicFolderFragment.knownFolders) {
                HeaderItem candidate = (HeaderItem) element;
                if (packageName.equals(candidate.label)) {
                    folderItem = candidate;
                    break;
                }
            }
            // An unknown path gets a new item with index -1, progress 0 and its path taken from
            // Utils.getFileName.
            if (folderItem == null) {
                HeaderItem newItem = new HeaderItem();
                newItem.index = -1;
                newItem.progress = 0;
                newItem.path = Utils.getFileName(packageName);
                newItem.label = packageName;
                folderItem = newItem;
            }
            comicFolderFragment.loadFolder(folderItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel2() {
        int kindValue = this.kind;
    }

    @Override
    public void onConfirm() {
        // Kind 0 does nothing. Every other kind turns on double_page_automap and clears the
        // DialogShow_double_page flag.
        switch (this.kind) {
            case 0:
                break;
            default:
                NewReaderFragment newReaderFragment = (NewReaderFragment) this.target;
                SharedPreferences.Editor editor =
                        (SharedPreferences.Editor) newReaderFragment.settings.editor;
                editor.putBoolean("double_page_automap", true);
                editor.apply();
                editor.commit();
                KuroReaderApp.getInstance().prefs.saveBoolean("DialogShow_double_page", false);
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Only kind 0 reacts, by finishing the ViewerActivity.
        switch (this.kind) {
            case 0:
                ((ViewerActivity) this.target).finish();
                break;
        }
    }

    @Override
    public void onCancel() {
        ((ManageLibraryFoldersFragment) this.target).revealFolderAddPanel();
    }

    @Override
    public void onAction() {
        ((ComicInfoFragment) this.target)
                .fragmentManager.getSupportFragmentManager()
                .popBackStack("ComicInfoPredictiveFragment", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onFolderSelected(FileHeader fileHeader) {
        ManageLibraryFoldersFragment manageLibraryFoldersFragment =
                (ManageLibraryFoldersFragment) this.target;
        // The add panel is revealed even when the checks below add nothing.
        manageLibraryFoldersFragment.revealFolderAddPanel();
        // A null header, or a folder already in the list, adds nothing, so duplicates are skipped.
        if (fileHeader == null
                || AppStateHolder.isInFolderList(ComicRecord.fromReaderItem(fileHeader))) {
            return;
        }
        ComicRecord fromReaderItem = ComicRecord.fromReaderItem(fileHeader);
        AppStateHolder appStateHolder = new AppStateHolder(20);
        ((ArrayList) appStateHolder.data).add(fromReaderItem);
        appStateHolder.save();
        try {
            manageLibraryFoldersFragment.folderAdapter.add(
                    ComicRecord.fromReaderItem(fileHeader));
            manageLibraryFoldersFragment.folderAdapter.notifyDataSetChanged();
            // 8 is View.GONE and 0 is View.VISIBLE, so the no-folder tip hides once the adapter
            // has entries.
            manageLibraryFoldersFragment
                    .rootView
                    .findViewById(R.id.nofolder_tip)
                    .setVisibility(
                            manageLibraryFoldersFragment.folderAdapter.getCount() != 0 ? 8 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup viewGroup =
                (ViewGroup) manageLibraryFoldersFragment.rootView.findViewById(
                        R.id.dialog_content);
        String format =
                String.format(manageLibraryFoldersFragment.getString(R.string.folder_add_confirm), fileHeader.filename);
        ListSummaryProvider snackbarCallback = TipSnackbar.DEFAULT_CALLBACK;
        View inflateView =
                android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_snackbar_confirmation, null, false);
        TipSnackbar snackbar = new TipSnackbar(viewGroup, inflateView, snackbarCallback);
        inflateView
                .findViewById(R.id.snackbar_action)
                .setOnClickListener(new SnackbarClickListener(snackbar, 1));
        snackbar.setMessage(format);
        snackbar.show();
    }

    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    @Override
    public ImageSource createSource(int width, int height, Object object) throws IOException {
        InputStream inputStream = (InputStream) object;
        StreamBitmapDecoder streamBitmapDecoder = (StreamBitmapDecoder) this.target;
        return streamBitmapDecoder.decode(width, height, new InputSource(inputStream, null));
    }

    @Override
    public String getId() {
        return ((StreamBitmapDecoder) this.target).getId();
    }

    @Override
    public org.bouncycastle.crypto.m_2 n() {
        PrivateKeyParams privateKey = new PrivateKeyParams((SecureRandom) this.target);
        return new org.bouncycastle.crypto.m_2(privateKey.derivePublic(), privateKey);
    }

    @Override
    public DecodedPacket read(byte[] data) throws PacketException, IOException {
        // The first decoder that recognises the bytes reads them, so array order decides between
        // decoders that both match. If none matches, an IOException is thrown.
        for (PacketDecoder packetDecoder : (PacketDecoder[]) this.target) {
            if (packetDecoder.isKnownPacket(data)) {
                return packetDecoder.read(data);
            }
        }
        throw new IOException("Unknown packet format received.");
    }
    */

    public int errorMessageToResId() {
        Throwable error = (Exception) this.target;
        // The guard is needed because switching on a null String throws NullPointerException.
        if (error.getMessage() != null) {
            String message = error.getMessage();
            switch (message) {
                case "ERROR_7Z":
                    return R.string.error_7z;
                case "LIBRARY_ERROR":
                    return R.string.error_app_libs;
                case "ERROR_RAR":
                    return R.string.error_rar;
                case "ERROR_TAR":
                    return R.string.error_tar;
                case "error in opening zip file":
                    return R.string.error_zip;
                case "FILE_NOT_READABLE":
                    return R.string.error_file_not_readable_launch_app;
                case "FILE_NOT_FOUND":
                    return R.string.error_file_not_found;
                case "PROTECTED_FILE_NOT_SUPPORTED":
                    return R.string.error_protected_file;
                case "FILE_NOT_COMPATIBLE":
                    return R.string.error_file_not_compatible;
                default:
                    // Unmatched messages are logged here and fall through. The app log below runs
                    // only for unmatched or null messages.
                    Log.d("comic_viewer_unknown_err", "Error message: " + error.getMessage());
                    break;
            }
        }
        KuroReaderApp.getInstance().broadcastLog("Exception loading file -> message: " + error.getMessage());
        // An IllegalArgumentException with no known message is reported as file not found. -1
        // means no resource applies.
        if (error instanceof IllegalArgumentException) {
            return R.string.error_file_not_found;
        }
        return -1;
    }

    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    @Override
    public boolean isKnownPacket(byte[] data) {
        // Same order as read; returns true as soon as one decoder matches.
        for (PacketDecoder packetDecoder : (PacketDecoder[]) this.target) {
            if (packetDecoder.isKnownPacket(data)) {
                return true;
            }
        }
        return false;
    }

    public synchronized PooledItem obtainPooled(DismissHandler handler) {
        PooledItem pooledItem;
        pooledItem = (PooledItem) ((ArrayDeque) this.target).poll();
        // An empty pool yields a new item built with handler.
        if (pooledItem == null) {
            return new PooledItem(handler);
        }
        return pooledItem;
    }
    */

    /**
     * Writes the 56-byte X448 shared value into data from offset on, so data needs at least offset
     * + 56 bytes. Only the first 56 bytes of the peer key are read.
     */
    /* Left out: library-internal role merged in by the shrinker (content-info builder, X448/BC agreement, Drive upload request, decoder pool, packet decoders, image decoder); its library keeps its own and no app code uses it:
    @Override
    public void calculateAgreement(CipherParameters publicKey, byte[] data, int offset) {
        X448PrivateParams privateParams = (X448PrivateParams) this.target;
        // Throws NullPointerException here, before any work, when target holds no private key.
        privateParams.getClass();
        byte[] array = ((X448PublicParams) publicKey).publicKey;
        byte[] copyOf = new byte[56];
        System.arraycopy(array, 0, copyOf, 0, 56);
        byte[] bArr = privateParams.scalar;
        int[] iArr = new int[14];
        for (int i = 0; i < 14; ++i) {
            int j = i << 2;
            // Builds 14 little-endian 32-bit words from the 56-byte scalar. The top byte needs no
            // mask because shifting it left by 24 pushes its sign-extension bits out of the int.
            iArr[i] =
                    (bArr[j] & 255)
                            | ((bArr[j + 1] & 255) << 8)
                            | ((bArr[j + 2] & 255) << 16)
                            | (bArr[j + 3] << 24);
        }
        // Clears the two lowest scalar bits; the two doublings after the ladder make up for them.
        iArr[0] = iArr[0] & -4;
        // Forces bit 447, the highest, so every scalar has the same length and the ladder always
        // runs the same number of rounds.
        iArr[13] = iArr[13] | Integer.MIN_VALUE;
        int[] iArr2 = new int[16];
        // Eight 7-byte chunks fill the 16 limbs two at a time (8 × 7 = 56 bytes).
        Curve448Field.loadBytes(0, 0, copyOf, iArr2);
        Curve448Field.loadBytes(7, 2, copyOf, iArr2);
        Curve448Field.loadBytes(14, 4, copyOf, iArr2);
        Curve448Field.loadBytes(21, 6, copyOf, iArr2);
        Curve448Field.loadBytes(28, 8, copyOf, iArr2);
        Curve448Field.loadBytes(35, 10, copyOf, iArr2);
        Curve448Field.loadBytes(42, 12, copyOf, iArr2);
        Curve448Field.loadBytes(49, 14, copyOf, iArr2);
        int[] iArr3 = new int[16];
        // iArr2 stays the untouched peer coordinate for the ladder step; iArr3 is the working copy
        // that gets overwritten.
        Curve448Field.loadWordsInto(0, 0, iArr2, iArr3);
        int[] iArr4 = new int[16];
        iArr4[0] = 1;
        int[] iArr5 = new int[16];
        iArr5[0] = 1;
        int[] iArr6 = new int[16];
        int[] iArr7 = new int[16];
        int[] iArr8 = new int[16];
        int bit = 447;
        // iArr3/iArr4 start as the peer point and iArr5/iArr6 as the point at infinity, marked as
        // swapped. This stands for the always-set bit 447.
        int swap = 1;
        // Montgomery ladder over the clamped scalar, one bit per round
        while (true) {
            Curve448Field.add(iArr5, iArr6, iArr7);
            Curve448Field.multiply(iArr5, iArr6, iArr5);
            Curve448Field.add(iArr3, iArr4, iArr6);
            Curve448Field.multiply(iArr3, iArr4, iArr3);
            Curve448Field.subtract(iArr7, iArr3, iArr7);
            Curve448Field.subtract(iArr5, iArr6, iArr5);
            Curve448Field.square(iArr6, iArr6);
            Curve448Field.square(iArr3, iArr3);
            Curve448Field.multiply(iArr6, iArr3, iArr8);
            Curve448Field.multiplySmall(39082, iArr8, iArr4);
            Curve448Field.add(iArr4, iArr3, iArr4);
            Curve448Field.subtract(iArr4, iArr8, iArr4);
            Curve448Field.subtract(iArr3, iArr6, iArr3);
            Curve448Field.multiply(iArr7, iArr5, iArr6);
            Curve448Field.add(iArr7, iArr5, iArr5);
            Curve448Field.square(iArr5, iArr5);
            Curve448Field.square(iArr6, iArr6);
            Curve448Field.subtract(iArr6, iArr2, iArr6);
            int nextBit = bit - 1;
            // Picks scalar bit nextBit out of its word. For example, nextBit 446 gives word 446
            // >>> 5 = 13 and bit 446 & 31 = 30.
            int keyBit = (iArr[nextBit >>> 5] >>> (nextBit & 31)) & 1;
            // The swap follows the change between consecutive bits rather than branching on each
            // bit. That keeps the sequence of field operations the same for every scalar.
            int swapFlag = swap ^ keyBit;
            Curve448Field.conditionalSwap(swapFlag, iArr3, iArr5);
            Curve448Field.conditionalSwap(swapFlag, iArr4, iArr6);
            // The last round reads bit 1, which clamping set to 0, so its swap only settles the
            // pending one and leaves the pair in order.
            if (nextBit < 2) {
                // Two doublings stand for the two low bits cleared by clamping, multiplying the
                // result by 4.
                for (int k = 0; k < 2; ++k) {
                    int[] iArr9 = new int[16];
                    int[] iArr10 = new int[16];
                    Curve448Field.add(iArr3, iArr4, iArr9);
                    Curve448Field.multiply(iArr3, iArr4, iArr10);
                    Curve448Field.square(iArr9, iArr9);
                    Curve448Field.square(iArr10, iArr10);
                    Curve448Field.subtract(iArr9, iArr10, iArr3);
                    Curve448Field.multiply(iArr9, iArr10, iArr9);
                    Curve448Field.multiplySmall(39082, iArr9, iArr4);
                    Curve448Field.add(iArr4, iArr10, iArr4);
                    Curve448Field.subtract(iArr4, iArr9, iArr4);
                }
                Curve448Field.invert(iArr4, iArr4);
                Curve448Field.subtract(iArr3, iArr4, iArr3);
                Curve448Field.addSmall(iArr3, 1);
                Curve448Field.addSmall(iArr3, -1);
                Curve448Field.encode(data, offset, iArr3);
                // An all-zero output is rejected with IllegalStateException instead of being
                // returned as a shared value.
                if (Arrays.areAllZeroes(data, offset, 56)) {
                    throw new IllegalStateException("X448 agreement failed");
                }
                return;
            }
            bit = nextBit;
            swap = keyBit;
        }
    }

    @Override
    public int getAgreementSize() {
        // Matches the 56 bytes written by calculateAgreement.
        return 56;
    }
    */

    @Override
    public void onActivityResult(Object rawResult) {
        ActivityResult activityResult = (ActivityResult) rawResult;
        GoogleDriveSyncFragment googleDriveSyncFragment =
                (GoogleDriveSyncFragment) this.target;
        Intent intent = activityResult.getData();
        if (intent != null) {
            // Any other code than RESULT_CANCELED is handled as a sign-in result, and a
            // null data intent does nothing at all.
            if (activityResult.getResultCode() != Activity.RESULT_CANCELED) {
                /* Left out: the shrinker inlined GoogleSignIn.getSignedInAccountFromIntent(intent) and its two listeners here:
                androidx.biometric.BiometricPrompt.PromptInfo.Builder signInClient = SignInState.client;
                Status status = (Status) intent.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount result =
                        (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
                // A missing account becomes a failed result carrying the returned status, or
                // Status.q when none came back.
                SignInResult signInResult =
                        result == null
                                ? new SignInResult(null, status == null ? Status.q : status)
                                : new SignInResult(result, Status.RESULT_SUCCESS);
                Status status2 = signInResult.status;
                ReaderSettings error;
                if (status2.a <= 0 && (result = signInResult.account) != null) {
                    error = new ReaderSettings(1);
                    error.setResultValue(result);
                } else {
                    ResultListener resultListener =
                            Preconditions.fromStatus(status2);
                    error = new ReaderSettings(1);
                    error.setError(resultListener);
                }
                androidx.activity.o_2 listenerQueue =
                        (androidx.activity.o_2) error.data;
                SignInCallback successCallback =
                        new SignInCallback(googleDriveSyncFragment);
                TaskExecutor executor = TaskExecutors.main;
                listenerQueue.f(new CallbackHolder((Executor) executor, (SuccessCallback) successCallback));
                error.notifyListener();
                SignInCallback failureCallback =
                        new SignInCallback(googleDriveSyncFragment);
                listenerQueue.f(new CallbackHolder((Executor) executor, (FailureCallback) failureCallback));
                error.notifyListener();
                */
                com.google.android.gms.tasks.Task task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                task.addOnSuccessListener(new SignInCallback(googleDriveSyncFragment));
                task.addOnFailureListener(new SignInCallback(googleDriveSyncFragment));
                return;
            }
            // On cancel, the login button is re-enabled with its normal label and a cancelled
            // message is shown.
            googleDriveSyncFragment.loginButton.setEnabled(true);
            googleDriveSyncFragment.loginButton.setText(R.string.common_signin_button_text_long);
            app.dialogs.MessageDialog.show(
                    googleDriveSyncFragment.getContext(),
                    R.drawable.ic_error_outline,
                    googleDriveSyncFragment.getString(R.string.menu_gd_login_cancelled),
                    null);
        }
    }
}
