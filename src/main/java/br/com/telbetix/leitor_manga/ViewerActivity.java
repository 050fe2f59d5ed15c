/*
 * Hosts the comic reader. It shows a splash with cover, title and task progress while it works out
 * which book to open from the launching intent, then places a NewReaderFragment in fragment_frame.
 * Books come either from a VIEW intent (a file path, or a content URI that is copied into the
 * tmp_comic cache folder when it can't be read in place) or from extras that carry a LibraryMode
 * plus a file header, comic data or path string. Control usually runs onCreate, then loadCover,
 * then openReader, then showFragment, and copy paths defer the last steps. The activity also
 * checks the stored license key and turns key and mouse-wheel events into reader actions.
 * closeReader and onDestroy release the app-wide SectionRegistry and any temporary copy.
 */
package br.com.telbetix.leitor_manga;

import app.reader.InsetsPaddingApplier;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.reader.action.ReaderAction;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.AlertDialogFragment;
import app.reader.util.TaggedDispatcher;
import app.reader2.SharedElementCallbackImpl;
import app.reader2.TransitionEndListener;
import app.reader2.DownloadTask;
import app.ui2.BaseActivity;
import app.ui2.TipSnackbar;
import app.ui4.BookSelection;
import app.ui4.ViewerImageTarget;
import app.library2.LibraryMode;
import app.library2.LibraryUpdate;
import app.library3.FileNameParser;
import app.folder.FileHeader;
import app.tasks.TaskRunnable;
import app.offline.OfflineCache;
import app.comic.content.ActivityHolder;
import app.dialogs.ActivationDialog;
import app.archive.BaseArchive;
import app.thumbnail.ThumbnailTask;
import sync.SyncRequest;
import app.util.ConnectionFactory;
import app.service.FileListUpdate;
import app.broadcast.LocalBroadcaster;
import app.sections.SectionRegistry;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.callbacks.BackPressHandler;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends BaseActivity {
   public static final int UNUSED_FLAG;

   public ImageView coverView;
   public LibraryMode readerMode;
   public String title;
   public TextView titleView;
   public String sourcePath;
   public ProgressBar progressBar;
   public DownloadTask downloadTask;
   public OfflineCache offlineCache;
   public FileHeader fileHeader;
   public ComicBookData comicData;
   public String coverPath;
   public TextView taskText;
   public TextView taskTextSub;
   /**
    * The single reader fragment this activity shows. openReader and showFragment set it, and
    * onDestroy clears it. While it is null, dispatchKeyEvent only handles the close keys and
    * onGenericMotionEvent consumes nothing.
    */
   public NewReaderFragment readerFragment = null;
   /**
    * True once a copy of the book into tmp_comic has started: for content URIs that can't be read
    * as files, and for file headers whose provider code is 4 or 5. It stops loadCover from opening
    * the reader on an incomplete file, and lets onDestroy stop the copy and delete the copied
    * file.
    */
   public boolean copyingToTemp = false;
   /**
    * Set only when a VIEW intent carries data; openReader copies it onto the fragment before
    * showing it.
    */
   public boolean readyToShow = false;
   public final Handler handler = new Handler();
   public final TaskRunnable loadTask = new TaskRunnable(9, this);
   /**
    * Result of the stored-license check in onCreate. Only a successful signature validation sets
    * it, and it suppresses the older-Android disclaimer dialog.
    */
   public boolean licensed = false;
   public final SharedElementCallbackImpl sharedElementCallback = new SharedElementCallbackImpl(this, 2);

   static {
      UNUSED_FLAG = 0;

      try {
         System.loadLibrary("KTSShared");
      } catch (Exception ignored) {
      }
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
      // Back / Escape closes the reader
      if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
              && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
         this.closeReader();
         return true;
      }

      NewReaderFragment fragment = this.readerFragment;
      if (fragment != null) {
         // Without a host activity on the fragment, no shortcut or navigation runs and the key is
         // left unconsumed.
         FragmentActivity activity = fragment.viewerActivity;
         if (activity != null) {
            // While a ComicInfoFragment is attached under this tag, it receives every key,
            // including releases and repeats, and the reader handles none of them.
            Fragment infoFragment = activity.getSupportFragmentManager().findFragmentByTag("ComicInfoPredictiveFragment");
            if (infoFragment instanceof ComicInfoFragment) {
               ((ComicInfoFragment) infoFragment).handleKeyShortcut(keyEvent);
               return true;
            }

            // Shortcuts fire only on the first down event. hasModifiers compares the whole
            // modifier state, so the groups can't overlap: 4097 = 4096 (Ctrl) + 1 (Shift) matches
            // only Ctrl+Shift. The same code can therefore mean different things per group, for
            // example 37 or 47. Repeats and unmatched keys fall through to the navigation block
            // below.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
               // Ctrl + Shift shortcuts
               if (keyEvent.hasModifiers(4097)) {
                  int keyCode = keyEvent.getKeyCode();
                  if (keyCode == 31) {
                     fragment.clickView(R.id.plg_btn_collection);
                     return true;
                  }
                  if (keyCode == 33) {
                     fragment.clickView(R.id.plg_btn_edit);
                     return true;
                  }
                  if (keyCode == 37) {
                     fragment.clickView(R.id.plg_btn_change_cover);
                     return true;
                  }
                  if (keyCode == 41) {
                     fragment.clickView(R.id.plg_btn_crop_margins);
                     return true;
                  }
                  // Under Ctrl+Shift this code long-presses the save button, where Ctrl alone
                  // gives a plain click. Focus is requested first, and the key is consumed even
                  // when the button is absent from the layout.
                  if (keyCode == 47) {
                     View view = fragment.viewerActivity.findViewById(R.id.plg_btn_save_image);
                     if (view != null) {
                        view.requestFocus();
                        view.performLongClick();
                        return true;
                     }
                     return true;
                  }
               // Shift shortcuts
               } else if (keyEvent.hasModifiers(1)) {
                  int keyCode = keyEvent.getKeyCode();
                  if (keyCode == 34) {
                     fragment.clickView(R.id.plg_btn_favorite);
                     return true;
                  }
                  if (keyCode == 112) {
                     fragment.clickView(R.id.plg_btn_delete);
                     return true;
                  }
               // Ctrl shortcuts
               } else if (keyEvent.hasModifiers(4096)) {
                  int keyCode = keyEvent.getKeyCode();
                  if (keyCode == 21) {
                     fragment.performAction(ReaderAction.BOOK_PREVIOUS);
                     return true;
                  }
                  if (keyCode == 22) {
                     fragment.performAction(ReaderAction.BOOK_NEXT);
                     return true;
                  }
                  if (keyCode == 29) {
                     fragment.clickView(R.id.content_btn);
                     return true;
                  }
                  if (keyCode == 30) {
                     fragment.clickView(R.id.plg_btn_bookmark);
                     return true;
                  }
                  if (keyCode == 32) {
                     fragment.clickView(R.id.plg_btn_page_direction);
                     return true;
                  }
                  if (keyCode == 51) {
                     fragment.clickView(R.id.plg_btn_page_fit);
                     return true;
                  }
                  if (keyCode == 54) {
                     // navigateHistory takes a signed step: -1 here, and +1 for code 46 below.
                     fragment.navigateHistory(-1);
                     return true;
                  }
                  if (keyCode == 36) {
                     fragment.clickView(R.id.plg_btn_share);
                     return true;
                  }
                  if (keyCode == 37) {
                     fragment.clickView(R.id.plg_btn_info);
                     return true;
                  }
                  if (keyCode == 43) {
                     fragment.clickView(R.id.plg_btn_settings);
                     return true;
                  }
                  if (keyCode == 44) {
                     fragment.clickView(R.id.plg_btn_page_mode);
                     return true;
                  }
                  switch (keyCode) {
                     case 46:
                        fragment.navigateHistory(1);
                        return true;
                     case 47:
                        fragment.clickView(R.id.plg_btn_save_image);
                        return true;
                     case 48:
                        fragment.clickView(R.id.plg_btn_toc);
                        return true;
                     default:
                        break;
                  }
               // Shortcuts without modifiers
               } else if (keyEvent.hasModifiers(0)) {
                  int keyCode = keyEvent.getKeyCode();
                  if (keyCode == 30) {
                     // The bookmark button is long-pressed rather than clicked; Ctrl with the same
                     // code clicks it instead. The key is consumed even if the button is missing.
                     View view = fragment.viewerActivity.findViewById(R.id.plg_btn_bookmark);
                     if (view != null) {
                        view.requestFocus();
                        view.performLongClick();
                     }
                     return true;
                  }
                  if (keyCode == 34) {
                     // Both this code and 141 flip the current fullscreen state rather than
                     // setting a fixed one.
                     fragment.setFullscreen(!fragment.fullscreen);
                     return true;
                  }
                  if (keyCode == 43) {
                     fragment.viewerActivity.startActivity(new Intent(fragment.viewerActivity, SettingsNavigationActivity.class));
                     return true;
                  }
                  if (keyCode == 62) {
                     fragment.performAction(ReaderAction.PAGE_NEXT);
                     return true;
                  }
                  if (keyCode == 141) {
                     fragment.setFullscreen(!fragment.fullscreen);
                     return true;
                  }
                  if (keyCode == 122) {
                     // These two codes jump to page 1 and to page getPageCount(), the two ends of
                     // the book as showPage numbers them.
                     fragment.showPage(1, false, false);
                     return true;
                  }
                  if (keyCode == 123) {
                     fragment.showPage(fragment.archive.getPageCount(), false, false);
                     return true;
                  }
               }
            }

            // Page navigation keys, mirrored for right-to-left reading
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.hasModifiers(0)) {
               // Unlike the shortcuts, this block also accepts repeated down events, so holding a
               // key keeps turning pages. Any key not listed returns false.
               int keyCode = keyEvent.getKeyCode();
               switch (keyCode) {
                  case 24:
                     // The two volume cases read the preferences on every press. With
                     // use_volume_keys off (its default), they break, and the method returns false
                     // so the key is left unhandled. use_volume_keys_reverse swaps which direction
                     // each of them turns.
                     if (KuroReaderApp.getInstance().prefs.getBooleanPreference("use_volume_keys", false)) {
                        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("use_volume_keys_reverse", false)) {
                           fragment.performAction(ReaderAction.PAGE_PREVIOUS);
                           return true;
                        }
                        fragment.performAction(ReaderAction.PAGE_NEXT);
                        return true;
                     }
                     break;
                  case 25:
                     if (KuroReaderApp.getInstance().prefs.getBooleanPreference("use_volume_keys", false)) {
                        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("use_volume_keys_reverse", false)) {
                           fragment.performAction(ReaderAction.PAGE_NEXT);
                           return true;
                        }
                        fragment.performAction(ReaderAction.PAGE_PREVIOUS);
                        return true;
                     }
                     break;
                  // isRtl() swaps the meaning of the two five-code groups, so in right-to-left
                  // books this group turns to the next page and the following group to the
                  // previous one.
                  case 19:
                  case 21:
                  case 47:
                  case 71:
                  case 92:
                     if (!fragment.isRtl()) {
                        fragment.performAction(ReaderAction.PAGE_PREVIOUS);
                        return true;
                     }
                     fragment.performAction(ReaderAction.PAGE_NEXT);
                     return true;
                  case 20:
                  case 22:
                  case 51:
                  case 72:
                  case 93:
                     if (!fragment.isRtl()) {
                        fragment.performAction(ReaderAction.PAGE_NEXT);
                        return true;
                     }
                     fragment.performAction(ReaderAction.PAGE_PREVIOUS);
                     return true;
                  default:
                     return false;
               }
            }
         }
      }

      return false;
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The enter transition is held until the splash is ready. On the paths shown here it is
      // released by loadCover when there is no cover path, or by the content-copy branch below.
      this.postponeEnterTransition();
      File tmpComicDir = new File(Utils.getCacheRootDir() + "/tmp_comic/");
      boolean isLicensed = false;
      Utils.deleteRecursively(tmpComicDir, false);
      Utils.deleteRecursively(new File(Utils.getCacheRootDir() + "/tmp/"), false);
      this.recreating = true;
      this.setContentView(R.layout.reader_layout);
      // From this API level the window background and inset handling are applied to the top bar,
      // the navigation spacing and the bottom bar separately. Older levels pad the whole controls
      // block with one InsetsPaddingApplier.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
         this.findViewById(android.R.id.content).setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
         ReaderUtils.applyInsets(this.findViewById(R.id.top_bar), (InsetsPaddingApplier) null, new InterpolatorFactory(true, true, true, false), true);
         ReaderUtils.applyInsets(this.findViewById(R.id.navigation_bar_spacing), (InsetsPaddingApplier) null, new InterpolatorFactory(false, false, false, true), true);
         ReaderUtils.applyInsets(this.findViewById(R.id.bottom_bar_constraint), (InsetsPaddingApplier) null, InterpolatorFactory.create(), true);
      } else {
         ReaderUtils.applyInsets(this.findViewById(R.id.controls_constraint), new InsetsPaddingApplier(), (InterpolatorFactory) null, true);
      }

      // Lays the reader content out behind the status and navigation bars, with stable insets, so
      // showing or hiding bars doesn't reflow it.
      this.findViewById(R.id.fragment_frame).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

      // License key format (Base64): "<issued>|<expires>|<Base64 signature>"
      String licenseKey = this.getSharedPreferences("license_manager", Context.MODE_PRIVATE).getString("license_key", null);
      // Each path that doesn't end in a successful validation shows the same non-cancelable
      // activation dialog: no key, bad Base64, a wrong field count, unparseable numbers, or a
      // rejected signature. Only a valid signature sets isLicensed.
      if (licenseKey != null && !licenseKey.isEmpty()) {
         try {
            byte[] decoded = Base64.decode(licenseKey, 2);
            // Exactly three '|'-separated fields are required. For example "a|b" or "a|b|c|d" goes
            // straight to the activation dialog, without any date or signature check.
            ArrayList parts = Utils.splitToList(new String(decoded), '|');
            if (parts.size() != 3) {
               ActivationDialog activationDialog = ActivationDialog.newInstance();
               activationDialog.setCancelable(false);
               activationDialog.show(this.getSupportFragmentManager(), "activateProDialog");
            } else {
               String issued = (String) parts.get(0);
               String expires = (String) parts.get(1);
               byte[] signature = Base64.decode((String) parts.get(2), 2);
               // A NumberFormatException from either field lands in the catch below. The
               // timestamps are in seconds, so the current time is milliseconds divided by 1000:
               // 5,999 ms becomes 5 s.
               long issuedSeconds = Long.parseLong(issued);
               long expiresSeconds = Long.parseLong(expires);
               long nowSeconds = System.currentTimeMillis() / 1000L;
               // validateLicense receives the raw string fields, not the parsed numbers, together
               // with the decoded signature bytes.
               if (!LicensingSystem.validateLicense(issued, expires, signature)) {
                  // An issue time later than the device clock adds a snackbar about an incorrect
                  // date, on top of the activation dialog.
                  if (issuedSeconds > nowSeconds) {
                     TipSnackbar snackbar = TipSnackbar.makeConfirmation((ViewGroup) this.findViewById(R.id.root_view),
                             R.string.license_error_date_incorrect);
                     snackbar.setDuration(-2);
                     snackbar.show();
                  }

                  if (expiresSeconds < nowSeconds || issuedSeconds <= nowSeconds || expiresSeconds >= nowSeconds) {
                     ActivationDialog activationDialog = ActivationDialog.newInstance();
                     activationDialog.setCancelable(false);
                     activationDialog.show(this.getSupportFragmentManager(), "activateProDialog");
                  }
               } else {
                  isLicensed = true;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            ActivationDialog activationDialog = ActivationDialog.newInstance();
            activationDialog.setCancelable(false);
            activationDialog.show(this.getSupportFragmentManager(), "activateProDialog");
         }
      } else {
         ActivationDialog activationDialog = ActivationDialog.newInstance();
         activationDialog.setCancelable(false);
         activationDialog.show(this.getSupportFragmentManager(), "activateProDialog");
      }

      this.licensed = isLicensed;

      this.coverView = (ImageView) this.findViewById(R.id.splash_cover);
      this.titleView = (TextView) this.findViewById(R.id.splash_title);
      this.progressBar = (ProgressBar) this.findViewById(R.id.splash_task_progress);
      this.taskText = (TextView) this.findViewById(R.id.splash_task_text);
      this.taskTextSub = (TextView) this.findViewById(R.id.splash_task_text_sub);
      this.setEnterSharedElementCallback(this.sharedElementCallback);
      this.progressBar.setMax(100);
      // The load task runs 400 ms later on this activity's handler, after the splash views above
      // have been bound and the progress maximum set to 100.
      this.handler.postDelayed(this.loadTask, 400L);
      this.getWindow().getSharedElementEnterTransition().addListener(new TransitionEndListener(this, 1));
      this.getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 4));
      // The disclaimer appears only up to Android 6.0, only when unlicensed, and only while its
      // show-again key is enabled. Its countdownMs is set to 10000.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && AlertDialogFragment.isShowAgainEnabled("android6_disclaimer") && !this.licensed) {
         AlertDialogFragment disclaimerDialog = AlertDialogFragment.newInstance();
         disclaimerDialog.countdownMs = 10000;
         disclaimerDialog.setShowAgainKey("android6_disclaimer");
         disclaimerDialog.setContent(R.string.android6_disclaimer_title, R.string.android6_disclaimer, false, false, null);
         disclaimerDialog.show(this.getSupportFragmentManager(), "dialog2");
      }

      // Intent parsing runs only on a fresh start. When the activity is recreated from a saved
      // bundle, none of the mode, title or source fields are set here.
      if (bundle == null) {
         boolean isViewIntent = "android.intent.action.VIEW".equals(this.getIntent().getAction());
         if (isViewIntent) {
            Uri data = this.getIntent().getData();
            this.readerMode = LibraryMode.MODE_FILE_INTENT;
            if (data != null) {
               try {
                  // Set for any VIEW intent with data, before the scheme is even checked.
                  this.readyToShow = true;
                  // A content URI gets a placeholder cover and a title built from the provider's
                  // display name. sourcePath starts as the URI string and is replaced either by a
                  // readable file path or by the copy destination.
                  if (data.getScheme() != null && data.getScheme().equalsIgnoreCase("content")) {
                     this.coverView.setImageResource(R.drawable.ic_launcher_inside);
                     String displayName = ReaderUtils.getDisplayName(this, data);
                     this.title = Utils.buildChapterTitle(FileNameParser.parse(displayName), null);
                     this.titleView.setText(this.title);
                     this.sourcePath = data.toString();
                     String filePath = ReaderUtils.resolveFilePath(this, data, displayName);
                     // All three checks (exists, readable, regular file) must pass to read in
                     // place. A directory or an unreadable path goes to the copy branch.
                     if (filePath != null && (new File(filePath)).exists() && (new File(filePath)).canRead() && (new File(filePath)).isFile()) {
                        this.sourcePath = filePath;
                        this.loadCover();
                     } else {
                        // Not directly readable: copy the content into the temporary folder first,
                        // under the last part of the provider's name so the copy stays in that folder
                        try {
                           this.copyingToTemp = true;
                           String fileName = new File(displayName).getName();
                           this.sourcePath = Utils.getCacheRootDir() + "/tmp_comic/" + fileName;
                           // The download task writes into tmp_comic under fileName, which matches
                           // the sourcePath set just before it. The transition is released here
                           // because loadCover isn't called on this path.
                           this.downloadTask = new DownloadTask(this, this, data, Utils.getCacheRootDir() + "/tmp_comic/", fileName);
                           this.startPostponedEnterTransition();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  } else {
                     // Other schemes use the URI path directly. A missing path throws, so the
                     // shared catch shows the error dialog with the TaggedDispatcher callback.
                     if (data.getPath() == null) {
                        throw new Exception(this.getString(R.string.error_invalid_file));
                     }

                     this.title = Utils.buildChapterTitle(FileNameParser.parse((new File(data.getPath())).getName()), new File(data.getPath()));
                     this.sourcePath = data.getPath();
                     this.titleView.setText(this.title);
                     this.loadCover();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  AlertDialogFragment errorDialog = AlertDialogFragment.newInstance();
                  errorDialog.setContent(R.string.error_opening_file, R.string.error_invalid_file, false, false,
                          new TaggedDispatcher(29, this));
                  errorDialog.show(this.getSupportFragmentManager(), "dialog_error");
               }
            }
         } else {
            try {
               // Launched from inside the app: extras must be present, and each reader_mode reads
               // its own keys from them.
               Bundle extras = this.getIntent().getExtras();
               if (extras == null) {
                  throw new Exception(this.getString(R.string.error_invalid_file));
               }

               this.readerMode = (LibraryMode) extras.getSerializable("reader_mode");
               this.coverPath = extras.getString("cover");
               LibraryMode mode = this.readerMode;
               if (mode == LibraryMode.MODE_FILE_INTENT) {
                  String path = Uri.parse(extras.getString("handler")).getPath();
                  this.sourcePath = path;
                  if (path == null) {
                     throw new Exception(this.getString(R.string.error_invalid_file));
                  }

                  // A relaunched file intent opens the reader at once and skips loadCover. The
                  // title comes from the text after the last '/', so "/books/vol1.cbz" is parsed
                  // as "vol1.cbz".
                  this.title = Utils.buildChapterTitle(FileNameParser.parse(path.substring(path.lastIndexOf("/") + 1)), null);
                  this.titleView.setText(this.title);
                  this.openReader();
               } else if (mode != LibraryMode.MODE_FILE && mode != LibraryMode.MODE_RECENT_FILE) {
                  if (mode != LibraryMode.MODE_LIBRARY && mode != LibraryMode.MODE_RECENT_LIB) {
                     if (mode == LibraryMode.MODE_FOLDER) {
                        // Folder mode fills path and title from the parcelled header when there is
                        // one, and calls loadCover in either case.
                        this.fileHeader = (FileHeader) extras.getParcelable("file_header");
                        if (this.fileHeader != null) {
                           this.sourcePath = this.fileHeader.path;
                           this.title = this.fileHeader.filename;
                           this.titleView.setText(this.title);
                           ConnectionFactory.getProviderCode(this.fileHeader.provider);
                        }

                        this.loadCover();
                        return;
                     }

                     // Any mode not handled above takes its title and handler string straight from
                     // the extras.
                     this.title = extras.getString("title");
                     if (this.readerMode != LibraryMode.MODE_LIBRARY && this.readerMode != LibraryMode.MODE_RECENT_LIB) {
                        this.sourcePath = extras.getString("handler");
                     }

                     this.titleView.setText(this.title);
                     this.loadCover();
                     return;
                  }

                  // Library and recent-library modes carry a ComicBookData parcel, which
                  // openReader later passes to the fragment under comic_data.
                  this.comicData = (ComicBookData) extras.getParcelable("comic_data");
                  if (this.comicData == null) {
                     this.finish();
                  }

                  this.title = extras.getString("title");
                  this.titleView.setText(this.title);
                  this.loadCover();
               } else {
                  // File and recent-file modes take path and title from the parcelled header.
                  this.fileHeader = (FileHeader) extras.getParcelable("file_header");
                  if (this.fileHeader != null) {
                     this.sourcePath = this.fileHeader.path;
                     this.title = this.fileHeader.filename;
                     this.titleView.setText(this.title);
                     int providerCode = ConnectionFactory.getProviderCode(this.fileHeader.provider);
                     if (providerCode == 4 || providerCode == 5) {
                        // Remote providers: the file is cached into the temporary folder first
                        this.copyingToTemp = true;
                        // The cached copy uses the header's filename inside tmp_comic.
                        // offlineCache is kept so that onDestroy can stop its task.
                        this.sourcePath = Utils.getCacheRootDir() + "/tmp_comic/" + this.fileHeader.filename;
                        OfflineCache cache = new OfflineCache(this.fileHeader);
                        cache.listener = new ActivityHolder(26, this);
                        this.offlineCache = cache;
                        cache.refresh();
                     }

                     // The cover is drawn from the file header itself at 200 x 300 dp. This branch
                     // calls neither loadCover nor openReader, so onCreate opens no reader for
                     // these modes.
                     ThumbnailTask thumbnailTask = PoolThumbnailRequest.defaultParams();
                     thumbnailTask.loader = this.fileHeader;
                     thumbnailTask.state = 1;
                     int width = Utils.dpToPixels(200);
                     int height = Utils.dpToPixels(300);
                     thumbnailTask.width = width;
                     thumbnailTask.height = height;
                     thumbnailTask.pageSource = new ViewerImageTarget(this, this.coverView, 1);
                     thumbnailTask.createRequest().startWorker();
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               // Any failure above, including missing extras or a null path, shows the error
               // dialog with a BookSelection callback.
               AlertDialogFragment errorDialog = AlertDialogFragment.newInstance();
               errorDialog.setContent(R.string.error_opening_file, R.string.error_invalid_file, false, false, new BookSelection(0, this));
               errorDialog.show(this.getSupportFragmentManager(), "dialog_error");
            }
         }
      }
   }

   @Override
   public final void onDestroy() {
      try {
         // Each cleanup step is wrapped separately, so a failure in one still lets the rest run.
         // The cover bitmap is recycled because the view is being dropped.
         Drawable drawable = this.coverView.getDrawable();
         if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
         }

         this.coverView = null;
      } catch (Exception ignored) {
      }

      try {
         ((ViewGroup) this.findViewById(R.id.top_bar_buttons)).removeAllViews();
         ((ViewGroup) this.findViewById(R.id.middle_bar)).removeAllViews();
      } catch (Exception ignored) {
      }

      // The section registry lives on the app object and outlives this activity, so besides
      // release() its three button lists are emptied for the next reader.
      SectionRegistry registry = KuroReaderApp.getInstance().sectionRegistry;
      registry.release();
      ((ArrayList) registry.pluginButtons).clear();
      ((ArrayList) registry.topBarButtons).clear();
      ((ArrayList) registry.allButtons).clear();

      try {
         // Only when a copy was started are both copy tasks flagged finished. The file at
         // sourcePath is deleted only if it lies inside tmp_comic, so a path outside that folder
         // is never removed.
         if (this.copyingToTemp) {
            DownloadTask task = this.downloadTask;
            if (task != null) {
               task.finished = true;
            }

            OfflineCache cache = this.offlineCache;
            if (cache != null) {
               DownloadTask cacheTask = cache.task;
               if (cacheTask != null) {
                  cacheTask.finished = true;
               }
            }

            String tmpComicDir = Utils.getCacheRootDir() + "/tmp_comic/";
            String path = this.sourcePath;
            if (path != null && path.startsWith(tmpComicDir) && (new File(this.sourcePath)).exists()) {
               (new File(this.sourcePath)).delete();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The fragment is removed with commitAllowingStateLoss because the activity state may
      // already be saved by the time it is destroyed; super.onDestroy runs last.
      try {
         NewReaderFragment fragment = this.readerFragment;
         if (fragment != null) {
            fragment.onDestroy();
            FragmentManager manager = this.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this.readerFragment);
            transaction.commitAllowingStateLoss();
            this.readerFragment = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.onDestroy();
   }

   @Override
   public final boolean onGenericMotionEvent(MotionEvent event) {
      // Once a reader fragment exists, every generic motion event is reported as handled, whether
      // or not it turned a page. Only pointer-class scroll events with the pager visible act.
      NewReaderFragment fragment = this.readerFragment;
      if (fragment == null) {
         return false;
      }

      // Mouse wheel scrolling turns pages, except in vertical reading mode
      if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
         View comicPager = fragment.comicPager;
         if (comicPager != null && comicPager.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_SCROLL && fragment.readingDirection != 4) {
            // A negative vertical scroll value goes forward; zero or a positive value goes back.
            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F) {
               fragment.performAction(ReaderAction.PAGE_NEXT);
            } else {
               fragment.performAction(ReaderAction.PAGE_PREVIOUS);
            }
         }
      }

      return true;
   }

   /**
    * With a cover path, the thumbnail is requested into coverView and the method returns, so
    * neither the transition release nor openReader is reached from here. Without one, it releases
    * the transition, sets a placeholder and opens the reader.
    */
   public final void loadCover() {
      String cover = this.coverPath;
      if (cover != null && !cover.isEmpty()) {
         ThumbnailTask thumbnailTask = PoolThumbnailRequest.defaultParams();
         thumbnailTask.folder = new File(this.coverPath);
         thumbnailTask.ready = true;
         int width = Utils.dpToPixels(200);
         int height = Utils.dpToPixels(300);
         thumbnailTask.width = width;
         thumbnailTask.height = height;
         thumbnailTask.pageSource = new ViewerImageTarget(this, this.coverView, 0);
         thumbnailTask.createRequest().startWorker();
         return;
      }

      this.startPostponedEnterTransition();
      if (this.readerMode == LibraryMode.MODE_FOLDER) {
         this.coverView.setImageResource(R.drawable.ic_folder_outline_scaled);
      } else {
         this.coverView.setImageResource(R.drawable.ic_launcher_inside);
      }

      // While a copy into tmp_comic is still running the file isn't complete, so the reader isn't
      // opened here.
      if (!this.copyingToTemp) {
         this.openReader();
      }
   }

   /**
    * Builds the fragment for readerMode and hands it to showFragment. File intents pass sourcePath
    * as a File under handler, file, recent-file and folder modes pass the file header through
    * newInstance, and library modes pass comicData.
    */
   public final void openReader() {
      this.progressBar.setVisibility(View.GONE);
      this.taskTextSub.setVisibility(View.GONE);
      String path = this.sourcePath;
      if (path != null) {
         path.toLowerCase().endsWith("pdf");
      }

      LibraryMode mode = this.readerMode;
      if (mode == LibraryMode.MODE_FILE_INTENT) {
         File file = new File(this.sourcePath);
         LibraryMode intentMode = this.readerMode;
         NewReaderFragment fragment = new NewReaderFragment();
         Bundle arguments = new Bundle();
         arguments.putSerializable("reader_mode", intentMode);
         arguments.putSerializable("handler", file);
         fragment.setArguments(arguments);
         this.readerFragment = fragment;
      } else if (mode != LibraryMode.MODE_LIBRARY && mode != LibraryMode.MODE_RECENT_LIB) {
         if (mode != LibraryMode.MODE_FILE && mode != LibraryMode.MODE_RECENT_FILE) {
            if (mode == LibraryMode.MODE_FOLDER) {
               this.readerFragment = NewReaderFragment.newInstance(this.fileHeader, mode);
            }
         } else {
            this.readerFragment = NewReaderFragment.newInstance(this.fileHeader, mode);
         }
      } else {
         ComicBookData data = this.comicData;
         NewReaderFragment fragment = new NewReaderFragment();
         Bundle arguments = new Bundle();
         arguments.putSerializable("reader_mode", mode);
         arguments.putParcelable("comic_data", data);
         fragment.setArguments(arguments);
         this.readerFragment = fragment;
      }

      NewReaderFragment fragment = this.readerFragment;
      // readyToShow is copied onto the fragment before it is shown.
      fragment.readyToShow = this.readyToShow;
      this.showFragment(fragment);
   }

   /**
    * Back handling works in steps. A back stack entry is popped first. Otherwise a reader that
    * isn't fullscreen is switched to fullscreen and the activity stays open, and only a reader
    * already in fullscreen leads to the close sequence.
    */
   public final void closeReader() {
      FragmentManager manager = this.getSupportFragmentManager();
      if (manager != null) {
         int backStackCount = manager.getBackStackEntryCount();
         if (backStackCount > 0) {
            manager.popBackStack();
            return;
         }

         List<Fragment> fragments = manager.getFragments();
         if (!fragments.isEmpty()) {
            for (Fragment frag : fragments) {
               if (frag instanceof NewReaderFragment) {
                  NewReaderFragment readerFrag = (NewReaderFragment) frag;
                  if (!readerFrag.fullscreen) {
                     readerFrag.setFullscreen(true);
                     continue;
                  }

                  try {
                     LibraryMode mode = readerFrag.readerMode;
                     // List screens are told to refresh only when the book was opened from a list
                     // position (not -1): file mode uses FileListUpdate, and library mode uses
                     // LibraryUpdate.
                     if (mode == LibraryMode.MODE_FILE && readerFrag.listPosition != -1) {
                        FileListUpdate.sendItemsUpdate(readerFrag.viewerActivity);
                     } else if (mode == LibraryMode.MODE_LIBRARY && readerFrag.listPosition != -1) {
                        LibraryUpdate.sendItemsUpdate(readerFrag.viewerActivity);
                     }

                     BaseArchive archive = readerFrag.archive;
                     if (archive != null) {
                        archive.close();
                     }

                     // gd_sync_close defaults to true, so unless it is turned off, closing sends a
                     // full-sync request over the local broadcaster.
                     if (KuroReaderApp.getInstance().prefs.getBooleanPreference("gd_sync_close", true)) {
                        Intent sendFullSync = new Intent("br.com.example.leitor_manga.CLOUD_SYNC_SERVICE");
                        sendFullSync.putExtra("CloudSyncService", SyncRequest.REQUEST_FULL_SYNC);
                        LocalBroadcaster.getInstance(readerFrag.viewerActivity).sendBroadcast(sendFullSync);
                     }
                  } catch (Exception ignored) {
                  }

                  // Every reader fragment and the held readerFragment get onDestroy. The finally
                  // block releases the registry, shows the splash again and finishes with the
                  // return transition even if that cleanup throws.
                  try {
                     for (Fragment other : fragments) {
                        if (other instanceof NewReaderFragment) {
                           other.onDestroy();
                        }
                     }

                     this.readerFragment.onDestroy();
                  } catch (Exception ignored) {
                  } finally {
                     KuroReaderApp.getInstance().sectionRegistry.release();
                     this.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
                     this.finishAfterTransition();
                  }
               }
            }
         }

         // With no fragments at all, the press goes to the activity's back dispatcher.
         if (fragments.isEmpty()) {
            this.getOnBackPressedDispatcher().onBackPressed();
         }
      }
   }

   /**
    * A different fragment already held is destroyed before it is replaced. The new one is
    * committed into fragment_frame only if the activity is alive and the fragment isn't added yet,
    * so calling again with the same fragment does nothing. commit() throws once state is saved,
    * and the catch prints that exception instead of crashing.
    */
   public final void showFragment(NewReaderFragment fragment) {
      try {
         NewReaderFragment current = this.readerFragment;
         if (current != null && current != fragment) {
            current.onDestroy();
         }

         this.readerFragment = fragment;
         if (!this.isDestroyed()) {
            Fragment shown = this.readerFragment;
            if (shown != null && !shown.isAdded()) {
               FragmentManager manager = this.getSupportFragmentManager();
               FragmentTransaction transaction = manager.beginTransaction();
               transaction.replace(R.id.fragment_frame, this.readerFragment, null);
               transaction.commit();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
