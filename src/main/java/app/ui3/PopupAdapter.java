/*
 * Recycler adapter that lists a popup menu's entries as checkable text rows, checking the selected
 * index and setting line count and padding from the popup's mode.
 */
package app.ui3;

import android.view.View;
import android.view.ViewGroup;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.tasks.BaseViewHolder;
import app.tasks.PageView;

import app.util.ErrorMapper;

public final class PopupAdapter extends PageView {
    public final PopupMenuDialog popup;

    public PopupAdapter(PopupMenuDialog menuDialog) {
        this.popup = menuDialog;
    }

    @Override
    public int getItemCount() {
        // A popup without an entries array shows an empty list instead of failing.
        if (popup.entries == null) {
            return 0;
        }
        return popup.entries.length;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ErrorMapper.inflate(parent, R.layout.simple_menu_item, parent, false);
        PopupItemHolder holder = new PopupItemHolder(itemView);
        holder.label = itemView.findViewById(android.R.id.text1);
        // The holder handles its own clicks, but its popup is assigned only at bind time.
        itemView.setOnClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        PopupItemHolder holder = (PopupItemHolder) viewHolder;
        holder.popup = popup;
        holder.label.setText(popup.entries[position]);
        holder.label.setChecked(position == holder.popup.selectedIndex);
        // Mode 1 lets entries wrap onto any number of lines; every other mode truncates to one
        // line.
        holder.label.setMaxLines(holder.popup.mode == 1 ? Integer.MAX_VALUE : 1);
        // Horizontal padding is the first value of the mode's paddings row, and the top padding is
        // reused for the bottom, so vertical spacing is symmetric.
        int padding = popup.paddings[popup.mode][0];
        holder.label.setPadding(padding, holder.label.getPaddingTop(), padding, holder.label.getPaddingTop());
    }
}
