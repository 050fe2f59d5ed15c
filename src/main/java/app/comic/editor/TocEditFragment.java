/*
 * Lets the user edit a comic's table of contents. It copies the metadata pages that have a
 * non-empty author value into tocEntries and shows them through TocAdapter in a vertical
 * RecyclerView. The list is ordered by each entry's mode field, which serves as the page index.
 * Inserts are written back to the activity's metadata through syncToActivity, while removals
 * delete the matching metadata page directly. onAttach must have set comicEditor before
 * onViewCreated, which dereferences it unconditionally. On first creation with no entries, it may
 * show a dialog proposing entries built from the archive's names.
 */
package app.comic.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

import com.google.android.material.button.MaterialButton;

import app.comicinfo2.ReaderPrefs;
import app.library3.ChapterList;
import app.reader.util.TaggedWorker;
import app.reader.ui3.AlertDialogFragment;

import java.util.ArrayList;

public class TocEditFragment extends Fragment {
    /**
     * insertEntry keeps this list sorted ascending by mode, and each change is followed by the
     * matching notify call on tocAdapter so the RecyclerView stays in step.
     */
    public final ArrayList<ReaderPrefs> tocEntries = new ArrayList<>();
    public TocAdapter tocAdapter;
    /**
     * When true, and the list is still empty on first creation, onViewCreated offers to
     * auto-generate entries.
     */
    public boolean autoGenerate = true;
    public ComicEditorNewActivity comicEditor;
    public View rootView;

    /**
     * Placeholder shown only while tocEntries is empty; null until onViewCreated runs.
     */
    public View emptyView;

    // Binary search over entries sorted by page index.
    public static int indexOfPage(ArrayList<ReaderPrefs> list, int pageIndex) {
        // Precondition: list sorted ascending by mode. Example with modes [2,5,9]: pageIndex 5
        // hits mid=1 and returns 1; pageIndex 6 moves lo to 2, then 9>6 moves hi to 1, the loop
        // ends and -1 is returned. An empty list starts with hi=-1 and returns -1 at once.
        int lo = 0, hi = list.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            if (list.get(mid).mode == pageIndex) return mid;
            if (list.get(mid).mode < pageIndex) lo = mid + 1;
            else hi = mid - 1;
        }
        return -1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_metadata_toc, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned first so the updateEmptyView call below finds the view.
        emptyView = view.findViewById(R.id.no_items);
            var closeBtn = view.findViewById(R.id.close_save_btn);
            // The int tells the shared listener class which action to run: 0 for close/save, 1 for
            // add, 2 for quick draft.
            closeBtn.setOnClickListener(new TocActionListener(this, 0));

            this.rootView = view;

            var addBtn = view.<MaterialButton>findViewById(R.id.add_entry_btn);
            addBtn.setOnClickListener(new TocActionListener(this, 1));

            var quickBtn = view.<MaterialButton>findViewById(R.id.quick_draft_btn);
            quickBtn.setOnClickListener(new TocActionListener(this, 2));

            // Reloading discards entries from an earlier view. The entries are the same objects as
            // the metadata pages, so edits to them reach the metadata too.
            if (comicEditor != null && comicEditor.comicMetadata != null) {
                tocEntries.clear();
                var pages = comicEditor.comicMetadata.getPages();
                for (var rp : pages) {
                    if (!(rp.author == null || rp.author.isEmpty())) {
                        tocEntries.add(rp);
                    }
                }
            }
            // comicEditor is dereferenced here even when the null check above failed, so the
            // fragment must be attached to the editor activity.
            tocAdapter = new TocAdapter(comicEditor, this, comicEditor.comicArchive, tocEntries);

            var itemList = view.<RecyclerView>findViewById(R.id.toc_item_list);
            itemList.setHasFixedSize(false);
            itemList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            itemList.setAdapter(tocAdapter);

            updateEmptyView();

            // A null savedInstanceState limits the prompt to first creation, so it does not
            // reappear after recreation such as rotation.
            if (savedInstanceState == null && autoGenerate && tocEntries.isEmpty()) {
                ChapterList tempList = new ChapterList();
                comicEditor.comicArchive.fillTocFromNames(tempList);
                if (!tempList.isEmpty()) {
                    var alert = AlertDialogFragment.newInstance();
                    alert.setContent(R.string.metadata_editor_toc_auto_generate, R.string.metadata_editor_toc_auto_generate_msg, true, true, new TaggedWorker(this, tempList, alert, 2));
                    alert.show(getChildFragmentManager(), "errorDialog");
                }
            }
    }

    public final void insertEntry(ReaderPrefs prefs) {
        // Pages beyond the archive's last page are ignored; with 10 pages, mode 9 is accepted and
        // mode 10 is dropped.
        if (prefs.mode > comicEditor.comicArchive.getPageCount() - 1) return;
        // pos counts the leading entries with a smaller mode, so the new entry goes before the
        // first equal or larger one. For modes [1,4,7], inserting 5 gives pos 2, and a duplicate
        // mode lands ahead of the existing entry.
        int pos = 0;
        for (ReaderPrefs value : tocEntries) {
            if (value.mode < prefs.mode) {
                pos++;
            } else {
                break;
            }
        }
        tocEntries.add(pos, prefs);
        tocAdapter.notifyItemRangeInserted(pos, 1);
        updateEmptyView();

        syncToActivity();
    }

    /**
     * Equality is by mode alone; author and quality are not compared.
     */
    public final boolean containsEntry(ReaderPrefs prefs) {
        for (ReaderPrefs value : tocEntries) {
            if (value.mode == prefs.mode) return true;
        }
        return false;
    }

    public final void removeEntry(ReaderPrefs prefs) {
        // pos ends at the first entry whose mode matches.
        int pos = 0;
        for (ReaderPrefs value : tocEntries) {
            if (value.mode == prefs.mode) {
                break;
            } else {
                pos++;
            }
        }
        tocEntries.remove(pos);
        tocAdapter.notifyItemRemoved(pos);

        // Binary search, so the metadata pages must also be sorted by mode.
        int findEntry = indexOfPage(comicEditor.comicMetadata.getPages(), prefs.mode);
        if (findEntry != -1) {
            comicEditor.comicMetadata.getPages().remove(findEntry);
        }

        updateEmptyView();
    }

    /**
     * Empty metadata takes every entry at once. Otherwise findPage yields a pair per entry: an
     * index in first and a found flag in second. A found page gets author and quality copied over,
     * and a missing page with a non-empty author is inserted at first + 1.
     */
    public final synchronized void syncToActivity() {
        if (comicEditor.comicMetadata.getPages().isEmpty()) {
            comicEditor.comicMetadata.getPages().addAll(tocEntries);
            return;
        }

        for (ReaderPrefs page : tocEntries) {
            var findEntry = comicEditor.comicMetadata.findPage(page.mode);
            if (findEntry.second) {
                var originalEntry = comicEditor.comicMetadata.getPages().get(findEntry.first);
                originalEntry.author = page.author;
                originalEntry.quality = page.quality;
                comicEditor.comicMetadata.getPages().set(findEntry.first, originalEntry);
            } else {
                if (page.author != null && !page.author.isEmpty()) {
                    comicEditor.comicMetadata.getPages().add(findEntry.first + 1, page);
                }
            }
        }
    }

    public final void updateEmptyView() {
        // Calls made before the view exists are ignored.
        if (emptyView == null) return;
        emptyView.setVisibility(tocEntries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only an editor activity host sets comicEditor; its loading view is hidden at the same
        // time.
        if (context instanceof ComicEditorNewActivity) {
            comicEditor = (ComicEditorNewActivity) context;
            if (comicEditor.loadingView != null) {
                comicEditor.loadingView.setVisibility(View.GONE);
            }
        }
    }

}
