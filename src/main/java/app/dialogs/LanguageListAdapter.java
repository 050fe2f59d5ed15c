/*
 * Lists MetadataEntry items as language rows for LanguageSelectorFragment. The input array is
 * wrapped as one list that both items and allItems start from, and getItemCount and binding read
 * items. getFilter returns a CollectionFilter over this adapter in mode 8. Each bound row shows
 * the entry's code and sends clicks through ActionClickListener mode 5 with that entry.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.adapter.CollectionFilter;
import app.comicinfo.MetadataEntry;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.ui.holder.SectionViewHolder;
import app.util.ErrorMapper;

import java.util.Arrays;
import java.util.List;

public final class LanguageListAdapter extends PageView implements Filterable {
    public final LanguageSelectorFragment host;
    public final LanguageSelectionListener listener;
    /**
     * Full list as given at construction.
     */
    public final List allItems;
    /**
     * Displayed list; positions and ids refer to it.
     */
    public List items;
    public LanguageListAdapter(LanguageSelectorFragment host, MetadataEntry[] inputList, LanguageSelectionListener listener) {
        this.host = host;
        // Arrays.asList gives a fixed-size view backed by inputList, so it cannot grow or shrink
        // and writes to the array show through.
        List items = Arrays.asList(inputList);
        this.items = items;
        this.allItems = (items);
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so the same id can refer to a different entry once items changes.
        return (long) position;
    }

    @Override
    public final Filter getFilter() {
        return new CollectionFilter(this, 8);
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        SectionViewHolder viewHolder = (SectionViewHolder) holder;
        MetadataEntry title = (MetadataEntry) this.items.get(position);
        viewHolder.titleView.setText(title.code);
        viewHolder.container.setOnClickListener(new ActionClickListener(this, 5, title));
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to LinearLayout, so the row layout must have one at its root.
        View inflate = ErrorMapper.inflate(parent, R.layout.fragment_editor_language_item, parent, false);
        SectionViewHolder invoke = new SectionViewHolder(inflate);
        LinearLayout container = (LinearLayout) inflate;
        invoke.container = container;
        ImageView flagView = container.findViewById(R.id.item_language_flag);
        invoke.titleView = container.findViewById(R.id.item_language_name);
        return invoke;
    }
}
