/*
 * Carries one UI update as a Runnable. An opcode picks the action, and target and payload are
 * untyped objects whose real types depend on that opcode and are cast inside run. The actions
 * cover the folder fragment's comic rows, breadcrumb and item name, file manager error states, the
 * library list's layout manager, adapter, count label and removals, the cache and delete dialogs,
 * a cover selector button, and handing an event to a dispatcher. A caller must pair each opcode
 * with the matching target and payload types or run throws ClassCastException, and since most
 * actions change views, run has to execute on the thread that owns them.
 */
package app.reader.ui2;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;

import app.adapter.AuthorAdapter;
import app.adapter.BackgroundTask;
import app.adapter.ComicLibraryAdapter;
import app.adapter.ComicListAdapter2;
import app.adapter.SeriesAdapter2;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbData;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import app.dialogs.ActionClickListener;
import app.dialogs.CoverSelectorFragment;
import app.dialogs.DeleteCacheDialog;
import app.dialogs.DeleteComicsDialog;
import app.util.ErrorMapper;
import events.Event;
import events.EventDispatcher;
import app.folder.FileHeader;
import app.accessibility.HostDelegate;
import app.model2.HeaderItem;
import app.model2.ListItem;
import app.reader.ui.ReaderTask;
// import app.chain.Request; (only the left-out default opcode used it)
import smb.login.StatusException;
import workers.BreadcrumbCallback;
import app.ui4.WorkerThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ListUpdateTask implements Runnable
{

	/**
	 * For opcodes 0, 4 and 10, target is a wrapper whose own target field holds the fragment or
	 * dialog; for opcode 12 its owner field does.
	 */
	public final Object payload;
	public final Object target;
	public final int opcode;

	/**
	 * The boolean argument is not stored; both constructors set the same three fields and differ
	 * only in argument order.
	 */
	public ListUpdateTask(int opcode, Object payload, Object target, boolean ignored)
	{
		this.opcode = opcode;
		this.payload = payload;
		this.target = target;
	}

	@Override
	public final void run()
	{
      // flag is used only by opcode 8, and i is the loop index that opcodes 1 and 9 start from 0.
      boolean flag;
      int i = 0;
      switch(opcode)
      {
      case 0: // '\0'
      {
          // Opcode 0 sets the subtitle to the plural book count of allComics, then gives the
          // adapter its new rows and redraws and re-attaches it.
          ComicFolderFragment comicfolderfragment = (ComicFolderFragment)((ReaderTask)target).target;
          ((TextView)comicfolderfragment.rootView.findViewById(R.id.activity_subtitle)).setText(String.format(comicfolderfragment.getResources().getQuantityString(R.plurals.book_count, comicfolderfragment.allComics.size()), "" + comicfolderfragment.allComics.size()));
          ComicListAdapter2 comiclistadapter2 = comicfolderfragment.comicAdapter;
          ArrayList list = (ArrayList)payload;
          ArrayList list1 = comicfolderfragment.allComics;
          // items receives the payload list, and pending receives the fragment's allComics list
          // object itself, so the adapter and the fragment share that list.
          comiclistadapter2.items = list;
          comiclistadapter2.pending = list1;
          comiclistadapter2.notifyDataSetChanged();
          comicfolderfragment.comicList.setAdapter(comicfolderfragment.comicAdapter);
          return;
      }

      case 1: // '\001'
      {
          // Opcode 1 receives a list of removed comics in payload; it turns selection mode off
          // first, then removes each comic's row from the adapter with a per-item animation.
          ComicFolderFragment comicfolderfragment = (ComicFolderFragment)target;
          comicfolderfragment.setSelectionMode(false);
          ComicListAdapter2 comiclistadapter2 = comicfolderfragment.comicAdapter;
          ArrayList list = (ArrayList)payload;
          ArrayList<ListItem> removedItems = new ArrayList<>();
          try
          {
              // header rows sit before the comic rows in the adapter's item list
              int offset = comiclistadapter2.items.size() - comiclistadapter2.pending.size();
              int size = list.size();
              while(i < size)
              {
                  ComicBookData comicbookdata = (ComicBookData)list.get(i);
                  i++;
                  // Comics missing from pending are skipped; indexOf matches by equals, and the
                  // index is looked up before removal because it is needed to find the row.
                  int index = comiclistadapter2.pending.indexOf(comicbookdata);
                  if(index != -1)
                  {
                      comiclistadapter2.pending.remove(comicbookdata);
                      // Example: with 3 header rows and 10 comics, items holds 13 entries and
                      // offset is 3, so a comic at pending index 4 is removed from items at
                      // position 7.
                      int position = index + offset;
                      removedItems.add(comiclistadapter2.items.get(position));
                      comiclistadapter2.items.remove(position);
                      comiclistadapter2.notifyItemRemoved(position);
                  }
              }
          }
          catch(Exception exception)
          {
              // An exception ends the loop early; rows removed up to that point are still taken
              // out of the folder lists below.
              exception.printStackTrace();
          }
          // The removed row objects, not the comics, leave folderList here and in every
          // ComicFolderFragment of the parent fragment manager, which can include this fragment
          // again.
          comicfolderfragment.folderList.removeAll(removedItems);
          for(Fragment fragment : comicfolderfragment.getParentFragmentManager().getFragments())
          {
              if(fragment instanceof ComicFolderFragment)
              {
                  ((ComicFolderFragment)fragment).folderList.removeAll(removedItems);
              }
          }
          // Finally the payload comics leave allComics, the same list the adapter holds as
          // pending.
          comicfolderfragment.allComics.removeAll(list);
          return;
      }

      case 2: // '\002'
      {
          // Opcode 2 rebuilds the breadcrumb bar for the folder in payload; nothing happens when
          // the fragment has no view or the breadcrumb view is missing.
          HeaderItem headeritem = (HeaderItem)payload;
          ComicFolderFragment comicfolderfragment = (ComicFolderFragment)target;
          View view = comicfolderfragment.getView();
          if(view != null)
          {
              BreadcrumbLayoutView breadcrumblayoutview = (BreadcrumbLayoutView)view.findViewById(R.id.fileManagerBreadcrumb);
              if(breadcrumblayoutview != null)
              {
                  // A new listener bound to this task with code 6 is attached on every call.
                  breadcrumblayoutview.setListener(new BreadcrumbCallback(6, this));
                  BreadcrumbData breadcrumbdata = new BreadcrumbData();
                  breadcrumbdata.entries = new ArrayList<>();
                  // rootPath is the root folder's label plus a slash; the root entry always uses
                  // it as its path and takes its title from the root folder's path field.
                  String rootPath = comicfolderfragment.rootFolder.label.concat("/");
                  HeaderItem rootFolder = comicfolderfragment.rootFolder;
                  // This is an identity compare: only the root folder object itself gets the
                  // single root entry, and any other object, even an equal one, takes the split
                  // path.
                  if(headeritem == rootFolder)
                  {
                      BreadcrumbEntry breadcrumbentry = new BreadcrumbEntry();
                      breadcrumbentry.title = headeritem.path;
                      breadcrumbentry.path = rootPath;
                      breadcrumbentry.iconRes = R.drawable.ic_folder_outline;
                      breadcrumbdata.entries.add(breadcrumbentry);
                  } else
                  {
                      String path = headeritem.label;
                      // The label is cut at the first occurrence of the root folder's path, which
                      // drops the parts before it; if the path does not occur, the whole label is
                      // split on slashes.
                      int start = path.indexOf(rootFolder.path);
                      ArrayList parts = Utils.splitToList(start != -1 ? headeritem.label.substring(start) : path, '/');
                      // Part 0 becomes the root entry, and each later part that is not empty
                      // becomes an entry whose path is the root label followed by parts 1 through
                      // k, each ending in a slash.
                      for(int k = 0; k < parts.size(); k++)
                      {
                          if(k == 0)
                          {
                              BreadcrumbEntry breadcrumbentry = new BreadcrumbEntry();
                              breadcrumbentry.title = comicfolderfragment.rootFolder.path;
                              breadcrumbentry.path = rootPath;
                              breadcrumbentry.iconRes = R.drawable.ic_folder_outline;
                              breadcrumbdata.entries.add(breadcrumbentry);
                          } else
                          {
                              String part = (String)parts.get(k);
                              // Empty parts get no entry of their own.
                              if(!part.isEmpty())
                              {
                                  BreadcrumbEntry breadcrumbentry = new BreadcrumbEntry();
                                  breadcrumbentry.title = part;
                                  // the root part is replaced by the root folder's full path
                                  StringBuilder builder = new StringBuilder();
                                  // Example: root label /sd/Comics and parts [x, A, B] give the
                                  // entry for B the path /sd/Comics/A/B/.
                                  for(int m = 0; m <= k; m++)
                                  {
                                      if(m == 0)
                                          builder.append(comicfolderfragment.rootFolder.label);
                                      else
                                          builder.append((String)parts.get(m));
                                      builder.append("/");
                                  }
                                  breadcrumbentry.path = builder.toString();
                                  breadcrumbdata.entries.add(breadcrumbentry);
                              }
                          }
                      }
                  }
                  // The last entry is marked selected, and the full path is the folder's label
                  // with a trailing slash.
                  breadcrumbdata.selectedIndex = breadcrumbdata.entries.size() - 1;
                  breadcrumbdata.path = headeritem.label.concat("/");
                  breadcrumblayoutview.setData(breadcrumbdata);
              }
          }
          return;
      }

      case 3: // '\003'
      {
          // Opcode 3 shows the payload string in the item_name text and does nothing if the view
          // or the text view is missing.
          View view = ((ComicFolderFragment)target).getView();
          if(view != null)
          {
              TextView textview = (TextView)view.findViewById(R.id.item_name);
              if(textview != null)
                  textview.setText((String)payload);
          }
          return;
      }

      // Opcode 4 asks the file manager fragment behind the wrapper to load the payload folder,
      // passing null as the second argument.
      case 4: // '\004'
          ((FileManagerFlexFragment)((HostDelegate)target).target).loadFolder((FileHeader)payload, null);
          return;

      case 5: // '\005'
          // Opcode 5 turns a StatusException into a view state and, for most codes, a warning
          // dialog showing the message ErrorMapper picks for the code.
          FileListLoader filelistloader = (FileListLoader)target;
          StatusException statusexception = (StatusException)payload;
          FileManagerFlexFragment filemanagerflexfragment = filelistloader.fragment;
          int code = statusexception.code;
          // Code 4 sets view state 3 and refreshes counts with no dialog. Codes 7, 12 and 13 set
          // state 1 and show the dialog. Code 2 shows the dialog, sets state 0, clears currentPath
          // and refreshes counts. Every other code shows the dialog, sets state 0 and refreshes
          // counts.
          if(code == 4)
          {
              filemanagerflexfragment.setViewState(3);
              filemanagerflexfragment.updateCounts(false);
          } else
          if(code == 7)
          {
              filemanagerflexfragment.setViewState(1);
              app.dialogs.MessageDialog.show(filemanagerflexfragment.getContext(), R.drawable.ic_warning, filemanagerflexfragment.getString(ErrorMapper.messageFor(code)), null);
          } else
          if(code == 2)
          {
              app.dialogs.MessageDialog.show(filemanagerflexfragment.getContext(), R.drawable.ic_warning, filemanagerflexfragment.getString(ErrorMapper.messageFor(code)), null);
              filemanagerflexfragment.setViewState(0);
              filemanagerflexfragment.fileManager.currentPath = null;
              filemanagerflexfragment.updateCounts(false);
          } else
          if(code == 12 || code == 13)
          {
              filemanagerflexfragment.setViewState(1);
              app.dialogs.MessageDialog.show(filemanagerflexfragment.getContext(), R.drawable.ic_warning, filemanagerflexfragment.getString(ErrorMapper.messageFor(code)), null);
          } else
          {
              app.dialogs.MessageDialog.show(filemanagerflexfragment.getContext(), R.drawable.ic_warning, filemanagerflexfragment.getString(ErrorMapper.messageFor(code)), null);
              filemanagerflexfragment.setViewState(0);
              filemanagerflexfragment.updateCounts(false);
          }
          return;

      case 6: // '\006'
          // Opcodes 6 and 7 install the payload layout manager or adapter on the library list, and
          // do nothing if the list is null.
          RecyclerView recyclerview = ((LibraryFlexFragment)target).comicList;
          if(recyclerview != null)
          {
              recyclerview.setLayoutManager((GridLayoutManager)payload);
              return;
          }
          break;

      case 7: // '\007'
          RecyclerView recyclerview1 = ((LibraryFlexFragment)target).comicList;
          if(recyclerview1 != null)
          {
              recyclerview1.setAdapter((RecyclerView.Adapter)payload);
              return;
          }
          break;

      case 8: // '\b'
          // Opcode 8 updates the count label with the payload string; nothing happens if the view,
          // the label or the list is missing.
          LibraryFlexFragment libraryflexfragment = (LibraryFlexFragment)target;
          View view1 = libraryflexfragment.getView();
          if(view1 != null)
          {
              TextView textview = (TextView)view1.findViewById(R.id.menu_count);
              if(textview != null && libraryflexfragment.comicList != null)
              {
                  // The count label shows only when an adapter is set and getItemCount() is not 0.
                  if(libraryflexfragment.comicList.getAdapter() == null || libraryflexfragment.comicList.getAdapter().getItemCount() == 0)
                      flag = false;
                  else
                      flag = true;
                  if(flag)
                  {
                      textview.setVisibility(View.VISIBLE);
                      textview.setText((String)payload);
                      return;
                  } else
                  {
                      textview.setVisibility(View.GONE);
                      return;
                  }
              }
          }
          break;

      case 9: // '\t'
          LibraryFlexFragment libraryflexfragment1 = (LibraryFlexFragment)target;
          // Opcode 9 reacts to removed comics according to libraryMode; modes other than 1, 2 and
          // 4 do nothing.
          int j = libraryflexfragment1.libraryMode;
          // Mode 1 removes each payload comic from the adapter one at a time, taking its index
          // before removal so notifyItemRemoved gets the old position.
          if(j == 1)
          {
              ComicLibraryAdapter comiclibraryadapter = (ComicLibraryAdapter)libraryflexfragment1.adapter;
              ArrayList list = (ArrayList)payload;
              int size = list.size();
              while(i < size)
              {
                  ComicBookData comicbookdata = (ComicBookData)list.get(i);
                  i++;
                  if(comiclibraryadapter.comics.contains(comicbookdata))
                  {
                      int removedIndex = comiclibraryadapter.comics.indexOf(comicbookdata);
                      comiclibraryadapter.comics.remove(comicbookdata);
                      comiclibraryadapter.notifyItemRemoved(removedIndex);
                  }
              }
          } else
          if(j == 2)
          {
              // Modes 2 and 4 reload all comics from the application instance, rebuild their
              // grouping and redraw the whole list, so the payload list is not read.
              AuthorAdapter authoradapter = (AuthorAdapter)libraryflexfragment1.adapter;
              authoradapter.comics = KuroReaderApp.getInstance().getComicBooks();
              authoradapter.loadCategories();
              authoradapter.notifyDataSetChanged();
          } else
          if(j == 4)
          {
              SeriesAdapter2 seriesadapter2 = (SeriesAdapter2)libraryflexfragment1.adapter;
              seriesadapter2.comics = KuroReaderApp.getInstance().getComicBooks();
              seriesadapter2.loadSeries();
              seriesadapter2.notifyDataSetChanged();
          }
          return;

      case 10: // '\n'
          // Opcode 10 receives the set of files found for deletion in payload; an empty set
          // switches the dialog to a done state, and a non-empty set shows the count and enables
          // the confirm button.
          DeleteCacheDialog deletecachedialog = (DeleteCacheDialog)((WorkerThread)target).target;
          HashSet hashset = (HashSet)payload;
          if(!hashset.isEmpty())
          {
              TextView textview1 = (TextView)deletecachedialog.rootView.findViewById(R.id.total_cache_size);
              Locale.getDefault();
              textview1.setText((new StringBuilder(String.valueOf(deletecachedialog.getString(R.string.cache_set_limiter_file_count)))).append(": ").append(String.format(Locale.getDefault(), deletecachedialog.getResources().getQuantityString(R.plurals.file_count, hashset.size(), new Object[] {
                  Integer.valueOf(hashset.size())
              }))).toString());
              deletecachedialog.confirmButton.setEnabled(true);
              // The confirm listener gets code 4 and the same set object that was counted here.
              deletecachedialog.confirmButton.setOnClickListener(new ActionClickListener(this, 4, hashset));
              deletecachedialog.confirmButton.setIconTint(ColorStateList.valueOf(deletecachedialog.getResources().getColor(R.color.alert_box_accent)));
              deletecachedialog.confirmButton.setTextColor(ColorStateList.valueOf(deletecachedialog.getResources().getColor(R.color.alert_box_accent)));
              deletecachedialog.confirmButton.setStrokeColor(ColorStateList.valueOf(deletecachedialog.getResources().getColor(R.color.alert_box_accent)));
              return;
          } else
          {
              ((TextView)deletecachedialog.rootView.findViewById(R.id.total_cache_size)).setText(R.string.no_files);
              ((TextView)deletecachedialog.rootView.findViewById(R.id.temporary_delete_text)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_checkbox_circle_checked, 0, 0, 0);
              // With nothing to delete, confirm and cancel are hidden and only the done button
              // shows, while the delete text's drawable becomes a checked circle.
              deletecachedialog.confirmButton.setVisibility(View.GONE);
              deletecachedialog.rootView.findViewById(R.id.btn_cancel_dialog).setVisibility(View.GONE);
              deletecachedialog.rootView.findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
              return;
          }

      case 11: // '\013'
          // Opcode 11 shows a title built for the payload comic in the delete dialog's running
          // action line.
          DeleteComicsDialog deletecomicsdialog = (DeleteComicsDialog)target;
          deletecomicsdialog.runningActionTitle.setText(KuroReaderApp.getInstance().thumbnailCache.buildTitle((ComicBookData)payload));
          return;

      case 12: // '\f'
          // Opcode 12 disables the payload button first, then calls revealView with the crop view
          // and the error dismiss view of the cover selector behind the wrapper.
          MaterialButton materialbutton = (MaterialButton)payload;
          materialbutton.setEnabled(false);
          CoverSelectorFragment coverselectorfragment = (CoverSelectorFragment)((BackgroundTask)target).owner;
          CoverSelectorFragment.revealView(coverselectorfragment.imageCropView, coverselectorfragment.errorView.findViewById(R.id.error_dismiss));
          return;

      case 13: // '\r'
          ((EventDispatcher)target).handle((Event)payload);
          return;

      // Left out: no app code posts an opcode past 13; the request chain (app.chain.Request) is library code merged in by the shrinker (see app.reader.DataHolder).
      /*
      // Here the roles are swapped: payload is the dispatcher and target is the request.
      default:
          ((EventDispatcher)payload).handle((Request)target);
          break;
      */
      }
	}

	/**
	 * Takes target first and sets the same fields as the four-argument constructor.
	 */
	public ListUpdateTask(Object target, int opcode, Object payload)
	{
		this.opcode = opcode;
		this.target = target;
		this.payload = payload;
	}
}
