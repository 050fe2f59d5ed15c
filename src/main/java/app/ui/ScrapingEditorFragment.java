/*
 * A bottom sheet that lets the user look a comic up on a web manga site and paste back the page
 * address. Its host list holds a PageSource and is shown by a type-0 PageAdapter; tapping a row
 * opens the search and sets waitingForClipboard. onPause saves the current clipboard text. While
 * waiting, onResume fills the URL field with a newly copied link that matches the site's manga
 * page pattern. applyScraped copies scraped values into the editor's metadata, refreshes the
 * editor and closes the sheet, and onStart opens the sheet expanded with a width fitted to the
 * screen.
 */
package app.ui;

import app.reader.ActionClickListener2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.editor.EditMetadataFragment;
import app.comicinfo2.ComicInfo;
import app.files.FileManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import app.metadata.PageSource;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.ui4.BookSelection;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ScrapingEditorFragment extends BottomSheetDialogFragment {
   /**
    * Its value is the ArrayList of hosts, the same instance the adapter in onViewCreated displays.
    */
   public final BookSelection hosts = new BookSelection();
   public EditText urlInput;
   public EditMetadataFragment metadataFragment;
   /**
    * Set by a host row click and cleared once a matching link has been pasted.
    */
   public boolean waitingForClipboard = false;
   /**
    * Clipboard text saved at the last pause; null when the clip had no text.
    */
   public String lastClipboardText = null;

   public ScrapingEditorFragment() {
      PageSource source = new PageSource();
      ArrayList sources = (ArrayList) this.hosts.value;
      // contains relies on PageSource.equals to avoid adding a second copy of the host.
      if (!sources.contains(source)) {
         sources.add(source);
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      return inflater.inflate(R.layout.fragment_editor_scraping, group, false);
   }

   @Override
   public final void onPause() {
      // remember the clipboard so a link copied in the browser can be told apart on return
      ClipData clip = ((ClipboardManager) this.requireActivity().getSystemService("clipboard")).getPrimaryClip();
      if (clip != null) {
         // Only the first item of the clip is read.
         CharSequence clipText = clip.getItemAt(0).getText();
         this.lastClipboardText = clipText != null ? clipText.toString() : null;
      }

      super.onPause();
   }

   @Override
   public final void onResume() {
      if (this.waitingForClipboard) {
         ClipboardManager clipboard = (ClipboardManager) this.requireActivity().getSystemService("clipboard");
         ClipData clip = clipboard.getPrimaryClip();
         if (clip != null) {
            CharSequence clipText = clip.getItemAt(0).getText();
            String text = clipText != null ? clipText.toString() : "";
            // A link is accepted only when it starts with "http", differs from the text saved at
            // pause and contains the site's manga page pattern with a numeric id. Otherwise the
            // flag stays set and the check runs again on the next resume.
            if (text.startsWith("http") && !text.equals(this.lastClipboardText)) {
               for (PageSource source : (ArrayList<PageSource>) this.hosts.value) {
                  if (Pattern.compile(PageSource.site() + "/manga/([0-9]+)(.*)").matcher(text).find()) {
                     this.waitingForClipboard = false;
                     this.urlInput.setText(text, TextView.BufferType.EDITABLE);
                     // Places the cursor after the pasted link.
                     this.urlInput.setSelection(text.length());
                     break;
                  }
               }
            }
         }
      }

      super.onResume();
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      MaterialButton generateButton = (MaterialButton) view.findViewById(R.id.generate_button);
      this.urlInput = (EditText) view.findViewById(R.id.filter_text_view);
      generateButton.setOnClickListener(new ActionClickListener2(this, 4, generateButton));
      RecyclerView hostList = (RecyclerView) view.findViewById(R.id.host_list);
      hostList.setHasFixedSize(true);
      hostList.setLayoutManager(new LinearLayoutManager(view.getContext()));
      // The adapter shares the hosts list itself, so the host added in the constructor shows as a
      // row.
      hostList.setAdapter(new PageAdapter(this, (ArrayList) this.hosts.value, 0));
   }

   /**
    * A scrape's values (MalMetadataScraper) go into the editor's comic: the page's title as the
    * series, the story and art authors, genres, summary, the note naming the source and the page's
    * address. A blank value leaves its field as it is (the editor's merge rule). The editor's
    * fields then show them and the sheet closes.
    */
   public final void applyScraped(FileManager result) {
      // metadataFragment must be set before this is called, and its activity's comicMetadata is
      // changed in place.
      ComicInfo info = this.metadataFragment.activity.comicMetadata;
      if (!ComicInfo.isBlank((String) result.fileName)) info.series = (String) result.fileName;
      if (!ComicInfo.isBlank((String) result.comicInfo)) info.writer = (String) result.comicInfo;
      if (!ComicInfo.isBlank((String) result.currentPath)) info.penciller = (String) result.currentPath;
      if (!ComicInfo.isBlank((String) result.path)) info.genre = (String) result.path;
      if (!ComicInfo.isBlank((String) result.providers)) info.summary = (String) result.providers;
      if (!ComicInfo.isBlank((String) result.context)) info.notes = (String) result.context;
      if (!ComicInfo.isBlank((String) result.callback)) info.web = (String) result.callback;
      this.metadataFragment.refreshSubFragments();
      this.dismiss();
   }

   @Override
   public final void onStart() {
      super.onStart();
      // A dialog exists only while the fragment is shown as a dialog. A missing dialog or sheet
      // view leaves the layout untouched.
      Dialog dialog = this.getDialog();
      FrameLayout sheet = null;
      BottomSheetDialog sheetDialog;
      if (dialog != null) {
         sheetDialog = (BottomSheetDialog) dialog;
      } else {
         sheetDialog = null;
      }

      if (sheetDialog != null) {
         sheet = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
      }

      // open the sheet fully expanded and size it to the screen width
      if (sheet != null) {
         BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
         behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
         // The peek height equals the current height and the collapsed state is skipped, so
         // dragging the sheet down hides it instead of stopping halfway.
         behavior.setPeekHeight(sheet.getHeight());
         behavior.setSkipCollapsed(true);
         CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
         // The width is changed only when display metrics are available.
         DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.requireContext());
         if (metrics != null) {
            // In landscape, heightPixels is the shorter side. A 2400×1080
            // landscape screen therefore gives a sheet 1080 pixels wide, the same as in portrait.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
               params.width = metrics.heightPixels;
            } else {
               params.width = metrics.widthPixels;
            }

            sheet.setLayoutParams(params);
         }
      }

   }
}
