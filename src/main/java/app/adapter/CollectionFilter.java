package app.adapter;

import android.content.Context;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import app.comicinfo.Collection2;
import app.comicinfo.MetadataEntry;
import app.dialogs.LanguageListAdapter;
import app.library3.Chapter;
import app.library3.SerieData;
import app.model2.ChapterGroup;
import app.model2.HeaderItem;
import app.reader.ui2.CollectionListAdapter;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text filter of the library lists. The kind names the adapter: 0 collections, 1 all comics,
 * 2 authors, 3 series groups, 4 folders, 5 series, 6 years, 8 languages. An item is kept when its
 * shown name contains the typed text, ignoring case; an empty text brings the whole list back.
 */
public final class CollectionFilter extends Filter {
    public final Object adapter;
    public final int kind;

    public CollectionFilter(Object adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        List source = sourceItems(query.isEmpty());
        ArrayList result = new ArrayList();
        if (source != null) {
            for (Object item : new ArrayList(source)) {
                String name = nameOf(item);
                if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))) {
                    result.add(item);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = result;
        results.count = result.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList result = (ArrayList) results.values;
        switch (kind) {
            case 0:
                ((CollectionListAdapter) adapter).books = result;
                break;
            case 1:
                ((ComicLibraryAdapter) adapter).comics = result;
                break;
            case 2:
                ((AuthorAdapter) adapter).visibleItems = result;
                break;
            case 3: {
                SeriesAdapter series = (SeriesAdapter) adapter;
                synchronized (series.visibleGroups) {
                    series.visibleGroups.clear();
                    series.visibleGroups.addAll(result);
                }
                break;
            }
            case 4:
                ((FolderAdapter) adapter).visibleFolders = result;
                break;
            case 5:
                ((SeriesAdapter2) adapter).items = result;
                break;
            case 6:
                ((YearAdapter) adapter).years = result;
                break;
            case 8:
                ((LanguageListAdapter) adapter).items = result;
                break;
            default:
                return;
        }
        ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
    }

    /**
     * The full list the text is looked for in. For folders an empty text gives back the root
     * folders only, as the list shows them unfiltered.
     */
    public final List sourceItems(boolean emptyQuery) {
        switch (kind) {
            case 0:
                return ((CollectionListAdapter) adapter).filteredBooks;
            case 1:
                return ((ComicLibraryAdapter) adapter).filterComics();
            case 2:
                return ((AuthorAdapter) adapter).allItems;
            case 3: {
                SeriesAdapter series = (SeriesAdapter) adapter;
                synchronized (series.seriesGroups) {
                    return new ArrayList(series.seriesGroups);
                }
            }
            case 4: {
                FolderAdapter folders = (FolderAdapter) adapter;
                return emptyQuery ? folders.pending : folders.allFolders;
            }
            case 5:
                return ((SeriesAdapter2) adapter).allItems;
            case 6:
                return ((YearAdapter) adapter).yearItems;
            case 8:
                return ((LanguageListAdapter) adapter).allItems;
            default:
                return null;
        }
    }

    /**
     * The text a row shows for the item.
     */
    public final String nameOf(Object item) {
        switch (kind) {
            case 0:
                return ((Collection2) item).name;
            case 1: {
                ComicBookData comic = (ComicBookData) item;
                return comic.COMPILED_NAME != null ? comic.COMPILED_NAME + " " + comic.FILENAME : comic.FILENAME;
            }
            case 2:
                return ((Chapter) item).number != 0 ? ((Chapter) item).title : ((AuthorAdapter) adapter).unknownCategoryName;
            case 3:
                return ((ChapterGroup) item).title;
            case 4:
                return ((HeaderItem) item).path;
            case 5:
                return ((SerieData) item).name;
            case 6:
                return ((YearAdapter) adapter).getYearLabel((Integer) item);
            case 8: {
                MetadataEntry entry = (MetadataEntry) item;
                Context context = ((LanguageListAdapter) adapter).host.getContext();
                return context != null ? entry.key + " " + context.getString(entry.code) : entry.key;
            }
            default:
                return null;
        }
    }
}
