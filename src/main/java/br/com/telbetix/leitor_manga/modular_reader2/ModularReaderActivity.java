/*
 * Hosts the comic reader: on creation it shows a splash with cover and title and checks the stored
 * license. It then works out where the comic comes from, either a VIEW intent with a content or
 * file URI or extras that carry a reader mode, and finally places a ReaderFragment in the fragment
 * frame. The cover is loaded either through a thumbnail request or replaced by an icon; with an
 * icon the reader fragment is created at once, unless a temporary copy is still pending. Key, back
 * and generic motion events go to currentFragment once it exists. The tmp_comic cache directory is
 * emptied on create, and on destroy the temporary copy, pending tasks, section registry buttons
 * and the fragment are cleaned up.
 */
package br.com.telbetix.leitor_manga.modular_reader2;

import app.callbacks.ActionCallback;

import app.dialogs.ActivationDialog;

import app.reader.ui3.AlertDialogFragment;

import app.multimode.DispatchingCallbacks;

import app.reader.ReaderUtils;

import app.comic.content.ActivityHolder;

import app.folder.FileHeader;

import app.library2.LibraryMode;

import app.offline.OfflineCache;

import app.library3.FileNameParser;

import app.util.ConnectionFactory;

import app.reader2.DownloadTask;
import app.reader2.ImageLoadCallback;
import app.reader2.ReaderBaseFragment;
import app.reader2.SharedElementCallbackImpl;
import app.reader2.TransitionEndListener;

import app.sections.SectionRegistry;


import app.thumbnail.ThumbnailTask;


import app.ui2.BaseActivity;
import app.ui2.TipSnackbar;

import app.reader.ui.ReaderFragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.LicensingSystem;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModularReaderActivity extends BaseActivity {
	/**
	 * Always 0; it is assigned in the static block below.
	 */
	public static final int defaultFlag;
	/**
	 * filePath may hold a local path, a content URI string, or a path under tmp_comic when
	 * usingTempCopy is set.
	 */
	public String filePath, coverPath, comicTitle;
	public ImageView coverImage;
	public TextView titleView, taskTextView, taskSubTextView;
	public ProgressBar progressBar;
	public LibraryMode readerMode;
	public DownloadTask loadTask;
	public FileHeader fileHeader;
	public OfflineCache coverRequest;
	/**
	 * Stays null until createReaderFragment or showFragment runs, which is why every event handler
	 * checks it first.
	 */
	public ReaderBaseFragment currentFragment = null;
	/**
	 * usingTempCopy marks filePath as a copy under tmp_comic: onDestroy deletes it, and it stops
	 * loadCover from creating the fragment. fromIntent lets the fragment start ready without
	 * waiting for the enter transition.
	 */
	public boolean usingTempCopy = false, fromIntent = false;
	/** Set once the shared-element enter transition has ended (TransitionEndListener kind 0). */
	public boolean transitionDone = false;
	public ComicBookData comicData;

	static {
		defaultFlag = 0;
		try {
			System.loadLibrary("KTSShared");
		} catch (Exception ignore) {}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first press of BACK is consumed here; key repeats and the key release still
		// reach the fragment's handleKey.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// Before a reader fragment exists, returning false leaves key handling to the default
		// dispatch.
		if(currentFragment == null) return false;
		return currentFragment.handleKey(event);
	}
	@Override
	public final void onBackPressed() {
		// Pushed back-stack entries are popped one per press before the reader itself is asked to
		// close.
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if(backStackCount > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments.isEmpty()) {
			recreate();
		} else {
			// The first ReaderBaseFragment whose handleBack returns true closes the activity. The
			// splash is made visible again so the return transition animates the cover. If no
			// fragment returns true, nothing else happens.
			for(Fragment f : fragments) {
				if(f instanceof ReaderBaseFragment && ((ReaderBaseFragment)f).handleBack()) {
					KuroReaderApp.getInstance().sectionRegistry.release();
					findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
					finishAfterTransition();
					break;
				}
			}
		}
		if(fragments.isEmpty()) super.onBackPressed();
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The enter transition waits for the cover. It is released by
		// startPostponedEnterTransition in the file-mode branch and in loadCover's no-cover
		// branch.
		postponeEnterTransition();
		getWindow().getDecorView().setBackgroundColor(ReaderUtils.resolveThemeAttribute(ModularReaderActivity.this, R.attr.window_background));
		// Clears leftovers from earlier temporary copies, because each copy is written into this
		// same directory.
		Utils.deleteRecursively(new File(Utils.getCacheRootDir() + "/tmp_comic/"), false);
		setContentView(R.layout.modular_reader_activity);
		ViewGroup container = findViewById(R.id.root_view);
		View splash = LayoutInflater.from(this).inflate(R.layout.reader_splash_layout, container, true);
		ImageView splashCover = splash.findViewById(R.id.splash_cover);
		TextView splashTitle = splash.findViewById(R.id.splash_title);
		TextView splashSubtitle = splash.findViewById(R.id.splash_subtitle);
		LinearProgressIndicator splashTaskProgress = splash.findViewById(R.id.splash_task_progress);
		TextView splashTaskText = splash.findViewById(R.id.splash_task_text);
		TextView splashTaskTextSub = splash.findViewById(R.id.splash_task_text_sub);
		// Enter callback of kind 0; the exit callback at the bottom of the class uses kind 1.
		SharedElementCallbackImpl splashCallback = new SharedElementCallbackImpl(this, 0);
		findViewById(R.id.fragment_frame).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// These fields point at the same splash views as the locals above, so later methods and
		// callbacks can update them.
		coverImage = findViewById(R.id.splash_cover);
		titleView = findViewById(R.id.splash_title);
		progressBar = findViewById(R.id.splash_task_progress);
		taskTextView = findViewById(R.id.splash_task_text);
		taskSubTextView = findViewById(R.id.splash_task_text_sub);
		setEnterSharedElementCallback(splashCallback);
		setExitSharedElementCallback(transitionCallback);
		// Progress is expressed as a percentage from 0 to 100.
		progressBar.setMax(100);
		getWindow().getSharedElementEnterTransition().addListener(new TransitionEndListener(this, 0));
		// Shown only on API 23 and below while its show-again key is enabled; the countdown of
		// 10000 ms keeps it up for 10 seconds.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && AlertDialogFragment.isShowAgainEnabled("android6_disclaimer")) {
			AlertDialogFragment dialog = AlertDialogFragment.newInstance();
			dialog.countdownMs = 10000;
			dialog.setShowAgainKey("android6_disclaimer");
			dialog.setContent(R.string.android6_disclaimer_title, R.string.android6_disclaimer, false, false, null);
			dialog.show(getSupportFragmentManager(), "dialog2");
		}
		// Stored license: base64 of "activated|expires|signature"
		String lic = getSharedPreferences("license_manager", MODE_PRIVATE).getString("license_key", null);
		// With no stored license, a non-cancelable activation dialog blocks use.
		if(lic == null || lic.isEmpty()) {
			ActivationDialog dialog = ActivationDialog.newInstance();
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "activateProDialog");
		} else {
			try {
				byte[] licByte = Base64.decode(lic, Base64.NO_WRAP);
				String licString = new String(licByte);
				List<String> parts = Utils.splitToList(licString, '|');
				
				// Exactly three fields are required, so a decoded value such as "a|b", which has
				// two parts, opens the activation dialog.
				if(parts.size() != 3) {
					ActivationDialog dialog = ActivationDialog.newInstance();
					dialog.setCancelable(false);
					dialog.show(getSupportFragmentManager(), "activateProDialog");
				} else {
					String activated = parts.get(0);
					String activationExpires = parts.get(1);
					byte[] signatureBytes = Base64.decode(parts.get(2), Base64.NO_WRAP);
					// A non-numeric field throws NumberFormatException here; the catch below only
					// prints it and shows no dialog.
					long activatedL = Long.parseLong(activated);
					long activationExpiresL = Long.parseLong(activationExpires);
					// Seconds since the epoch, so the stored timestamps are compared in seconds.
					long now = System.currentTimeMillis() / 1000L;
					boolean valid = LicensingSystem.validateLicense(activated, activationExpires, signatureBytes);
					// The dates are examined only when signature validation fails. An activation
					// time in the future shows an indefinite snackbar (duration -2), and an expiry
					// in the past shows the activation dialog; both can appear together. If
					// neither date check matches, nothing is shown.
					if(!valid) {
						if(activatedL > now) {
							TipSnackbar snackbar = TipSnackbar.makeConfirmation((ViewGroup) findViewById(R.id.root_view), R.string.license_error_date_incorrect);
							snackbar.setDuration(-2);
							snackbar.show();
						}
						if(activationExpiresL < now) {
							ActivationDialog dialog = ActivationDialog.newInstance();
							dialog.setCancelable(false);
							dialog.show(getSupportFragmentManager(), "activateProDialog");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(savedInstanceState == null) {
			if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				Uri data = getIntent().getData();
				readerMode = LibraryMode.MODE_FILE_INTENT;
				if(data != null) {
					try {
						fromIntent = true;
						// For content URIs the title comes from the display name. The code first
						// tries to resolve the URI to a readable regular file and otherwise copies
						// it into tmp_comic.
						if(data.getScheme() != null && data.getScheme().equalsIgnoreCase("content")) {
							coverImage.setImageResource(R.drawable.ic_launcher_inside);
							String fullName = ReaderUtils.getDisplayName(this, data);
							comicTitle = Utils.buildChapterTitle(FileNameParser.parse(fullName), null);
							titleView.setText(comicTitle);
							filePath = data.toString();
							String handle = ReaderUtils.resolveFilePath(this, data, fullName);
							// All three checks are needed; a path that exists but is a directory
							// or unreadable falls back to copying.
							if(handle != null && new File(handle).exists() && new File(handle).canRead() && new File(handle).isFile()) {
								filePath = handle;
								loadCover();
							} else {
								// Content that cannot be read directly is copied to a temporary file first
								try {
									usingTempCopy = true;
									// Only the last path segment is kept, so "a/b/c.cbz" becomes
									// "c.cbz" and the copy stays directly inside tmp_comic.
									String tempName = tempFileName(fullName);
									filePath = Utils.getCacheRootDir() + "/tmp_comic/" + tempName;
									// loadCover is not called on this path, so the splash keeps
									// the launcher icon set above.
									loadTask = new DownloadTask(this, this, data, Utils.getCacheRootDir() + "/tmp_comic/", tempName);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if(data.getPath() != null) {
							File f = new File(data.getPath());
							comicTitle = Utils.buildChapterTitle(FileNameParser.parse(f.getName()), f);
							filePath = data.getPath();
							titleView.setText(comicTitle);
							loadCover();
						} else {
							// A URI with neither a content scheme nor a path ends in the same
							// error dialog as any other failure here.
							throw new Exception(getString(R.string.error_invalid_file));
						}
					} catch (Exception e) {
						e.printStackTrace();
						AlertDialogFragment dialog = AlertDialogFragment.newInstance();
						dialog.setContent(R.string.error_opening_file, R.string.error_invalid_file, false, false, new ActivityHolder(7, this));
						dialog.show(getSupportFragmentManager(), "dialog_error");
					}
				}
			} else {
				try {
					Bundle tempExtra = getIntent().getExtras();
					if(tempExtra != null) {
						// A missing or unrecognized mode falls through to the final else branch.
						readerMode = (LibraryMode) tempExtra.getSerializable("reader_mode");
						coverPath = tempExtra.getString("cover");
						if(readerMode == LibraryMode.MODE_FILE_INTENT) {
							filePath = Uri.parse(tempExtra.getString("handler")).getPath();
							if(filePath == null) throw new Exception(getString(R.string.error_invalid_file));
							comicTitle = Utils.buildChapterTitle(FileNameParser.parse(filePath.substring(filePath.lastIndexOf("/") + 1)), null);
							titleView.setText(comicTitle);
							createReaderFragment();
						} else if(readerMode == LibraryMode.MODE_FILE || readerMode == LibraryMode.MODE_RECENT_FILE) {
							fileHeader = tempExtra.getParcelable("file_header");
							if(fileHeader != null) {
								filePath = fileHeader.path;
								comicTitle = fileHeader.filename;
								titleView.setText(comicTitle);
								int provider = ConnectionFactory.getProviderType(fileHeader.provider);
								// Providers 4 and 5 are read from a temporary copy
								if(provider == 4 || provider == 5) {
									usingTempCopy = true;
									// The copy is named after the header's filename, and
									// OfflineCache refresh reports back through the dispatching
									// callbacks.
									filePath = Utils.getCacheRootDir() + "/tmp_comic/" + fileHeader.filename;
									coverRequest = new OfflineCache(fileHeader);
									coverRequest.listener = new DispatchingCallbacks(7, this);
									coverRequest.refresh();
								}
								// The transition starts before the thumbnail request, which loads
								// a 200x300 dp cover from the file header with callback kind 0.
								startPostponedEnterTransition();
								ThumbnailTask req = PoolThumbnailRequest.defaultParams();
								req.loader = fileHeader;
								req.state = 1;
								req.width = Utils.dpToPixels(200);
								req.height = Utils.dpToPixels(300);
								req.pageSource = new ImageLoadCallback(this, coverImage, 0);
								req.createRequest().startWorker();
							}
						} else if(readerMode == LibraryMode.MODE_LIBRARY || readerMode == LibraryMode.MODE_RECENT_LIB) {
							comicData = tempExtra.getParcelable("comic_data");
							if(comicData == null) finish();
							comicTitle = tempExtra.getString("title");
							titleView.setText(comicTitle);
							loadCover();
						} else if(readerMode == LibraryMode.MODE_FOLDER) {
							fileHeader = tempExtra.getParcelable("file_header");
							if(fileHeader != null) {
								filePath = fileHeader.path;
								comicTitle = fileHeader.filename;
								titleView.setText(comicTitle);
								ConnectionFactory.getProviderType(fileHeader.provider);
							}
							loadCover();
						} else {
							comicTitle = tempExtra.getString("title");
							if(readerMode != LibraryMode.MODE_LIBRARY && readerMode != LibraryMode.MODE_RECENT_LIB) {
								filePath = tempExtra.getString("handler");
							}
							titleView.setText(comicTitle);
							loadCover();
						}
					} else {
						throw new Exception(getString(R.string.error_invalid_file));
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialogFragment dialog = AlertDialogFragment.newInstance();
					dialog.setContent(R.string.error_opening_file, R.string.error_invalid_file, false, false, new ActionCallback(7, this));
					dialog.show(getSupportFragmentManager(), "dialog_error");
				}
			}
		}
	}
	@Override
	public final void onDestroy() {
		try {
			// The cover bitmap is recycled before the view reference is dropped, to free its
			// memory at once.
			Drawable drawable = coverImage.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				bitmap.recycle();
			}
			coverImage = null;
		} catch (Exception ignore) {}
		try {
			((ViewGroup)findViewById(R.id.top_bar_buttons)).removeAllViews();
			((ViewGroup)findViewById(R.id.middle_bar)).removeAllViews();
		} catch (Exception ignore) {}
		// The app-wide section registry is released and its button lists cleared, so the next
		// reader starts with empty toolbars.
		SectionRegistry registry = KuroReaderApp.getInstance().sectionRegistry;
		registry.release();
		((ArrayList) registry.allButtons).clear();
		((ArrayList) registry.topBarButtons).clear();
		((ArrayList) registry.pluginButtons).clear();
		try {
			if(usingTempCopy) {
				// Marking the tasks finished lets a copy that is still running stop before its
				// target file is removed.
				if(loadTask != null) loadTask.finished = true;
				if(coverRequest != null && coverRequest.task != null) coverRequest.task.finished = true;
				String tempDir = Utils.getCacheRootDir() + "/tmp_comic/";
				// The file is deleted only when it lies under tmp_comic, so a user's own file is
				// never removed here.
				if(filePath != null && filePath.startsWith(tempDir) && new File(filePath).exists()) {
					new File(filePath).delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(currentFragment != null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(currentFragment);
				// commitAllowingStateLoss is used because onDestroy can run after state is saved,
				// when a plain commit throws IllegalStateException.
				ft.commitAllowingStateLoss();
				currentFragment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	public final boolean onGenericMotionEvent(MotionEvent event) {
		if(currentFragment == null) return false;
		// Once a fragment exists, the event is always reported as consumed, whatever handleTouch
		// does with it.
		currentFragment.handleTouch(event);
		return true;
	}
	/**
	 * With a cover path, the thumbnail is requested from that file using callback kind 1, and no
	 * fragment is created here. Without one, the transition starts, an icon that depends on the
	 * mode is shown, and the reader fragment is created unless a temporary copy is still pending.
	 */
	public final void loadCover() {
		if(coverPath != null && !coverPath.isEmpty()) {
			ThumbnailTask req = PoolThumbnailRequest.defaultParams();
			req.folder = (new File(coverPath));
			req.ready = true;
			req.width = Utils.dpToPixels(200);
			req.height = Utils.dpToPixels(300);
			req.pageSource = new ImageLoadCallback(this, coverImage, 1);
			req.createRequest().startWorker();
		} else {
			startPostponedEnterTransition();
			if(readerMode == LibraryMode.MODE_FOLDER) {
				coverImage.setImageResource(R.drawable.ic_folder_outline_scaled);
			} else {
				coverImage.setImageResource(R.drawable.ic_launcher_inside);
			}
			if(!usingTempCopy) createReaderFragment();
		}
	}
	public final void createReaderFragment() {
		progressBar.setVisibility(View.GONE);
		taskSubTextView.setVisibility(View.GONE);
		boolean isPdf = filePath != null && filePath.toLowerCase().endsWith("pdf");
		// Each mode builds its own arguments. The intent mode passes the File itself, the library
		// modes pass comicData, and the file and folder modes use newInstance with the header. Any
		// other mode leaves currentFragment unchanged.
		if(readerMode == LibraryMode.MODE_FILE_INTENT) {
			File f = new File(filePath);
			ReaderFragment fragment = new ReaderFragment();
			Bundle args = new Bundle();
			args.putSerializable("reader_mode", readerMode);
			args.putSerializable("handler", f);
			fragment.setArguments(args);
			currentFragment = fragment;
		} else if(readerMode == LibraryMode.MODE_LIBRARY || readerMode == LibraryMode.MODE_RECENT_LIB) {
			ReaderFragment fragment = new ReaderFragment();
			Bundle args = new Bundle();
			args.putSerializable("reader_mode", readerMode);
			args.putParcelable("comic_data", comicData);
			fragment.setArguments(args);
			currentFragment = fragment;
		} else if(readerMode == LibraryMode.MODE_FILE || readerMode == LibraryMode.MODE_RECENT_FILE) {
			currentFragment = ReaderFragment.newInstance(fileHeader, readerMode);
		} else if(readerMode == LibraryMode.MODE_FOLDER) {
			currentFragment = ReaderFragment.newInstance(fileHeader, readerMode);
		}
		// The fragment starts ready only when opened from an intent or once the enter transition
		// has ended; transitionDone is set by TransitionEndListener.
		currentFragment.ready = fromIntent || transitionDone;
		showFragment(currentFragment);
	}
	public final void showFragment(ReaderBaseFragment fragment) {
		try {
			// The previous fragment's onDestroy is called directly before it is replaced.
			if(currentFragment != null && currentFragment != fragment) currentFragment.onDestroy();
			currentFragment = fragment;
			// The field is updated even when the activity is already destroyed, but no transaction
			// is attempted in that case.
			if(isDestroyed()) return;
			if(currentFragment != null && !currentFragment.isAdded()) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// replace swaps any fragment already in fragment_frame; a commit failure is caught
				// and only printed.
				ft.replace(R.id.fragment_frame, currentFragment, null);
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static String tempFileName(String name) {
		// A null name passes through as null; otherwise only the last path segment is returned.
		return name == null ? null : new File(name).getName();
	}
	/**
	 * Exit callback of kind 1. It is created with the activity, so it already exists when onCreate
	 * registers it.
	 */
	public final SharedElementCallbackImpl transitionCallback = new SharedElementCallbackImpl(this, 1);
}
