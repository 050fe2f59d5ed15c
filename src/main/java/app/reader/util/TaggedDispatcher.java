package app.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
/* Left out: imports used only by the library copies left out below.
import androidx.biometric.d0_2;
import androidx.biometric.f0_2;
*/
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
/* Left out: imports used only by the library copies left out below.
import androidx.fragment.app.e0_2;
import androidx.fragment.app.i0_2;
*/
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
/* Left out: imports used only by the library copies left out below.
import androidx.lifecycle.a0_2;
import androidx.lifecycle.n0_2;
*/
import androidx.lifecycle.ViewModel;
/* Left out: imports used only by the library copies left out below.
import androidx.lifecycle.s_2;
*/
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
/* Left out: imports used only by the library copies left out below.
import androidx.work.impl.WorkDatabase;
*/

/* Left out: imports used only by the library copies left out below.
import app.acl.AccessControlEntry;
import app.binary.BinaryDecodable;
*/
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbListener;
import app.cache.Store;
/* Left out: imports used only by the library copies left out below.
import app.callbacks.ActionCallback;
import app.collections.Lists;
import app.crypto.Multiplier;
*/
import app.decode.ProgressListener;
import app.drawer.UiUpdateTask;
/* Left out: imports used only by the library copies left out below.
import app.ec.DomainParams;
import app.ec.KeyParams;
import app.ec.PublicKeyParams;
import app.extras.CopiedExtras;
import app.extras.ModelInitializer;
*/
import app.folder.FolderPickerDialog;
/* Left out: imports used only by the library copies left out below.
import app.insets.InsetsImpl;
import app.insets.InsetsListener;
import app.insets.ViewState;
import app.insets.WindowInsetsWrapper;
*/
import app.util.Checks;
/* Left out: imports used only by the library copies left out below.
import app.layout.ChildLayoutParams;
import app.listeners.EventListener;
import app.math.LongVectors;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.menu.PresenterCallback;
import app.menu.SubMenuModel;
import app.pager.EdgeChecker;
*/
import app.prefs.ArchiveReader;
/* Left out: imports used only by the library copies left out below.
import app.prefs.WorkKey;
import app.protocol.ProtocolDecodingException;
*/
import app.reader.ui.ComicOpenTask;
import app.reader.ui.ReaderFragment;
import app.reader.ui.ReaderHintTask;
import app.reader.ui3.DialogCallback;
/* Left out: imports used only by the library copies left out below.
import app.sid.SecurityId;
import app.smb.SmbBytes;
*/
import app.reader.ResultCallback;
import app.reader.TaskRunnable;
/* Left out: imports used only by the library copies left out below.
import app.text.TextViewHelper;
*/
import app.views.ViewTask;
/* Left out: imports used only by the library copies left out below.
import app.widget.OverflowPresenter;
import app.widget.WidgetCallback;
import app.work.WorkToken;
*/

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/* Left out: imports used only by the library copies left out below.
import org.bouncycastle.crypto.z_2;
*/
import org.bouncycastle.util.io.Streams;

// Shared callback implementation; what each callback does depends on kind.
// The kinds the app builds: 7/11/28/29 alert-dialog callbacks, 8 the webtoon page cache holder, 10 the
// old reader's page-mapping listener, 20 the folder picker's breadcrumb, 27 the backup file result.
// The library copies merged into this class (DFS paths, WorkManager tokens, GF multiplication, EC
// points, security descriptors, insets, menus, observers) are left out below.
public final class TaggedDispatcher implements androidx.activity.result.ActivityResultCallback, DialogCallback,
        ProgressListener, BreadcrumbListener, ResultCallback {

    /**
     * Selects which branch each shared callback takes and what type target must hold; it is final,
     * so it never changes after construction.
     */
    public final int kind;

    /**
     * What target holds depends on kind: a List of path segments for kind 23, a LinkedHashMap of
     * work tokens from the int constructor, an AccessControlEntry array after decode, otherwise
     * the object a callback acts on.
     */
    public Object target;

    public TaggedDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }

    /* Left out: kinds built by these constructors (SMB DFS paths, WorkManager tokens, an emoji text helper) are library copies nothing in the app builds; see the note at the class.
    public TaggedDispatcher(String path) {
        // Kind 23 holds the split segments; toPath, replacePrefix, isSysvolOrNetlogon and toString
        // read target as a List.
        this(23, splitPath(path));
    }

    public TaggedDispatcher(WorkDatabase database) {
        this.kind = 22;
        Checks.checkNotNull("workDatabase", database);
        this.target = database;
    }

    public TaggedDispatcher(TextView view) {
        this(1, new TextViewHelper(view));
    }
    */

    public TaggedDispatcher(int kind) {
        this.kind = kind;
        // Kind 8 gets a Store; every other kind gets an empty LinkedHashMap, which remove and
        // getOrCreate cast target to.
        switch (kind) {
            case 8:
                this.target = new Store();
                break;
            default:
                this.target = new LinkedHashMap();
        }
    }

    public TaggedDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /* Left out: ViewModel initializer factory, DFS path and WorkManager token members: library copies nothing in the app uses.
    public TaggedDispatcher(ModelInitializer[] initializers) {
        this.kind = 15;
        Checks.checkNotNull("initializers", initializers);
        this.target = initializers;
    }

    // Splits a backslash-separated path, ignoring one or two leading backslashes.
    public static List splitPath(String path) {
        // The path must be non-empty because charAt(0) is read unconditionally; \\srv\share\a and
        // \srv\share\a both give [srv, share, a].
        if (path.charAt(0) == '\\') {
            if (path.charAt(1) == '\\') {
                path = path.substring(2);
            } else {
                path = path.substring(1);
            }
        }
        // The split argument is a regex for one backslash; String.split drops trailing empty
        // segments, but a doubled inner backslash yields an empty one.
        return Arrays.asList(path.split("\\\\"));
    }

    public WorkToken remove(WorkKey id) {
        Checks.checkNotNull("id", id);
        // Returns null when no token is registered for the key.
        return (WorkToken) ((LinkedHashMap) this.target).remove(id);
    }

    public List remove(String workSpecId) {
        Checks.checkNotNull("workSpecId", workSpecId);
        LinkedHashMap tokens = (LinkedHashMap) this.target;
        // Matches keep the map's insertion order, so tokens come back in the order they were
        // created.
        LinkedHashMap matching = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) tokens.entrySet()) {
            if (Checks.areEqual(((WorkKey) entry.getKey()).workSpecId, workSpecId)) {
                matching.put(entry.getKey(), entry.getValue());
            }
        }
        // Removal happens in a second pass because removing from tokens while iterating its entry
        // set would throw ConcurrentModificationException.
        Iterator iterator = matching.keySet().iterator();
        while (iterator.hasNext()) {
            tokens.remove((WorkKey) iterator.next());
        }
        // An empty list is returned when no key has this workSpecId.
        return Lists.toList(matching.values());
    }
    */

    /**
     * Repeated calls with an equal key return the same token; one is created and stored only on
     * the first call.
     */
    /* Left out: WorkManager token and DFS path members (library copies).
    public WorkToken getOrCreate(WorkKey id) {
        LinkedHashMap tokens = (LinkedHashMap) this.target;
        Object token = tokens.get(id);
        if (token == null) {
            token = new WorkToken(id);
            tokens.put(id, token);
        }
        return (WorkToken) token;
    }

    // Keeps the segments after the given prefix and puts them behind the other path's segments.
    public TaggedDispatcher replacePrefix(String prefix, TaggedDispatcher replacement) {
        // Only the number of prefix segments is used, not their text. Example: segments [srv,
        // share, a, b], prefix \srv\share (2 segments), replacement [dfs, root] gives [dfs, root,
        // a, b]. A prefix at least as long as this path leaves only the replacement segments.
        List replacementSegments = (List) replacement.target;
        List segments = (List) this.target;
        List prefixSegments = splitPath(prefix);
        ArrayList result = new ArrayList<>();
        result.addAll(replacementSegments);
        for (int i = prefixSegments.size(); i < segments.size(); i++) {
            result.add((String) segments.get(i));
        }
        return new TaggedDispatcher(23, result);
    }
    */

    /**
     * Each segment gets one leading backslash, so [srv, share] gives \srv\share and an empty list
     * gives an empty string. A double leading backslash removed by splitPath comes back as a
     * single one.
     */
    /* Left out: DFS path member (jcifs copy).
    public String toPath() {
        StringBuilder builder = new StringBuilder();
        for (String segment : (List<String>) this.target) {
            builder.append("\\");
            builder.append(segment);
        }
        return builder.toString();
    }
    */

    /**
     * Index 1 is the second segment, e.g. share in \srv\share. The match is case-sensitive, and
     * paths with fewer than two segments never match.
     */
    /* Left out: DFS path member (jcifs copy).
    public boolean isSysvolOrNetlogon() {
        List segments = (List) this.target;
        if (segments.size() > 1) {
            String share = (String) segments.get(1);
            return "SYSVOL".equals(share) || "NETLOGON".equals(share);
        }
        return false;
    }
    */

    /**
     * Requires init to have filled the 256-entry table in target first. z is read one byte at a
     * time from its top byte down to byte 0, one table lookup per byte, and is overwritten with
     * the result.
     */
    /* Left out: GF(2^512) table multiplier (BouncyCastle copy).
    @Override
    public void multiply(long[] z) {
        long[] result = new long[8];
        // Starts from the entry for the most significant byte of z[7].
        LongVectors.copy(((long[][]) this.target)[(int) (z[7] >>> 56) & 0xff], result);
        // The other 63 bytes, i = 62 down to 0. Byte i lies in word i >>> 3 at bit offset (i & 7)
        // * 8, e.g. i = 62 is word 7, bits 48 to 55.
        for (int i = 62; i >= 0; i--) {
            long x0 = result[0];
            long x1 = result[1];
            long x2 = result[2];
            long x3 = result[3];
            long x4 = result[4];
            long x5 = result[5];
            long x6 = result[6];
            long x7 = result[7];
            // Each round shifts the eight-word accumulator left by 8 bits. The byte pushed out of
            // word 7 is folded back into word 0 with shifts of 0, 2, 5 and 8.
            long top = x7 >>> 56;
            result[0] = x0 << 8 ^ top ^ top << 2 ^ top << 5 ^ top << 8;
            result[1] = x1 << 8 | x0 >>> 56;
            result[2] = x2 << 8 | x1 >>> 56;
            result[3] = x3 << 8 | x2 >>> 56;
            result[4] = x4 << 8 | x3 >>> 56;
            result[5] = x5 << 8 | x4 >>> 56;
            result[6] = x6 << 8 | x5 >>> 56;
            result[7] = x7 << 8 | x6 >>> 56;
            LongVectors.add(((long[][]) this.target)[(int) (z[i >>> 3] >>> ((i & 7) << 3)) & 0xff], result, result);
        }
        // z is written only after the loop because its bytes are still read inside it.
        LongVectors.copy(result, z);
    }
    */

    /**
     * Builds a 256 by 8-word table from h. Entry 0 stays all zero and entry 1 is h. The table is
     * allocated on the first call and reused after that.
     */
    /* Left out: GF(2^512) table (BouncyCastle copy).
    @Override
    public void init(long[] h) {
        long[][] table = (long[][]) this.target;
        if (table == null) {
            this.target = new long[256][8];
        } else {
            // Entry 1 holds the h the table was last built for. The OR of the eight XORs is zero
            // only when every word matches.
            long[] previous = table[1];
            // Tables already built for this key.
            if ((h[0] ^ previous[0] | h[1] ^ previous[1] | h[2] ^ previous[2] | h[3] ^ previous[3]
                    | h[4] ^ previous[4] | h[5] ^ previous[5] | h[6] ^ previous[6] | h[7] ^ previous[7]) == 0L) {
                return;
            }
        }
        LongVectors.copy(h, ((long[][]) this.target)[1]);
        // Entries are filled in pairs. Even entry i is entry i/2 shifted left one bit, and odd
        // entry i+1 is entry i plus entry 1. Example: entry 6 is entry 3 doubled, and entry 7 is
        // entry 6 plus h. Since i/2 < i, each source entry is built before it is read.
        for (int i = 2; i < 256; i += 2) {
            long[][] entries = (long[][]) this.target;
            long[] half = entries[i >> 1];
            long[] doubled = entries[i];
            long x0 = half[0];
            long x1 = half[1];
            long x2 = half[2];
            long x3 = half[3];
            long x4 = half[4];
            long x5 = half[5];
            long x6 = half[6];
            long x7 = half[7];
            // x7 >> 63 is an arithmetic shift: all ones when word 7's top bit is set, zero
            // otherwise. So 0x125L is XORed in only when a bit is shifted out.
            doubled[0] = x0 << 1 ^ x7 >> 63 & 0x125L;
            doubled[1] = x1 << 1 | x0 >>> 63;
            doubled[2] = x2 << 1 | x1 >>> 63;
            doubled[3] = x3 << 1 | x2 >>> 63;
            doubled[4] = x4 << 1 | x3 >>> 63;
            doubled[5] = x5 << 1 | x4 >>> 63;
            doubled[6] = x6 << 1 | x5 >>> 63;
            doubled[7] = x7 << 1 | x6 >>> 63;
            LongVectors.add(doubled, entries[1], entries[i + 1]);
        }
    }
    */

    /* Left out: ViewModelProvider.Factory of lifecycle's InitializerViewModelFactory (library copy).
    @Override
    public ViewModel n(Class modelClass, CopiedExtras extras) {
        ModelInitializer[] initializers = (ModelInitializer[]) this.target;
        n0_2 viewModel = null;

        for (ModelInitializer item : initializers) {
            if (item.modelClass.equals(modelClass)) {
                viewModel = new n0_2();
            }
        }

        // Throws when no initializer's modelClass equals the requested class.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class "
                    .concat(modelClass.getName()));
        }
        return viewModel;
    }

    @Override
    public ViewModel e(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported."
                + "  This Factory requires `CreationExtras` to be passed into `create` method.");
    }
    */

    @Override
    public void onCancel2() {
        switch (this.kind) {
            case 7:
            case 11:
            case 28:
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        switch (this.kind) {
            case 7:
                ((ModularReaderActivity) this.target).finish();
                break;
            case 11:
                ((ReaderFragment) ((ComicOpenTask) ((ArchiveReader) this.target).opener).owner).readerActivity
                        .onBackPressed();
                break;
            // Kind 28 needs a FirstSetupActivity in target; the launch adds the RESTORE_FROM_ALT
            // category.
            case 28: {
                Context context = (FirstSetupActivity) this.target;
                Intent intt = new Intent(context, BackupRestoreActivity.class);
                intt.addCategory("RESTORE_FROM_ALT");
                context.startActivity(intt);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Kinds 7, 11 and 28 ignore dismissal. Every other kind must hold a ViewerActivity, which
        // is finished.
        switch (this.kind) {
            case 7:
            case 11:
            case 28:
                break;
            default:
                ((ViewerActivity) this.target).finish();
        }
    }

    @Override
    public void onComplete() {
        // Nothing is posted when no activity comes back; otherwise the hint task runs on that
        // activity's UI thread.
        Activity activity = ((ReaderFragment) this.target).getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ReaderHintTask(this, 0));
        }
    }

    @Override
    public void onProgress(int value) {
        // The progress value reaches the UI thread only while an activity is available; otherwise
        // it is dropped.
        Activity activity = ((ReaderFragment) this.target).getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UiUpdateTask(value, 1, this));
        }
    }

    /* Left out: pager edge checks of an ArchiveReader list: no app code builds this kind.
    @Override
    public boolean isAtEnd() {
        // Direction 1 means scrolling right; the end is reached when no further scroll is possible
        // that way.
        return !((RecyclerView) ((ArchiveReader) this.target).recyclerView).canScrollHorizontally(1);
    }

    @Override
    public boolean isAtStart() {
        // Direction -1 means scrolling left.
        return !((RecyclerView) ((ArchiveReader) this.target).recyclerView).canScrollHorizontally(-1);
    }
    */

    @Override
    public void onBreadcrumbClick(BreadcrumbEntry breadcrumb) {
        // Any failure while opening the folder is printed and swallowed, so selecting a breadcrumb
        // never throws to the caller.
        try {
            ((FolderPickerDialog) this.target).setCurrentDir(new File(breadcrumb.path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results from a ResultCallback caller are handled like activity results.
     */
    @Override
    public void onResult(Object object) {
        onActivityResult(object);
    }

    @Override
    public void onActivityResult(Object object) {
        switch (this.kind) {
            /* Left out: kind 4 is the fragment library's own startActivityForResult callback (private FragmentManager fields).
            case 4: {
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) object;
                FragmentManager fragmentManager = (FragmentManager) this.target;
                // Each result consumes the first entry polled; with nothing to poll, it is only
                // logged.
                i0_2 launched = (i0_2) fragmentManager.C.pollFirst();
                if (launched == null) {
                    Log.w("FragmentManager", "No Activities were started for result for " + this);
                } else {
                    String fragmentWho = launched.a;
                    int requestCode = launched.b;
                    // When no fragment matches the stored who string, the result is dropped with a
                    // warning.
                    Fragment fragment = fragmentManager.c.e(fragmentWho);
                    if (fragment == null) {
                        Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + fragmentWho);
                    } else {
                        fragment.x(requestCode, result.getResultCode(), result.getData());
                    }
                }
                break;
            }
            */
            default: {
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) object;
                BackupRestoreActivity backupRestoreActivity = (BackupRestoreActivity) this.target;
                // Other result codes than RESULT_OK, a null intent and a null Uri all
                // end without any change.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    backupRestoreActivity.altVersionImportView.setVisibility(View.GONE);
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri itemUri = intent.getData();
                        if (itemUri != null) {
                            backupRestoreActivity
                                    .runOnUiThread(new TaskRunnable(backupRestoreActivity, 24, itemUri));
                            app.dialogs.MessageDialog.show(backupRestoreActivity, R.drawable.ic_error_outline,
                                    R.string.backup_data_restore_message_accept_error, 0);

                            final NestedScrollView dataView = (NestedScrollView) backupRestoreActivity
                                    .findViewById(R.id.backup_restore_data_view);
                            dataView.post(new ViewTask(5, dataView));
                        }
                    }
                }
            }
        }
    }

    /**
     * Owner, group and DACL positions are 32-bit offsets at +4, +8 and +16, relative to offset; 0
     * means absent.
     */
    /* Left out: security descriptor decoding (jcifs), EC point reading (BouncyCastle), CoordinatorLayout insets and the biometric/DialogFragment observers: library copies nothing in the app builds.
    @Override
    public int decode(int offset, byte[] buffer, int length) throws ProtocolDecodingException {
        SmbBytes.readInt2(offset + 2, buffer);
        int ownerOffset = SmbBytes.readInt4(offset + 4, buffer);
        int groupOffset = SmbBytes.readInt4(offset + 8, buffer);
        SmbBytes.readInt4(offset + 12, buffer);
        int daclOffset = SmbBytes.readInt4(offset + 16, buffer);
        if (ownerOffset > 0) {
            new SecurityId(buffer, ownerOffset + offset);
        }
        if (groupOffset > 0) {
            new SecurityId(buffer, groupOffset + offset);
        }
        // The DACL header is 8 bytes with the entry count at +4. Entries follow back to back, and
        // each decode returns its own length.
        int position = offset + daclOffset;
        if (daclOffset > 0) {
            SmbBytes.readInt2(position + 2, buffer);
            int entryCount = SmbBytes.readInt4(position + 4, buffer);
            position += 8;
            // Counts above 4096 are rejected before the array is allocated, so a corrupt count
            // cannot request a huge array.
            if (entryCount > 4096) {
                throw new ProtocolDecodingException("Invalid SecurityDescriptor");
            }
            // target becomes the entry array that toString prints for kind 16.
            this.target = new AccessControlEntry[entryCount];
            for (int i = 0; i < entryCount; i++) {
                position += (((AccessControlEntry[]) this.target)[i] = new AccessControlEntry())
                        .decode(position, buffer, length - position);
            }
        } else {
            this.target = null;
        }
        // Returns the length up to the end of the last entry. Example: a DACL at offset 20 with
        // two 16-byte entries gives 20 + 8 + 32 = 60. With a zero DACL offset, target is null and
        // 0 is returned.
        return position - offset;
    }

    @Override
    public KeyParams o(ByteArrayInputStream stream) throws IOException {
        DomainParams params = (DomainParams) this.target;
        int encoding = stream.read();
        // An empty stream reads -1 and ends in the invalid-encoding error, reported in hex.
        if (encoding == 0) {
            throw new IOException("Sender's public key invalid.");
        }
        byte[] encoded;
        // Per SEC 1, prefixes 2 and 3 carry one coordinate; prefixes 4, 6 and 7 carry two. A
        // 256-bit field gives (256 + 7) / 8 = 32 bytes per coordinate, so 33 or 65 bytes including
        // the prefix.
        if (encoding != 2 && encoding != 3) {
            if (encoding != 4 && encoding != 6 && encoding != 7) {
                throw new IOException("Sender's public key has invalid point encoding 0x" + Integer.toString(encoding, 16));
            }
            encoded = new byte[(params.curve.getFieldSize() + 7) / 8 * 2 + 1];
        } else {
            encoded = new byte[(params.curve.getFieldSize() + 7) / 8 + 1];
        }
        // read() already consumed the prefix, so it is put back at index 0 and only the remaining
        // bytes are read.
        encoded[0] = (byte) encoding;
        Streams.readFully(stream, encoded, 1, encoded.length - 1);
        return new PublicKeyParams(params.curve.decodePoint(encoded), params);
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insetsApp) {
        InsetsImpl insets = insetsApp.impl;

        // Applying equal insets again does nothing, not even a relayout.
        if (!Objects.equals(((CoordinatorLayout) this.target).K, insetsApp)) {
            ((CoordinatorLayout) this.target).K = insetsApp;
            int topInset = insetsApp.getTopInset();
            boolean drawStatusBar;
            if (topInset > 0) {
                drawStatusBar = true;
            } else {
                drawStatusBar = false;
            }

            ((CoordinatorLayout) this.target).L = drawStatusBar;
            boolean willNotDraw;
            // Drawing is kept when the top inset is positive or a background exists; with neither,
            // setWillNotDraw(true) lets the view skip drawing.
            if (!drawStatusBar && ((CoordinatorLayout) this.target).getBackground() == null) {
                willNotDraw = true;
            } else {
                willNotDraw = false;
            }

            ((CoordinatorLayout) this.target).setWillNotDraw(willNotDraw);
            if (!insets.isConsumed()) {
                int childCount = ((CoordinatorLayout) this.target).getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    View child = ((CoordinatorLayout) this.target).getChildAt(i);
                    WeakHashMap views = ViewState.views;
                    if (child.getFitsSystemWindows() && ((ChildLayoutParams) child.getLayoutParams()).behavior != null
                            && insets.isConsumed()) {
                        break;
                    }
                }
            }

            ((CoordinatorLayout) this.target).requestLayout();
        }

        return insetsApp;
    }

    @Override
    public void F(Object object) {
        switch (this.kind) {
            case 2: {
                Integer integer = (Integer) object;
                f0_2 fragment = (f0_2) this.target;
                // The pending callback is removed first and reposted after 2000 ms at the end. At
                // most one is queued, and each state change restarts the delay.
                fragment.J2.removeCallbacks(fragment.K2);
                int state = integer;

                if (fragment.O2 != null) {
                    final int prevState = fragment.L2.y;
                    Drawable icon = null;
                    Context context = fragment.j();
                    if (context == null) {
                        Log.w("FingerprintFragment", "Unable to get asset. Context is null.");
                    } else {
                        // Only the transitions 0 to 1, 1 to 2, 2 to 1 and 1 to 3 pick an icon.
                        // Because the stored state is updated only when an icon is set, other
                        // transitions keep comparing against the older state.
                        if (prevState == 0 && state == 1) {
                            icon = context.getDrawable(R.drawable.fingerprint_dialog_fp_icon);
                        } else if (prevState == 1 && state == 2) {
                            icon = context.getDrawable(R.drawable.fingerprint_dialog_error);
                        } else if (prevState == 2 && state == 1) {
                            icon = context.getDrawable(R.drawable.fingerprint_dialog_fp_icon);
                        } else if (prevState == 1 && state == 3) {
                            icon = context.getDrawable(R.drawable.fingerprint_dialog_fp_icon);
                        }
                    }
                    if (icon != null) {
                        fragment.O2.setImageDrawable(icon);
                        if ((prevState == 1 && state == 2) || (prevState == 2 && state == 1)) {
                            d0_2.a(icon);
                        }
                        fragment.L2.y = state;
                    }
                }
                state = integer;
                if (fragment.P2 != null) {
                    // State 2 takes one color and every other state the other; this runs even when
                    // no icon was set.
                    fragment.P2.setTextColor(state == 2 ? fragment.M2 : fragment.N2);
                }

                fragment.J2.postDelayed(fragment.K2, 2000L);

                break;
            }
            default: {
                DialogFragment dialog = (DialogFragment) this.target;
                s_2 state = (s_2) object;
                // A view that already has a parent cannot become the dialog's content view, hence
                // the exception.
                if (state != null && dialog.A2) {
                    View view = dialog.R();
                    if (view.getParent() != null) {
                        throw new IllegalStateException(
                                "DialogFragment can not be attached to a container view");
                    }
                    if (dialog.getDialog() != null) {
                        if (FragmentManager.I(3)) {
                            Log.d("FragmentManager", "DialogFragment " + this
                                    + " setting the content view on " + dialog.getDialog());
                        }
                        dialog.getDialog().setContentView(view);
                    }
                }
            }
        }
    }
    */

    /* Left out: descriptions of the DFS-path and security-descriptor kinds (library copies above).
    @Override
    public String toString() {
        // Kind 16 prints a header and one entry per line, or NULL when decode found no DACL; kind
        // 23 shows the segment list.
        switch (this.kind) {
            case 16:
                String subString = "";
                if (((AccessControlEntry[]) this.target) != null) {
                    subString += "SecurityDescriptor:\n";
                    for (int j = 0; j < ((AccessControlEntry[]) this.target).length; j++) {
                        subString += ((AccessControlEntry[]) this.target)[j].toString() + "\n";
                    }
                } else {
                    subString += "SecurityDescriptor:\nNULL";
                }
                return subString;
            case 23:
                return "DFSPath{" + (List) this.target + "}";
            default:
                return super.toString();
        }
    }
    */

    /* Left out: toolbar overflow menu presenter callbacks (appcompat copies).
    @Override
    public boolean onOpenSubMenu(MenuModel menu) {
        OverflowPresenter presenter = (OverflowPresenter) this.target;

        boolean handled;
        // The presenter's own menu is never forwarded. Other menus go to its callback, and false
        // is returned when there is none.
        if (menu == presenter.menu) {
            handled = false;
            return handled;
        } else {
            PresenterCallback callback = presenter.callback;
            if (callback != null) {
                handled = callback.onOpenSubMenu(menu);
            } else {
                handled = false;
            }

            return handled;
        }
    }

    @Override
    public void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        // Closing a submenu also closes the root of its parent menu before the callback is told.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }

        PresenterCallback callback = ((OverflowPresenter) this.target).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }

    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        // Item selection is never handled here.
        return false;
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
        Toolbar toolbar = (Toolbar) this.target;
        OverflowPresenter presenter = toolbar.a_3.U;
        // Nothing happens while the overflow menu is showing.
        if (presenter != null && presenter.isOverflowShowing()) {
            return;
        }
        // The CopyOnWriteArrayList iterator walks a snapshot, so providers added or removed during
        // the calls do not affect this pass.
        for (e0_2 provider : (CopyOnWriteArrayList<e0_2>) toolbar.C1.b) {
            provider.a.s();
        }
    }
    */
}
