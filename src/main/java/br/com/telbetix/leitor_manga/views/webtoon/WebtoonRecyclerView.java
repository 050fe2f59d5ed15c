/*
 * A RecyclerView whose WebtoonFrameLayout children soak up vertical scroll before the list itself
 * moves. On each nested pre-scroll the delta goes first to the top child when scrolling down or
 * the bottom child when scrolling up, then what is left to the neighbouring child, and the total
 * they consumed is reported in consumed[1]. startNestedScroll always reports success, so
 * pre-scroll dispatch happens for every drag.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;


import app.util.PathUtils;

public class WebtoonRecyclerView extends RecyclerView {
    public final ArrayList<Object> pendingViews = new ArrayList<>();

    public WebtoonRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final boolean startNestedScroll(int axes){
        // Accepts nested scrolling on every axis.
        return true;
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        // Forwards with type 0, the touch type.
        return dispatchNestedPreScroll(dx,dy,consumed,offsetInWindow,0);
    }


    @Override
    public final void onScrolled(int dx, int dy) {}

    @Override
    public final boolean dispatchNestedPreScroll(int dxConsumed, int dyConsumed, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        int consumedDx = 0;
        int consumed_;
        if (getChildCount() == 0) {
            consumed_ = 0;
        } else {
            int delta = dyConsumed;
            int initial = 0; // delta coming into this function
            int consumed_y = 0;
            if (delta > 0) { // dragging down/finger up, revealing moving down to top
                // Positive dy goes to the top child first.
                int topConsumed = ((WebtoonFrameLayout) getChildAt(initial)).scrollImage(delta);
                /* 0 in normal un-consumed dy case, i.e. at top or reaching bottom and attempting
                    to scroll more.*/
                consumed_y += topConsumed;
                if (topConsumed < delta && getChildCount() > initial + 1) { // not consumed and more images to go
                    WebtoonFrameLayout nextImg = (WebtoonFrameLayout) getChildAt(initial + 1);
                    // Leftover delta minus the next child's top: delta 200, 50 consumed, next top
                    // at 100 passes 50 to the next child.
                    int remaining = delta - topConsumed - nextImg.getTop(); // how far into next we are
                    if (remaining > 0) {
                        consumed_y += nextImg.scrollImage(remaining);
                    }
                }
            } else if (delta < 0) { // dragging up/finger down, revealing sheet moving down to top
                // Negative dy goes to the bottom child first.
                int bottomConsumed = ((WebtoonFrameLayout) getChildAt(getChildCount() - 1)).scrollImage(delta);
                consumed_y += bottomConsumed;
                if (bottomConsumed > delta && getChildCount() > initial + 1) { // not consumed and more images to go
                    WebtoonFrameLayout nextImg = (WebtoonFrameLayout) getChildAt(getChildCount() - 2);
                    // E.g. view height 2000, next child bottom 2100, delta -200 with -50 consumed
                    // gives 2000 - 2100 - 150 = -250, which is passed on.
                    int remaining = getHeight() - nextImg.getBottom() + (delta - bottomConsumed); // how far negative into next we are
                    if (remaining < 0) {
                        consumed_y += nextImg.scrollImage(remaining);
                    }
                }
            }
            consumed_ = consumed_y;
        }
        if (consumed != null) {
            // Horizontal scroll is never consumed.
            consumed[0] = consumedDx;
            consumed[1] = consumed_;
        }

        View centerView = findChildViewUnder(getWidth() / 2, getHeight() / 2);
        if (centerView != null) {
            RecyclerView.ViewHolder holder = getChildViewHolder(centerView);
            if (holder != null) {
                holder.getBindingAdapterPosition();
            }
        }

        Iterator iterator = pendingViews.iterator();
        if (iterator.hasNext()) {
            throw PathUtils.unexpectedElement(iterator);
        }
        // True when the images took some of the scroll or there was none; RecyclerView then
        // subtracts consumed[1] from its own scroll.
        return consumed_ != 0 || dyConsumed == 0;
    }
}
