/*
 * Item decoration that spaces a grid evenly: each column gives up part of its left gap and takes
 * part of its right gap, so every gap between columns equals spacing. Only the first row gets top
 * spacing. spanCount must be nonzero.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


public final class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
	public int spacing;
	public int spanCount;
	
	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state)
	{
		final int spacing = this.spacing;
		final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
		int position = holder != null ? holder.getBindingAdapterPosition() : -1;
		final int column = position % spanCount;
		
		// With spacing 12 and 3 columns, the left/right pairs are 12/4, 8/8 and 4/12, so adjacent
		// gaps add up to 12.
		rect.left = spacing - column * spacing / spanCount;
		rect.right = (column + 1) * spacing / spanCount;
		
		if (position < spanCount)
			rect.top = spacing;
		
		rect.bottom = spacing;
	}
}
