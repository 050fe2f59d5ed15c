/*
 * Hosts a three-page pager (history at 0, library at 1, file manager at 2) and decides at startup
 * whether to show first-run setup, the storage permission screen, a device-credential unlock, or
 * the tabs themselves. onCreate makes the window edge-to-edge and then takes one of two paths. A
 * fresh start runs checkStoragePermissions, which may come back through onActivityResult with
 * request 112. A restored start goes straight to checkAppLock, which leads to initViews. Key, back
 * and drawer handling all dispatch on the pager position held in currentTab, which refreshTabState
 * keeps in step. A file dropped on the root view opens in ViewerActivity.
 */
package br.com.telbetix.leitor_manga;

import androidx.core.content.ContextCompat;
import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.StorageInfo;
import app.reader.ReaderUtils;
import app.codec.AccountUtil;
import compat.WindowApi29;
import app.files.StorageHelper;
import androidx.core.view.WindowCompat;
import app.metadata.util.ConnectionType;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.FileManagerClickListener;
import app.reader.ui2.HistoryFragment;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.ReaderBaseFragment;
import app.ui4.AnimationStateListener;
import app.ui4.ContentPickResultHandler;
import app.ui4.FragmentList;
import app.ui4.MainMenuClickListener;
import app.ui4.MainStartupCallback;
import app.ui4.TabPageListener;
import app.ui4.WorkerThread;
import app.library4.ComicRecord;
import app.util.PrivateKeyInfoUtil;
import app.library.AppStateHolder;
import app.tasks.TaskRunnable;
import app.ui2.BaseActivity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.ExtendedViewPager;
import br.com.telbetix.leitor_manga.views.widget.IconButton;
import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FlexMainActivity extends BaseActivity implements View.OnDragListener {

  public static final int INITIAL_STATE = 0;
  /**
   * Stays null until initViews runs, so code that reads it before then checks for null.
   */
  public ExtendedViewPager viewPager;
  public ConstraintLayout dropView;
  public ContentSlideView slideView;
  /**
   * Holds the view id of the selected navigation item; it is written to and restored from the
   * saved-state key "nav_item_current".
   */
  public int navItemCurrent;
  /**
   * While true, onBackPressed calls the default back handling before it inspects the back stack.
   * checkAppLock sets it to false just before building the views directly.
   */
  public boolean backPressEnabled = true;
  /**
   * Mirrors the pager position (0 history, 1 library, 2 files) and starts at 1. refreshTabState
   * updates it, and dispatchKeyEvent uses it to choose which fragment gets shortcuts.
   */
  public int currentTab = 1;

  static {
    // Loads the KTSShared native library once, when the class is first initialized.
    try {
      System.loadLibrary("KTSShared");
    } catch (Exception ignored) {
    }
  }

  /**
   * Each attached fragment whose type matches currentTab is offered the key through onKeyShortcut.
   * If several match, the last one's answer wins. Only unhandled first-press ACTION_DOWN events
   * get the back and menu handling below. Key repeats and other actions go straight to super.
   */
  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {

    boolean handled = false;
    List<Fragment> list = getSupportFragmentManager().getFragments();
    for (Fragment frags : list) {
      if (currentTab == 2 && frags instanceof FileManagerFlexFragment) {
        FileManagerFlexFragment frag = (FileManagerFlexFragment) frags;
        handled = frag.onKeyShortcut(event);
      } else if (currentTab == 1 && frags instanceof LibraryFlexFragment) {
        LibraryFlexFragment frag = (LibraryFlexFragment) frags;
        handled = frag.onKeyShortcut(event);
      } else if (currentTab == 0 && frags instanceof HistoryFragment) {
        HistoryFragment frag = (HistoryFragment) frags;
        handled = frag.onKeyShortcut(event);
      }
    }
    if (!handled) {
      switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
          if (event.getRepeatCount() == 0) {

            // A back or escape key from a non-mouse source is consumed here and sent through
            // onBackPressed. A mouse-generated back falls through to the default dispatch instead.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)
                && event.getSource() != InputDevice.SOURCE_MOUSE) {
              onBackPressed();
              return true;
            }

            // MENU toggles the slide panel but does not consume the event, so super still receives
            // it.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
              if (slideView != null) {
                if (slideView.opened) {
                  slideView.close();
                } else {
                  slideView.open();
                }
              }
            }
          }
          break;
      }
    } else {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Request 112 is the PermissionManagerActivity launch in checkStoragePermissions. On RESULT_OK
   * the whole check runs again, which may lead to migration or to another permission round. Any
   * other result closes this activity.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case 112:
        if (resultCode == RESULT_OK) {
          checkStoragePermissions();
        } else {
          finish();
        }
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onBackPressed() {

    // When enabled, the default back runs first, and the custom back-stack and tab logic below
    // still runs afterwards in the same call.
    if (backPressEnabled) super.onBackPressed();
    // Back-stack entries are resolved by tag. The two predictive tags leave action or selection
    // mode first and only navigate on a later press. Every other case pops the back stack.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      int stackIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
      String currentTag = getSupportFragmentManager().getBackStackEntryAt(stackIndex).getName();
      if (currentTag != null) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment != null) {
          switch (currentTag) {
            case "CategoryExpandedPredictive":
              ComicCategoryExpandedFragment frag = (ComicCategoryExpandedFragment) fragment;
              if (frag.inActionMode) frag.setActionMode(false);
              else frag.startEnterAnimation();
              break;
            case "ComicListFolderTreePred":
              ComicFolderFragment compFolder = (ComicFolderFragment) fragment;
              if (compFolder.selectionMode) compFolder.setSelectionMode(false);
              else compFolder.navigateUp();
              break;
            default:
              getSupportFragmentManager().popBackStack();
              break;
          }
        } else {
          getSupportFragmentManager().popBackStack();
        }
      } else {
        getSupportFragmentManager().popBackStack();
      }
    } else if (viewPager != null) {
      int currentPos = viewPager.getCurrentItem();
      List<Fragment> list = getSupportFragmentManager().getFragments();
      for (Fragment frags : list) {
        if (currentPos == 2 && frags instanceof FileManagerFlexFragment) {
          FileManagerFlexFragment frag = (FileManagerFlexFragment) frags;
          boolean result = frag.navigateUp();
          if (!result) super.onBackPressed();
        } else if (currentPos == 1 && frags instanceof LibraryFlexFragment) {
          LibraryFlexFragment frag = (LibraryFlexFragment) frags;
          if (frag.actionMode) {
            if (frag.actionMode) {
              frag.setActionMode(false);
            }
          } else {
            super.onBackPressed();
          }
        } else if (currentPos == 0 && frags instanceof HistoryFragment) {
          super.onBackPressed();
        }
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.beta_main_activity);
    getWindow()
        .getDecorView()
        .setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));

    // The decor view must fit under the system bars, so both bars are made fully transparent and
    // insets are handled by applyInsets below.
    Window w = getWindow();
    Objects.requireNonNull(w);
    w.getDecorView();
    WindowCompat.setDecorFitsSystemWindows(w, false);
    w.setStatusBarColor(0x00000000);
    w.setNavigationBarColor(0x00000000);
    // Display cutout use is set to ALWAYS on API 30 and later and to SHORT_EDGES on API 28–29. The
    // attributes are written back only when they differ, which avoids a needless layout update.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      final int cutoutMode =
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
              ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
              : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      WindowManager.LayoutParams params = w.getAttributes();
      if (params.layoutInDisplayCutoutMode != cutoutMode) {
        params.layoutInDisplayCutoutMode = cutoutMode;
        w.setAttributes(params);
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      WindowApi29.configureStatusBar(w);
      WindowApi29.configureNavigationBar(w);
    }
    // Insets go to the first child of the content frame, which is the root of beta_main_activity.
    ViewGroup contentParent = findViewById(android.R.id.content);
    View content = contentParent.getChildAt(0);
    if (content != null)
      ReaderUtils.applyInsets(content, null, InterpolatorFactory.create(), false);

    // The preference defaults to true, so a missing value also sends the user to
    // FirstSetupActivity, and this activity finishes without building any views.
    if (KuroReaderApp.getInstance().prefs.getBooleanPreference("first_time_app", true)) {
      KuroReaderApp.getInstance();
      Intent i = new Intent(this, FirstSetupActivity.class);
      startActivity(i);
      finish();
    } else {
      // Only a fresh launch runs the storage check. A restored instance skips it and goes directly
      // to the unlock step with its saved nav item.
      if (savedInstanceState == null) {
        // Fixes the requested orientation during startup. initViews later sets
        // SCREEN_ORIENTATION_UNSPECIFIED on the paths where it removes the splash view itself.
        setRequestedOrientation(14);
        checkStoragePermissions();
      } else {
        navItemCurrent = savedInstanceState.getInt("nav_item_current");
        checkAppLock();
      }
    }
  }

  /**
   * Every drag action returns true, so the root view keeps receiving the whole drag sequence. The
   * overlay appears when a drag starts and hides when it ends. The icon switches between the
   * dashed frame (outside the target) and the drop frame (over it).
   */
  @Override
  public final boolean onDrag(View v, DragEvent dragEvent) {

    switch (dragEvent.getAction()) {
      case DragEvent.ACTION_DRAG_STARTED:
        dropView.setVisibility(View.VISIBLE);
        updateDropIcon(R.drawable.droppable_dash, true);
        return true;
      case DragEvent.ACTION_DRAG_ENTERED:
        updateDropIcon(R.drawable.drop, false);
        return true;
      case DragEvent.ACTION_DRAG_EXITED:
        updateDropIcon(R.drawable.droppable_dash, true);
        return true;
      case DragEvent.ACTION_DRAG_ENDED:
        dropView.setVisibility(View.GONE);
        updateDropIcon(-1, false);
        return true;
      case DragEvent.ACTION_DROP:
        // Permissions are requested before the URI is read. Only the first clip item is opened;
        // any further items are ignored.
        StorageHelper.requestDragPermissions(this, dragEvent);
        Uri fileUri = dragEvent.getClipData().getItemAt(0).getUri();
        if (fileUri != null) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setClass(this, ViewerActivity.class);
          intent.setData(fileUri);
          startActivity(intent);
        }
        return true;
    }
    return true;
  }

  /**
   * A long press on back closes every activity in this task's affinity, not just this screen.
   */
  @Override
  public final boolean onKeyLongPress(int keyCode, KeyEvent event) {

    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      finishAffinity();
      return true;
    }
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public final void onResume() {

    // When the theme state has changed, the activity recreates itself with the "recreate" extra.
    // This makes initViews skip the splash fade on the rebuilt instance.
    super.onResume();
    final KuroReaderApp app = KuroReaderApp.getInstance();
    if (app.updateThemeState()) {
      if (getIntent() != null) getIntent().putExtra("recreate", true);
      recreate();
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {

    outState.putInt("nav_item_current", navItemCurrent);
    super.onSaveInstanceState(outState);
  }

  /**
   * target is a drawable resource used as the icon background, and any negative value clears it.
   * isDrag picks the drag or drop glyph, and the theme's control tint is applied again on every
   * call.
   */
  public final void updateDropIcon(int target, boolean isDrag) {

    ImageView image = findViewById(R.id.drop_icon);
    image.setImageResource(isDrag ? R.drawable.ic_drag : R.drawable.ic_drop);
    int iconTint = ReaderUtils.resolveThemeAttribute(this, R.attr.colorControlNormal);
    image.getDrawable().setTint(iconTint);
    if (target > -1) image.setBackgroundResource(target);
    else image.setBackground(null);
  }

  /**
   * The prompt is shown only when "app_authentication" is on and the device has a secure lock.
   * MainStartupCallback receives the outcome. If the setting is off, or it is on but the device
   * has no secure lock, the views are built immediately with no prompt.
   */
  public final void checkAppLock() {
    if (KuroReaderApp.getInstance().prefs.getBooleanPreference("app_authentication", false)) {
      KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
      if (keyguardManager.isDeviceSecure()) {
        BiometricPrompt
            biometricLogin =
                new BiometricPrompt(
                    FlexMainActivity.this,
                    ContextCompat.getMainExecutor(this),
                    new MainStartupCallback(this));
        // 33023: weak biometrics or device credential
        BiometricPrompt.PromptInfo
            promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.app_name))
                    .setSubtitle(getString(R.string.unlock_app_message))
                    .setAllowedAuthenticators(33023)
                    .build();
        biometricLogin.authenticate(promptInfo);
      } else {
        backPressEnabled = false;
        initViews();
      }
    } else {
      backPressEnabled = false;
      initViews();
    }
  }

  /**
   * Below API 30, read and write external storage must both be granted (-1 is PERMISSION_DENIED).
   * From API 30 on, the saved storage mode decides. If no mode is defined yet, the check fails. In
   * minimal mode (the default) the check passes, but any non-SAF folder first redirects to
   * migration. Otherwise all-files access is required. For example, on API 30 with a defined mode,
   * minimal_mode false and no all-files access, PermissionManagerActivity opens with request 112.
   */
  public final void checkStoragePermissions() {

    boolean hasPermission = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      ArrayList<String> permissions = new ArrayList<String>();
      if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == -1)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      hasPermission = permissions.isEmpty();
    } else hasPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (KuroReaderApp.getInstance().prefs.getBooleanPreference("storage_mode_defined", false)) {
        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true)) {
          // Any library folder not yet reachable through SAF triggers the migration screen
          ArrayList<ComicRecord> records = (ArrayList<ComicRecord>) new AppStateHolder(20).data;
          // The loop stops at the first folder that is not a SAF URI. The migration activity
          // starts, this activity finishes, and no background task runs.
          for (ComicRecord r : records)
            if (!AccountUtil.isSafUri(r.folder)) {
              Intent SAFMigrationIntent = new Intent(Intent.ACTION_VIEW);
              SAFMigrationIntent.setClass(this, SAFMigrationAndroid11Activity.class);
              startActivity(SAFMigrationIntent);
              finish();
              return;
            }
        } else {
          hasPermission = Environment.isExternalStorageManager();
        }
      } else {
        hasPermission = false;
      }
    }
    if (!hasPermission) {
      startActivityForResult(
          new Intent(FlexMainActivity.this, PermissionManagerActivity.class),
          112);
    } else {
      // With storage access confirmed, startup work continues on a new background thread through
      // TaskRunnable.
      new Thread(new TaskRunnable(8, FlexMainActivity.this)).start();
    }
  }

  /**
   * Builds a new library and file manager fragment on every call. An existing HistoryFragment is
   * reused if the fragment manager still holds one, for example after a restore. The library
   * receives the saved "lib_mode" as its "param_mode" argument.
   */
  public final void initViews() {

    dropView = findViewById(R.id.drop_view);
    findViewById(R.id.root_view).setOnDragListener(FlexMainActivity.this);
    slideView = findViewById(R.id.slide_view);

    findViewById(R.id.btn_open_external).setOnClickListener(new MainMenuClickListener(this, 0));
    if (findViewById(R.id.menu_button2) != null)
      findViewById(R.id.menu_button2).setOnClickListener(new MainMenuClickListener(this, 1));
    int libraryMode =
        ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("lib_mode", 0);
    LibraryFlexFragment library = new LibraryFlexFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("param_mode", libraryMode);
    library.setArguments(bundle);
    FileManagerFlexFragment files = new FileManagerFlexFragment();
    HistoryFragment history = null;
    List<Fragment> list = getSupportFragmentManager().getFragments();
    for (int i = 0; i < list.size(); i++)
      if (list.get(i) instanceof HistoryFragment) {
        history = (HistoryFragment) list.get(i);
        break;
      }
    if (history == null) history = new HistoryFragment();
    if (findViewById(R.id.btn_gdrive_sync) != null)
      findViewById(R.id.btn_gdrive_sync)
          .setOnClickListener(
              new ActionClickListener2(
                  this, 10, library));

    VerticalTabLayout tabLayout = findViewById(R.id.librarySelectionTab);
    viewPager = findViewById(R.id.viewpager);
    // A limit of 4 is above the three pages, so none of them is destroyed when the user switches
    // tabs.
    viewPager.setOffscreenPageLimit(4);
    viewPager.setClipToOutline(true);

    tabLayout.syncWithPager = true;
    tabLayout.viewPager = viewPager;
    // Two page listeners are attached. This one keeps the vertical tab strip in sync with swipes.
    // The one added after the adapter reports page changes back to this activity.
    viewPager.addOnPageChangeListener(new TabPageListener(tabLayout, 2));
    tabLayout.setOnSelectionChangeListener(new ContentPickResultHandler(this));
    FragmentList adapter = new FragmentList(getSupportFragmentManager());
    // The order the pages are added sets their positions: 0 history, 1 library, 2 files.
    // dispatchKeyEvent, onBackPressed and refreshTabState all depend on this order.
    ArrayList<Fragment> list2 = adapter.fragments;
    list2.add(history);
    list2.add(library);
    list2.add(files);
    viewPager.setAdapter(adapter);

    viewPager.addOnPageChangeListener(new TabPageListener(this, 0));
    // "default_mode" is stored as a string and parsed here and again below, so the opening page
    // and navItemCurrent come from the same value.
    viewPager.setCurrentItem(Integer.parseInt(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("default_mode", "1")));

    // 0 maps to last_read and 2 maps to files. Any other number, including the default "1", maps
    // to library.
    switch (Integer.parseInt(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("default_mode", "1"))) {
      case 0:
        navItemCurrent = R.id.last_read;
        break;
      default:
        navItemCurrent = R.id.library;
        break;
      case 2:
        navItemCurrent = R.id.files;
        break;
    }

    View splashScreen = findViewById(R.id.splash_screen);
    // On a theme recreate, the splash is removed at once and orientation is unlocked. On a normal
    // start, the splash fades out over 300 ms under AnimationStateListener. If no splash view
    // exists, the removal and unlock happen directly.
    if (getIntent() != null
        && getIntent().getExtras() != null
        && getIntent().getExtras().getBoolean("recreate")) {
      if (findViewById(R.id.root_view) != null)
        ((ViewGroup) findViewById(R.id.root_view))
            .removeView(findViewById(R.id.splash_screen));
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    } else {
      if (splashScreen != null)
        splashScreen
            .animate()
            .alpha(0)
            .setDuration(300)
            .setListener(new AnimationStateListener(this, 0, splashScreen));
      else {
        if (findViewById(R.id.root_view) != null)
          ((ViewGroup) findViewById(R.id.root_view))
              .removeView(findViewById(R.id.splash_screen));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
    }
    // Runs after the adapter and current item are set, so currentTab and the drawer match the page
    // that opens first.
    refreshTabState();
  }

  /**
   * Reads the pager position into currentTab, then rebuilds the side menu of the fragment for that
   * tab. Fragments for other tabs are left alone, apart from the ReaderBaseFragment notification
   * at the end.
   */
  public final void refreshTabState() {
    currentTab = viewPager.getCurrentItem();
    List<Fragment> list = getSupportFragmentManager().getFragments();
    // The index order matches the values that ConnectionType.ordinal returns for libraryMode, so
    // the matching button can be checked below.
    final int[] menuItems =
        new int[] {
            R.id.menu_all_comics,
            R.id.menu_author,
            R.id.menu_year,
            R.id.menu_series,
            R.id.menu_folder,
            R.id.menu_collection
        };
    for (int i = 0; i < list.size(); i++) {
      Fragment frags = list.get(i);
      if (frags instanceof FileManagerFlexFragment && currentTab == 2) {
        FileManagerFlexFragment filesFlex = (FileManagerFlexFragment) frags;
        // One deferred listener is shared by every drawer button, so it must tell its buttons
        // apart by view.
        FileManagerClickListener task = filesFlex.deferredTask;
        ViewGroup drawerLayout = filesFlex.getSecondMenuView();
        if (drawerLayout != null) {
          drawerLayout.removeAllViews();
          LayoutInflater.from(filesFlex.getContext()).inflate(R.layout.drawer_files, drawerLayout);
          // Volume index 0 labels the internal button, index 1 the external button and index 2 the
          // removable button. This needs at least one volume. For example, with two volumes the
          // removable button is hidden and the external one shows the second description.
          ArrayList<StorageInfo> volumes = ReaderUtils.getStorageVolumes(filesFlex.requireActivity());
          IconButton internalBtn = drawerLayout.findViewById(R.id.btn_internal);
          internalBtn.setOnClickListener(task);
          internalBtn.setText(volumes.get(0).description);
          drawerLayout
              .findViewById(R.id.library_comics)
              .setOnClickListener(task);
          drawerLayout
              .findViewById(R.id.library_downloads)
              .setOnClickListener(task);
          IconButton externalBtn = drawerLayout.findViewById(R.id.btn_external);
          externalBtn.setOnClickListener(task);
          IconButton removableBtn = drawerLayout.findViewById(R.id.btn_removable);
          removableBtn.setOnClickListener(task);
          ((IconButton) drawerLayout.findViewById(R.id.btn_home)).setOnClickListener(task);

          if (volumes.size() >= 2) externalBtn.setText(volumes.get(1).description);
          else externalBtn.setVisibility(View.GONE);

          if (volumes.size() >= 3) removableBtn.setText(volumes.get(2).description);
          else removableBtn.setVisibility(View.GONE);

          // On large screens the storage shortcuts and dividers are hidden even when volumes
          // exist, which leaves the home button.
          if (Utils.isLargeScreen(this)) {
            internalBtn.setVisibility(View.GONE);
            externalBtn.setVisibility(View.GONE);
            removableBtn.setVisibility(View.GONE);
            drawerLayout.findViewById(R.id.library_comics).setVisibility(View.GONE);
            drawerLayout.findViewById(R.id.library_downloads).setVisibility(View.GONE);
            drawerLayout.findViewById(R.id.divider1).setVisibility(View.GONE);
            drawerLayout.findViewById(R.id.divider2).setVisibility(View.GONE);
          }
        }
      } else if (frags instanceof LibraryFlexFragment && currentTab == 1) {
        LibraryFlexFragment lib = (LibraryFlexFragment) frags;
        lib.setupDrawer();
        final View menu = lib.getSecondMenuView();
        if (menu != null) {
          // All mode buttons are unchecked first, so only the button for the current library mode
          // ends up checked.
          for (int id : menuItems) {
            if (menu.findViewById(id) != null)
              ((IconButton) menu.findViewById(id)).setChecked(false);
          }
          if (menu.findViewById(menuItems[ConnectionType.ordinal(lib.libraryMode)]) != null)
            ((IconButton) menu.findViewById(menuItems[ConnectionType.ordinal(lib.libraryMode)])).setChecked(true);
        }
      } else if (frags instanceof HistoryFragment && currentTab == 0) {
        HistoryFragment hist = (HistoryFragment) frags;
        // The history tab reloads on a separate worker thread each time it becomes the active tab.
        WorkerThread worker = new WorkerThread(3, hist);
        worker.start();
      }
      // Every ReaderBaseFragment is told the new tab index, whichever tab it belongs to.
      if (frags instanceof ReaderBaseFragment)
        ((ReaderBaseFragment) frags).onMenuItemSelected(currentTab);
    }
  }
}
