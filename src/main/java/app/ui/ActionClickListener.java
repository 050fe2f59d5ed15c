/*
 * Dispatches clicks for several unrelated screens through one View.OnClickListener. The
 * constructor stores an integer action and three untyped slots (receiver, argument, extra), and
 * onClick casts those slots to whatever types the chosen branch expects. Codes 0 and 6 open a web
 * manga search for the file being edited and set the scraping sheet to watch the clipboard. Code 1
 * opens a remote storage path, 2 expands a chapter group, 3 selects a comic or opens it in the
 * reader, and 4 toggles a favourite. Code 5 switches a filter box, and every other code turns a
 * tag chip back into editable text. Callers must pass objects that match the action, or the casts
 * throw ClassCastException.
 */
package app.ui;

import app.util.TagChangeListener;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import app.adapter.ComicListAdapter2;
import app.adapter.SeriesAdapter;
import androidx.core.app.ActivityOptionsCompat;
import app.comicinfo2.ComicInfo;
import app.files.FileManager;
import app.folder.ServerLogin;
import app.folder.StorageProvider;
import app.library2.LibraryMode;
import app.library3.FileNameParser;
import app.model2.ChapterGroup;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.model2.ListItem;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.CoverTransitionTask;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.SelectionUpdateTask;
import app.reader.ui2.UiThreadTask;
import app.tasks.PageView;
import app.ui.holder.ComicItemViewHolder2;
import app.ui4.BookSelection;
import app.ui4.ComicHolder;
import androidx.core.util.Pair;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

import com.google.android.material.chip.Chip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Click handler shared by several screens; the action code selects the behaviour.
 */
public final class ActionClickListener implements View.OnClickListener {
   /**
    * Selects the branch in onClick. Values 0 to 6 each have their own case, and any other value
    * falls to the tag-chip branch.
    */
   public final int action;
   /**
    * The meaning of these three slots depends on action. With action 3, for example, they hold the
    * list adapter, the clicked ListItem and its view holder.
    */
   public final Object receiver;
   public final Object argument;
   public final Object extra;

   public ActionClickListener(final Object receiver, final Object argument, final Object extra, final int action) {
      this.action = action;
      this.receiver = receiver;
      this.argument = argument;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      // Used by the tag branch as the input text when the clicked chip's tag is null.
      String empty = "";
      Object extra = this.extra;
      Object argument = this.argument;
      Object receiver = this.receiver;
      switch (action) {
         case 0: {
            PageAdapter adapter = (PageAdapter) receiver;
            ComicEditorNewActivity activity = (ComicEditorNewActivity) argument;
            // The activity was read from the sheet's getActivity() when the row was bound, so it
            // can be null. A null activity makes the click do nothing.
            ScrapingEditorFragment fragment = (ScrapingEditorFragment) adapter.owner;
            if (activity != null) {
               // The title parsed from the file name is URL-encoded so that spaces and symbols
               // survive in the query string.
               String title = Uri.encode(FileNameParser.parse(activity.fileHeader.filename).title);
               // without a parsed title, search by the name of the containing folder
               String query = title.length() == 0 && new File(activity.fileHeader.path).getParentFile() != null
                     ? Uri.encode(new File(activity.fileHeader.path).getParentFile().getName()) : title;
               // Opens the search results in whichever app handles VIEW for web links.
               Intent intent = new Intent("android.intent.action.VIEW");
               intent.setData(Uri.parse(app.metadata.PageSource.site() + "/manga.php?q=" + query + "&cat=manga"));
               fragment.startActivity(intent);
               // Set after the browser is started. When the sheet resumes, it compares the
               // clipboard with the text it saved in onPause and fills its URL field with a newly
               // copied manga page link.
               fragment.waitingForClipboard = true;
            }
            return;
         }
         case 1: {
            FileManager manager = (FileManager) receiver;
            ServerLogin login = (ServerLogin) argument;
            StorageProvider provider = (StorageProvider) extra;
            // The login's start path is used as the remote path to open.
            manager.setRemotePath(login, provider, login.basePath, null);
            return;
         }
         case 2: {
            SeriesAdapter adapter = (SeriesAdapter) receiver;
            ChapterGroup group = (ChapterGroup) argument;
            ArrayList list = (ArrayList) extra;
            // The group's title is passed as the path, and the list carried in extra goes to
            // openCategoryExpanded unchanged.
            ComicHolder holder = adapter.dataSource;
            String path = group.title;
            String label = adapter.activity.getString(R.string.file_folder);
            holder.comic.openCategoryExpanded(view, path, list, 4, label, null);
            return;
         }
         case 3: {
            ComicListAdapter2 adapter = (ComicListAdapter2) receiver;
            ListItem item = (ListItem) argument;
            ComicItemViewHolder2 holder = (ComicItemViewHolder2) extra;
            ArrayList selected = adapter.selected;
            BookSelection selection = adapter.library;
            ComicFolderFragment fragment = (ComicFolderFragment) selection.host;
            // In selection mode a tap toggles membership. remove returns true when the comic was
            // already selected, so that case unchecks the row; otherwise the comic is added and
            // the row is checked. Header items are ignored in this mode.
            if (fragment.selectionMode) {
               if (item instanceof ComicItem) {
                  ComicBookData comic = ((ComicItem) item).comicBook;
                  if (selected.remove(comic)) {
                     holder.updateCheckState(true, false);
                  } else {
                     holder.onItemLongClick();
                     selected.add(comic);
                     holder.updateCheckState(true, true);
                  }
                  // When the adapter has a filter task, a SelectionUpdateTask is posted to the
                  // list's message queue so the fragment refreshes its selection state after this
                  // click.
                  UiThreadTask listener = adapter.filter;
                  if (listener != null) {
                     ComicFolderFragment target = listener.fragment;
                     target.comicList.post(new SelectionUpdateTask(target, 0));
                  }
               }
            } else if (item instanceof ComicItem) {
               ComicBookData comic = ((ComicItem) item).comicBook;
               try {
                  // make sure the cover is laid out so the shared element transition can find it
                  int offset = fragment.comicAdapter.items.size() - fragment.allComics.size();
                  int position = fragment.allComics.indexOf(comic) + offset;
                  if (fragment.comicList.findViewHolderForAdapterPosition(position) == null) {
                     fragment.comicList.scrollToPosition(position);
                  }
                  // Installs an exit shared-element callback on the main activity, built from the
                  // cover's adapter position and the current selection.
                  CoverTransitionTask task = new CoverTransitionTask(position, 2, selection);
                  fragment.mainActivity.setExitSharedElementCallback(task);
               } catch (Exception e) {
               }

               Intent intent = new Intent(fragment.activityContext, ViewerActivity.class);
               intent.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
               // The reader gets the whole filtered list through the application singleton rather
               // than through the intent, so the list must be set before startActivity.
               KuroReaderApp.getInstance().setFilteredList(fragment.allComics);
               intent.putExtra("comic_data", comic);
               intent.putExtra("cover", comic.cover);
               ComicInfo info = comic.metadata;
               // The metadata title is used only when metadata exists, it has a title and
               // useMetadataTitle is on. Otherwise Utils.buildComicTitle derives a title from the
               // comic.
               if (info != null && info.getTitle() != null && fragment.useMetadataTitle) {
                  intent.putExtra("title", comic.metadata.getTitle());
               } else {
                  intent.putExtra("title", Utils.buildComicTitle(comic));
               }

               // The cover view in the clicked row is paired with the name "cover_transit". The
               // scene transition animates only if the reader uses that same name.
               View cover = view.findViewById(R.id.comic_cover);
               Pair pair = new Pair(cover, "cover_transit");
               fragment.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.mainActivity, pair).toBundle());
            } else {
               // Any item that is not a ComicItem is cast to HeaderItem and opened as a folder.
               fragment.loadFolder((HeaderItem) item);
            }
            return;
         }
         case 4: {
            ComicInfoFragment fragment = (ComicInfoFragment) receiver;
            CircleButton button = (CircleButton) argument;
            FragmentManager manager = (FragmentManager) extra;
            ComicBookData comic = fragment.comic;
            // Toggles the favourite flag. lastRead is stored in whole seconds, so 5250 ms becomes
            // 5.
            comic.favorite ^= true;
            comic.lastRead = System.currentTimeMillis() / 1000L;
            // The new flag is saved to the database first. The button's icon and tooltip then show
            // the new state, and the app's in-memory copy is updated.
            KuroReaderApp.getInstance().database.updateComicFavorite(fragment.comic);
            button.setIcon(fragment.comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
            button.setTooltip(fragment.comic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
            KuroReaderApp.getInstance().updateComicBook(fragment.comic);
            // refresh the library lists that may show this comic
            for (androidx.fragment.app.Fragment child : manager.getFragments()) {
               if (child instanceof ComicCategoryExpandedFragment) {
                  PageView categoryAdapter = ((ComicCategoryExpandedFragment) child).adapter;
                  if (categoryAdapter != null) {
                     categoryAdapter.notifyDataSetChanged();
                  }
                  continue;
               }
               if (child instanceof ComicFolderFragment) {
                  PageView folderAdapter = ((ComicFolderFragment) child).comicAdapter;
                  if (folderAdapter != null) {
                     folderAdapter.notifyDataSetChanged();
                  }
               }
            }
            return;
         }
         case 5: {
            LibraryFlexFragment fragment = (LibraryFlexFragment) receiver;
            CircleButton button = (CircleButton) argument;
            View spinner = (Spinner) extra;
            // The button toggles between the spinner and the text filter. Unchecking it clears any
            // typed filter text.
            button.setChecked(!button.checked);
            if (!button.checked && !fragment.filterText.getText().toString().isEmpty()) {
               fragment.filterText.setText("");
            }
            // 8 is View.GONE and 0 is View.VISIBLE, so a checked button shows the text field and
            // hides the spinner.
            spinner.setVisibility(button.checked ? 8 : 0);
            fragment.filterText.setVisibility(button.checked ? 0 : 8);
            if (button.checked) {
               // The soft keyboard is requested only when the field actually took focus.
               if (fragment.filterText.requestFocus()) {
                  InputMethodManager inputManager = (InputMethodManager) fragment.requireContext().getSystemService("input_method");
                  if (inputManager != null) {
                     EditText input = fragment.filterText;
                     if (input != null) {
                        inputManager.showSoftInput(input, 0);
                     }
                  }
               }
            } else {
               fragment.hideKeyboard();
            }
            return;
         }
         case 6: {
            PageAdapter adapter = (PageAdapter) receiver;
            EditComicActivity activity = (EditComicActivity) argument;
            app.dialogs.ScrapingEditorFragment fragment = (app.dialogs.ScrapingEditorFragment) adapter.owner;
            if (activity != null) {
               String title = Uri.encode(FileNameParser.parse(activity.fileHeader.filename).title);
               // without a parsed title, search by the name of the containing folder
               String query = title.isEmpty() && new File(activity.fileHeader.path).getParentFile() != null
                     ? Uri.encode(new File(activity.fileHeader.path).getParentFile().getName()) : title;
               Intent intent = new Intent("android.intent.action.VIEW");
               intent.setData(Uri.parse("https://myanimelist.net/manga.php?q=" + query + "&cat=manga"));
               fragment.startActivity(intent);
               fragment.watchingClipboard = true;
            }
            return;
         }
         default: {
            TagChipInputLayout layout = (TagChipInputLayout) receiver;
            String tag = (String) argument;
            Chip chip = (Chip) extra;
            // The click is ignored while the layout is disabled.
            if (layout.enabledState) {
               // commit pending input, then move the clicked chip back into the input for editing
               String pending = layout.inputEditText.getText().toString().trim();
               if (!pending.isEmpty()) {
                  layout.addChip(pending);
                  TagChangeListener listener = layout.tagChangeListener;
                  if (listener != null) {
                     listener.onTagsChanged(layout.getText());
                  }
               }

               layout.inputEditText.getText().clear();
               // Encoded commas turn back into escaped ones for editing, so "a&comma;b" shows as
               // a\,b. A null tag leaves the input empty.
               layout.inputEditText.setText(tag != null ? tag.replace("&comma;", "\\,") : empty);
               EditText input = layout.inputEditText;
               // Places the cursor at the end of the restored tag text.
               input.setSelection(input.getText().length());
               layout.inputEditText.requestFocus();
               // The clicked chip is removed, so its tag now exists only as input text until it is
               // committed again.
               layout.chipGroup.removeView(chip);
               TagChangeListener callback = layout.tagChangeListener;
               if (callback != null) {
                  callback.onTagsChanged(layout.getText());
               }
            }
            return;
         }
      }
   }
}
