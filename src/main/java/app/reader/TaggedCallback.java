package app.reader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceSeekbar;

import app.comic.browser.ViewerOptionItem;
import app.comic.editor.EditComicFragment;
import app.database.LibraryDatabase;
import app.dialogs.LanguageSelectionListener;
import app.dialogs.OnPageSelectedListener;
import app.folder.FileHeader;
import app.imagesave.SaveImagePlugin;
import app.library4.SyncDialog;
import app.permission.SafPermissionFragment;
import app.reader.ui3.ReaderLoadListener;
import app.prefs.ActivityLauncher;
import app.ui.PageAdapter;
import app.ui2.DialogResultListener;
import app.metadata.util.ConnectionType;
/* Left out: imports used only by the input-connection copy left out below.
import p0.c_2;
import p0.d_2;
*/
import smb.SmbProvider;
import smb.LocalStorageBackend;

/**
 * One class implementing several callbacks. Methods that switch on kind pick a branch. The others
 * ignore kind and always cast target to a single type.
 */
public final class TaggedCallback implements androidx.activity.result.ActivityResultCallback, OnPageSelectedListener,
    DialogResultListener, ResultCallback,
    androidx.preference.Preference.OnPreferenceClickListener, androidx.preference.Preference.OnPreferenceChangeListener,
    ReaderLoadListener,
    LanguageSelectionListener {

  public final int kind;
  public final Object target;

  public TaggedCallback(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    ((PreferenceSeekbar) target).setEnabledState(newValue.equals("1"));
    return true;
  }

  @Override
  public void onLanguageSelected(int languageNameRes, String langCode) {
    var fragment = (EditComicFragment.PublishFragment) target;
    var editComicLanguageValue = (TextView) fragment.getView().findViewById(R.id.edit_comic_language_value);
    editComicLanguageValue.setVisibility(View.VISIBLE);
    // languageNameRes must be a string resource id, because the int overload of setText is used.
    editComicLanguageValue.setText(languageNameRes);
    fragment.metadata.languageIso = langCode;
  }

  @Override
  public void onReaderLoaded(FileHeader selected) {
    SaveImagePlugin.SaveImageDialog dialog = (SaveImagePlugin.SaveImageDialog) target;
    dialog.storage = selected;
    KuroReaderApp app = KuroReaderApp.getInstance();
    app.prefs.saveString("save_image_path", selected.toLocator());
  }

  @Override
  public void onResult() {
    switch (kind) {
      case 6: {
        PageAdapter adapter = (PageAdapter) target;
        var host = (FirstSetupActivity) adapter.owner;
        var prefs = host.preferences;
        // Marks setup as done, then opens the main screen. Finishing here keeps Back from
        // returning to setup.
        prefs.saveBoolean("first_time_app", false);
        var intent = new Intent(host, FlexMainActivity.class);
        host.startActivity(intent);
        host.finish();
        break;
      }
      case 12: {
        var smbProvider = (SmbProvider) target;
        smbProvider.listener.addProviderLogin(smbProvider);
        break;
      }
      // Any other kind expects target to be an FragmentManager.
      default: {
        var fragment = (FragmentManager) target;
        fragment.popBackStack();
        break;
      }
    }
  }

  /* Left out: constant of the input-connection copy left out below.
  private static final String TAG = "InputConnectionCompat";
  */

  /**
   * Passes content committed by an input method to the edit text as a receive-content payload.
   */
  /* Left out: core's InputConnectionCompat commit-content handler (library copy); nothing in the app builds this role.
  public boolean commitContent(o2.d2_2 inputContentInfo, int flags, Bundle opts) {
    AppCompatEditText editText = (AppCompatEditText) target;
    if (Build.VERSION.SDK_INT >= 25) {
      // flag 1: the IME granted read access to the content URI
      if ((flags & 1) != 0) {
        try {
          ((r0.g) inputContentInfo.b).f();
        } catch (Exception e) {
          Log.w(TAG, "Can't insert content from IME; requestPermission() failed", e);
          return false;
        }
        Parcelable inputContentInfoUri = (Parcelable) ((r0.g) inputContentInfo.b).c();
        // Writes into a copy, so the caller's Bundle is left untouched.
        opts = (opts == null) ? new Bundle() : new Bundle(opts);
        opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoUri);
      }
    }

    ClipData clip =
        new ClipData(
            ((r0.g) inputContentInfo.b).a(),
            new ClipData.Item(((r0.g) inputContentInfo.b).d()));

    final c_2 builder;
    if (Build.VERSION.SDK_INT >= 31) {
      builder = new o2.a2_2(clip, 2);
    } else {
      d_2 clipDataCompatBuilder = new d_2();
      builder = clipDataCompatBuilder;
      clipDataCompatBuilder.b = clip;
      clipDataCompatBuilder.c = 2;
    }
    builder.a(((r0.g) inputContentInfo.b).h());
    builder.setExtras(opts);
    return p0.l0_2.j(editText, builder.build()) == null;
  }
  */

  /**
   * Results from a ResultCallback caller are handled like activity results.
   */
  @Override
  public void onResult(Object result) {
    onActivityResult(result);
  }

  @Override
  public void onActivityResult(Object result) {
    switch (kind) {
      case 0: {
        var launcher = (ActivityLauncher) target;
        var callback = launcher.callback;
        // A launcher without a callback drops the result.
        if (callback != null) {
          callback.onResult(result);
        }
        break;
      }
      case 7: {
        PermissionManagerActivity activity = (PermissionManagerActivity) target;
        androidx.activity.result.ActivityResult res = (androidx.activity.result.ActivityResult) result;
        // The returned result is not read; only the current all-files-access state decides. This
        // API exists from Android 11 (API 30).
        if (Environment.isExternalStorageManager()) {
          activity.markPermissionGranted(activity.requestButtonR);
          activity.setResult(Activity.RESULT_OK);
        }
        break;
      }
      case 11: {
        var smbProvider = (LocalStorageBackend) target;
        var res = (androidx.activity.result.ActivityResult) result;
        Context context = smbProvider.context;
        if (res.getResultCode() == Activity.RESULT_OK) {
          var uri = res.getData().getData();
          if (uri != null) {
            // A URI that does not map to a tree path is dropped without notice.
            var root = ReaderUtils.getTreePathFromUri(context, uri);
            if (root != null) {
              context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              // A persistable grant keeps access to the tree after the app restarts.
              context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              final KuroReaderApp app = KuroReaderApp.getInstance();
              app.prefs.saveGrantedUri(root, uri.toString());
              final String name = Utils.getFileName(root);
              final String uriStr = uri.toString();
              final LibraryDatabase libDb = app.database;
              ContentValues values = new ContentValues();
              values.put("type", Integer.valueOf(ConnectionType.toCode(6)));
              values.put("name", name);
              values.put("path", root);
              values.put("uri", uriStr);
              values.put("connection", Integer.valueOf(0));
              values.put("extra", (String) null);
              ((SQLiteDatabase) libDb.connectionsDb).insert("fast_access", "null", values);
              smbProvider.listener.addFastAccess(smbProvider);
            }
          }
        }
        break;
      }
      default: {
        var fragment = (SafPermissionFragment) target;
        var res = (androidx.activity.result.ActivityResult) result;
        if (res.getResultCode() == Activity.RESULT_OK) {
          var uri = res.getData().getData();
          if (uri != null) {
            var root = ReaderUtils.getTreePathFromUri(fragment.getContext(), uri);
            var mountedStorage = fragment.findMatchingStorageRoot();
            if (root == null) {
              app.dialogs.MessageDialog.show(fragment.getContext(),
                  R.drawable.ic_warning,
                  fragment.getString(R.string.permission_write_error),
                  null);
            } else if (root.equals(mountedStorage) || mountedStorage.startsWith(root.endsWith("/") ? root : root + "/")
            ) {
              fragment.getContext().grantUriPermission(fragment.getContext().getPackageName(),
                  uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              fragment.getContext().getContentResolver().takePersistableUriPermission(
                  uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              app.dialogs.MessageDialog.show(fragment.getContext(),
                  R.drawable.ic_folder_multiple,
                  fragment.getString(R.string.permission_granted),
                  null);
              if (fragment.fromLibrary) {
                // When opened from the library, this fragment is removed and the activity is
                // recreated, so it rebuilds with the new access.
                FragmentManager fm = fragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                fragment.getActivity().recreate();
              } else {
                if (fragment.getParentFragment() instanceof FileManagerFlexFragment) {
                  ((FileManagerFlexFragment) fragment.getParentFragment()).reloadProviderRoot();
                }
              }
            } else {
              app.dialogs.MessageDialog.show(fragment.getContext(),
                  R.drawable.ic_warning,
                  fragment.getString(R.string.permission_write_incorrect_storage),
                  fragment.getString(R.string.permission_saf_folder_grant_access_error));
            }
          }
        }
        break;
      }
    }
  }

  /**
   * Drives fast-scroll dragging. It returns whether a drag is active (t), so the caller can
   * consume the event. It does nothing while m is false.
   */
  /* Left out: the recycler fast scroller's drag handling (library copy); nothing in the app builds this role.
  public boolean handleDragTouch(MotionEvent e) {
    final i5.f_2 scroller = (i5.f_2) target;
    View thumbView = scroller.k;
    if (!scroller.m) return false;
    final float x = e.getX();
    final float y = e.getY();
    Rect bounds = scroller.b();
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        scroller.o = x;
        scroller.p = y;
        if (thumbView.getAlpha() > 0f && scroller.e(thumbView, x, y)) {
          scroller.r = y;
          scroller.s = scroller.n;
          scroller.i(true);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // A drag also starts when a touch that began inside j moves vertically by more than b
        // pixels.
        if (!scroller.t
            && scroller.e(scroller.j, scroller.o, scroller.p)
            && Math.abs(y - scroller.p) > (float) scroller.b) {
          if (scroller.e(thumbView, scroller.o, scroller.p)) {
            scroller.r = scroller.q;
            scroller.s = scroller.n;
          } else {
            scroller.r = y;
            // Centres the thumb under the finger. For example, y=500, top=100, thumb size i=80
            // gives s=360.
            scroller.s = (int) (y - bounds.top - scroller.i / 2f);
            scroller.h(scroller.s);
          }
          scroller.i(true);
        }
        if (scroller.t) {
          int delta = (int) (y - scroller.r);
          // Offset is the start position plus the finger's travel since r.
          int offset = scroller.s + delta;
          scroller.h(offset);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        scroller.i(false);
        break;
    }
    // q keeps the previous event's y, so a drag begun on the thumb continues from there.
    scroller.q = y;
    return scroller.t;
  }
  */

  @Override
  public void onPageSelected(int page) {
    ViewerOptionItem options = (ViewerOptionItem) target;
    var fragment = options.reader;
    if (fragment.doublePageMode) {
      // In double-page mode the 1-based page is mapped to its spread. For example, page 5 becomes
      // findSpreadIndex(4)+1.
      page = fragment.archive.findSpreadIndex(page - 1) + 1;
    }
    fragment.showPage(page, false, false);
    fragment.scrollToPage(page, false);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    switch (kind) {
      case 8: {
        var updateDialog = SyncDialog.newInstance(2);
        var fragment = (SettingsActivity.LibrarySettingsFragment) target;
        updateDialog.show(fragment.requireActivity().getSupportFragmentManager(), "lib_update_dialog");
        break;
      }
      default: {
        var updateDialog = SyncDialog.newInstance(2);
        var fragment = (SettingsNavigationActivity.LibrarySettingsFragment) target;
        updateDialog.show(fragment.requireActivity().getSupportFragmentManager(), "lib_update_dialog");
        break;
      }
    }
    // Always reports the click as handled.
    return true;
  }
}
