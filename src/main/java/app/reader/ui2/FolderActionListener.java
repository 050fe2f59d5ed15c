/*
 * Handles the buttons on a comic's info screen, with one listener class whose mode picks the
 * action. The actions are: close the screen, choose a cover, open the editor, share the file, open
 * the viewer with a shared cover transition, or manage the comic's collections. All of them read
 * the comic and views from the host fragment. host.fragmentManager is used as the hosting activity
 * and Context.
 */
package app.reader.ui2;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;
import app.dialogs.MessageDialog;

import app.dialogs.CollectionPickerDialog;
import app.dialogs.CoverSelectorFragment;
import app.files.ComicFiles;
import app.folder.FileHeader;
import app.library2.LibraryMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import app.ui2.BaseActivity;

public final class FolderActionListener implements View.OnClickListener {
    public final int mode;
    public final ComicInfoFragment host;

    public FolderActionListener(ComicInfoFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Mode 0 closes the info screen by popping its named back stack entry together
                // with everything above it.
                this.host.fragmentManager.getSupportFragmentManager().popBackStack("ComicInfoPredictiveFragment", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            }
            case 1: {
                CoverSelectorFragment selector = CoverSelectorFragment.newInstance(this.host.comic);
                selector.show(this.host.getParentFragmentManager(), "cover_selector");
                break;
            }
            case 2: {
                Intent intent = new Intent(this.host.getContext(), ComicEditorNewActivity.class);
                // The editor's file header is chosen in order. A real file at the comic's path
                // comes first, then the header the host already holds, and last one built from the
                // comic record.
                if (new File(this.host.comic.filepath).isFile()) {
                    intent.putExtra("file_header", ComicFiles.toFileHeader(new File(this.host.comic.filepath)));
                } else if (this.host.fileHeader != null) {
                    intent.putExtra("file_header", this.host.fileHeader);
                } else {
                    intent.putExtra("file_header", FileHeader.fromComicBook(this.host.comic));
                }
                this.host.startActivity(intent, null);
                break;
            }
            case 3: {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this.host.fragmentManager,
                                this.host.fragmentManager.getPackageName() + ".provider",
                                this.host.comic.getFile());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("application/*");
                        // every app that may receive the share gets read access to the file
                        for (ResolveInfo info : this.host.fragmentManager.getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                            String packageName = info.activityInfo.packageName;
                            this.host.fragmentManager.getApplicationContext()
                                    .grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        uri = Uri.fromFile(this.host.comic.getFile());
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("application/*");
                    // NEW_TASK lets the share target open in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.host.startActivity(intent, null);
                } catch (ActivityNotFoundException e) {
                    Context context = this.host.fragmentManager;
                    MessageDialog.show(context, R.drawable.ic_warning, context.getString(R.string.share_error),
                            this.host.fragmentManager.getString(R.string.share_error_noapp));
                } catch (Exception e) {
                    Context context = this.host.fragmentManager;
                    MessageDialog.show(context, R.drawable.ic_warning, context.getString(R.string.share_error),
                            this.host.fragmentManager.getString(R.string.share_error_unknown));
                }
                break;
            }
            case 4: {
                // Mode 4 installs an exit shared-element callback with reason 2 before starting
                // the viewer in library mode.
                ActivityStartReason reason = new ActivityStartReason(2);
                ((BaseActivity) this.host.fragmentManager).setExitSharedElementCallback(reason);
                Intent i = new Intent(this.host.getContext(), ViewerActivity.class);
                i.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
                i.putExtra("comic_data", this.host.comic);
                i.putExtra("cover", this.host.comic.cover);
                // The metadata title is used only when it exists and the "use_metadata_title"
                // preference (default true) is on. Otherwise a title is built from the comic.
                if (this.host.comic.metadata != null
                        && this.host.comic.metadata.getTitle() != null
                        && KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true)) {
                    i.putExtra("title", this.host.comic.metadata.getTitle());
                } else {
                    i.putExtra("title", Utils.buildComicTitle(this.host.comic));
                }
                // Hands the host's tag list to the application before the viewer starts.
                KuroReaderApp.getInstance().setFilteredList(this.host.tagList);
                View cover = this.host.predictiveLayout.findViewById(R.id.comic_cover);

                // The cover view is the shared element. Its transition name "cover_transit" pairs
                // it with the view of the same name in the started activity.
                Pair pair = new Pair(cover, "cover_transit");
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this.host.fragmentManager,
                        pair
                );
                this.host.startActivity(i, activityOptions.toBundle());
                break;
            }
            default: {
                // Any mode other than 0 to 4 opens the collection picker for this comic.
                CollectionPickerDialog dialog = CollectionPickerDialog.newInstance(this.host.comic);
                dialog.show(this.host.fragmentManager.getSupportFragmentManager(), "manage_collection_dialog");
                break;
            }
        }
    }
}
