/*
 * One RecyclerView adapter serves several screens, chosen by type. owner holds the hosting
 * activity or dialog and items holds the data. Type 0 and the default case list scraping hosts for
 * the two comic editors and wire each row to ActionClickListener with actions 0 and 6. Type 1
 * pages through the first-setup welcome layouts, type 2 lists library folders, and type 3 lists
 * collections with their check states. onCreateViewHolder, onBindViewHolder and getItemCount all
 * switch on the same type, so each type must cast items, owner and its holders consistently across
 * them.
 */
package app.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LanguageAdapter;
import app.adapter.LanguageItem;
import app.background.ToggleHandler;
import app.codec.AccountUtil;
import app.comicinfo.Collection2;
import app.dialogs.ToggleClickListener;
import app.library4.ComicRecord;
import app.metadata.PageSource;
import app.settings.FolderItemClickListener;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.ui.holder.ComicSelectViewHolder;
import app.ui.holder.HostViewHolder;
import app.ui.holder.ListRowViewHolder;
import app.ui4.ItemViewHolder;
import app.ui4.LanguageClickListener;
import app.ui4.SetupClickListener;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

import java.util.ArrayList;

public final class PageAdapter extends PageView {
   /**
    * Fixed at construction: the activity constructors set 1 and 2, and the dialog constructor
    * takes any value. Every switch below reads it.
    */
   public final int type;
   public final Object owner;
   /**
    * An int[] of layout ids for type 1, and an ArrayList for every other type.
    */
   public Object items;

   public PageAdapter(FirstSetupActivity activity) {
      super();
      this.type = 1;
      this.owner = activity;
      // Four welcome pages in the order onBindViewHolder expects them by position: 0 title, 1
      // language, 2 library, 3 finish.
      this.items = new int[]{R.layout.welcome_screen_title, R.layout.welcome_screen_language, R.layout.welcome_screen_library, R.layout.welcome_screen_finish};
   }

   public PageAdapter(SAFMigrationAndroid11Activity activity) {
      super();
      this.type = 2;
      this.owner = activity;
   }

   public PageAdapter(DialogFragment fragment, ArrayList items, int type) {
      super();
      this.type = type;
      this.owner = fragment;
      this.items = items;
   }

   private final void setRecyclerView(RecyclerView view) {
   }

   @Override
   public final int getItemCount() {
      switch (this.type) {
         case 0:
            return ((ArrayList) this.items).size();
         case 1:
            return ((int[]) this.items).length;
         case 2:
            return ((ArrayList) this.items).size();
         case 3:
            return ((ArrayList) this.items).size();
         default:
            return ((ArrayList) this.items).size();
      }
   }

   @Override
   public long getItemId(int position) {
      // Types 0, 1, 3 and 4 use the position as the item id; every other type defers to the base
      // class.
      switch (this.type) {
         case 0:
            return position;
         case 1:
            return position;
         case 3:
            return position;
         case 4:
            return position;
         default:
            return super.getItemId(position);
      }
   }

   @Override
   public void onAttachedToRecyclerView(RecyclerView view) {
      int type = this.type;
   }

   @Override
   public final void onBindViewHolder(BaseViewHolder viewHolder, int position) {
      switch (this.type) {
         case 0: {
            HostViewHolder holder = (HostViewHolder) viewHolder;
            // The row text is fixed; the PageSource is used only as the click listener's extra.
            PageSource source = (PageSource) ((ArrayList) this.items).get(position);
            TextView nameView = holder.hostNameView;
            nameView.setText("MyAnimeList");
            holder.hostUrlView.setText("https://myanimelist.net/manga/*");
            // Read at bind time, so the activity can be null if the sheet is detached;
            // ActionClickListener then ignores the click.
            ComicEditorNewActivity activity = (ComicEditorNewActivity) ((ScrapingEditorFragment) this.owner).getActivity();
            holder.container.setOnClickListener(new ActionClickListener(this, activity, source, 0));
            return;
         }
         case 1: {
            ViewGroup container = ((ItemViewHolder) viewHolder).container;
            // Container views are reused across positions, so the previous page is removed before
            // the new layout is inflated.
            container.removeAllViews();
            FirstSetupActivity activity = (FirstSetupActivity) this.owner;
            // Inflating with the container as root attaches the page and returns the container, so
            // the findViewById calls below search this page.
            View page = LayoutInflater.from(activity).inflate(((int[]) this.items)[position], container);
            if (position == 0) {
               page.findViewById(R.id.start_tour).setOnClickListener(new SetupClickListener(this, 0));
               page.findViewById(R.id.restore_backup).setOnClickListener(new SetupClickListener(this, 1));
               page.findViewById(R.id.skip_tour).setOnClickListener(new SetupClickListener(this, 2));
            } else if (position == 1) {
               ListView languageList = (ListView) page.findViewById(R.id.language_names);
               String[] names = activity.getResources().getStringArray(R.array.set_language_name);
               String[] englishNames = activity.getResources().getStringArray(R.array.set_language_name_english);
               String[] values = activity.getResources().getStringArray(R.array.set_language_values);
               TypedArray flags = activity.getResources().obtainTypedArray(R.array.set_language_flags);
               ArrayList languages = new ArrayList();

               // The three string arrays and the flag array are read in parallel by index, so each
               // must have at least as many entries as names. A flag entry without a resource id
               // gives 0.
               for (int index = 0; index < names.length; ++index) {
                  LanguageItem language = new LanguageItem();
                  language.name = names[index];
                  language.englishName = englishNames[index];
                  language.code = values[index];
                  language.flagRes = flags.getResourceId(index, 0);
                  languages.add(language);
               }

               // Released after every id has been read, as a TypedArray must be.
               flags.recycle();
               LanguageAdapter languageAdapter = new LanguageAdapter(activity, R.layout.language_selector_item, languages);
               languageAdapter.layoutRes = R.layout.language_selector_item;
               languageAdapter.context = activity;
               languageAdapter.items = languages;
               languageList.setAdapter(languageAdapter);
               languageList.setOnItemClickListener(new LanguageClickListener(this, languageAdapter));
            } else if (position == 2) {
               page.findViewById(R.id.add_folder_button).setOnClickListener(new SetupClickListener(this, 3));
               CheckBox pdfFormat = (CheckBox) page.findViewById(R.id.format_pdf);
            } else if (position == 3) {
               page.findViewById(R.id.start_and_refresh).setOnClickListener(new SetupClickListener(this, 4));
               page.findViewById(R.id.just_start).setOnClickListener(new SetupClickListener(this, 5));
            }

            // Not every page has prev/next buttons, so each one is wired only when present, with
            // codes 6 and 7.
            if (page.findViewById(R.id.prev_button) != null) {
               page.findViewById(R.id.prev_button).setOnClickListener(new SetupClickListener(this, 6));
            }

            if (page.findViewById(R.id.next_button) != null) {
               page.findViewById(R.id.next_button).setOnClickListener(new SetupClickListener(this, 7));
            }
            return;
         }
         case 2: {
            ListRowViewHolder holder = (ListRowViewHolder) viewHolder;
            ArrayList folders = (ArrayList) this.items;
            // Reads the folder at the holder's current adapter position rather than at the
            // position passed in.
            int adapterPosition = holder.getAdapterPosition();
            View root = holder.root;
            ComicRecord record = (ComicRecord) folders.get(adapterPosition);
            if (record != null) {
               boolean accessible = AccountUtil.isAccessible(record.folder);
               holder.visibilityIcon.setVisibility(View.GONE);
               holder.removeButton.setOnClickListener(new FolderItemClickListener(this, record, 0));
               holder.nameText.setText(Utils.getFileName(record.folder));
               holder.pathText.setText(Utils.getParentPath(record.folder));
               // folders that can no longer be accessed are highlighted
               if (!accessible) {
                  root.setBackgroundColor(-48060);
                  root.setOnClickListener(new FolderItemClickListener(this, record, 1));
               } else {
                  root.setBackgroundColor(Color.TRANSPARENT);
                  // Accessible rows clear both the highlight and the click listener, because a
                  // recycled row may still carry them from an inaccessible folder.
                  root.setOnClickListener(null);
               }
            }
            return;
         }
         case 3: {
            ComicSelectViewHolder holder = (ComicSelectViewHolder) viewHolder;
            Collection2 collection = (Collection2) ((ArrayList) this.items).get(position);
            CheckableConstraintLayout layout = holder.checkableLayout;
            TextView subtitleView = holder.descriptionView;
            layout.setClipToOutline(true);
            holder.nameView.setText(collection.name);
            String subtitle = collection.description;
            // A null or empty subtitle hides its view. The detail text is cleared when it is
            // empty.
            if (subtitle != null && subtitle.length() != 0) {
               subtitleView.setText(collection.description);
               subtitleView.setVisibility(View.VISIBLE);
            } else {
               subtitleView.setVisibility(View.GONE);
            }

            String detail = collection.tagFilter;
            if (detail != null && detail.length() != 0) {
               holder.tagsView.setText(collection.tagFilter);
            } else {
               holder.tagsView.setText("");
            }

            // The change listener is detached before setChecked, so restoring the state from
            // unusedList does not fire ToggleHandler as if the user had tapped. It is attached
            // again afterwards.
            layout.setOnCheckItemChangeListener(null);
            layout.setChecked(((app.dialogs.BatchCollectionDialog) this.owner).unusedList.contains(collection));
            // The check icon follows the state just restored.
            holder.checkbox.setImageResource(layout.checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
            layout.setOnClickListener(new ToggleClickListener(holder, 0));
            layout.setOnCheckItemChangeListener(new ToggleHandler(this, collection, holder, 3));
            return;
         }
         default: {
            HostViewHolder holder = (HostViewHolder) viewHolder;
            PageSource source = (PageSource) ((ArrayList) this.items).get(position);
            TextView nameView = holder.hostNameView;
            nameView.setText("MyAnimeList");
            holder.hostUrlView.setText("https://myanimelist.net/manga/*");
            // Same as type 0, but for the older editor's sheet and activity; clicks use action 6.
            EditComicActivity activity = (EditComicActivity) ((app.dialogs.ScrapingEditorFragment) this.owner).getActivity();
            holder.container.setOnClickListener(new ActionClickListener(this, activity, source, 6));
            return;
         }
      }
   }

   @Override
   public final BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      // Type 0 and the default case share the host row layout. Type 1 creates a blank container
      // that onBindViewHolder fills per page.
      switch (this.type) {
         case 0:
            return new HostViewHolder(ErrorMapper.inflate(group, R.layout.fragment_editor_scraping_host_item, group, false));
         case 1: {
            View view = ErrorMapper.inflate(group, R.layout.welcome_screen_blank, group, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.container = (ViewGroup) view;
            return holder;
         }
         case 2: {
            View view = ErrorMapper.inflate(group, R.layout.library_folder_preference_item, group, false);
            ListRowViewHolder holder = new ListRowViewHolder(view);
            // Row views are looked up once here and cached on the holder so that binding does no
            // lookups.
            holder.root = view;
            holder.removeButton = (ImageView) view.findViewById(R.id.btn_remove);
            holder.visibilityIcon = (ImageView) view.findViewById(R.id.folder_visibility);
            holder.nameText = (TextView) view.findViewById(R.id.comic_name);
            holder.pathText = (TextView) view.findViewById(R.id.full_path);
            return holder;
         }
         case 3:
            return new ComicSelectViewHolder(ErrorMapper.inflate(group, R.layout.fragment_comic_collection_item, group, false));
         default:
            return new HostViewHolder(ErrorMapper.inflate(group, R.layout.fragment_editor_scraping_host_item, group, false));
      }
   }

   @Override
   public void onViewRecycled(BaseViewHolder viewHolder) {
      if (this.type == 1) {
         ItemViewHolder holder = (ItemViewHolder) viewHolder;
      }
   }
}
