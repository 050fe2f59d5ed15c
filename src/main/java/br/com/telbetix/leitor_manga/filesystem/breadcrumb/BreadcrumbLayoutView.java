/*
 * Shows breadcrumbs as a horizontally scrolling row of inflated item views built from a
 * BreadcrumbData, and keeps the selected item in view. setData reuses or trims the existing child
 * views, rebinds their text, icon, arrow and selection styling, then calls scrollToSelected.
 * Scrolling waits for layout: requestLayout raises layoutRequested, scrollToSelected only sets
 * scrollPending while it is raised, and onLayout clears the flag and does the deferred scroll.
 */
package br.com.telbetix.leitor_manga.filesystem.breadcrumb;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CheckableLinearLayout;

import app.metadata.toc.TocItemClickListener;

public class BreadcrumbLayoutView extends HorizontalScrollView {
    /**
     * Holds the crumb views as direct children, so child i shows data.entries.get(i).
     */
    public final LinearLayout container;
    public BreadcrumbData data;
    public BreadcrumbListener listener;
    /**
     * True from construction until the first onLayout, and again after each requestLayout, while
     * child positions may be stale.
     */
    public boolean layoutRequested = true;
    public boolean scrollPending = false;
    public boolean firstScroll = true;

    public BreadcrumbLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(getContext());
        this.container = linearLayout;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding set on this view moves to the container and is then cleared here, so it scrolls
        // with the crumbs and counts in the scroll target.
        this.container.setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(),
                getPaddingBottom());
        setPaddingRelative(0, 0, 0, 0);
        addView(this.container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public final void scrollToSelected() {
        // Defer scrolling until the pending layout pass has positioned the children
        if (this.layoutRequested) {
            this.scrollPending = true;
        } else {
            // An index with no matching child leaves the scroll position unchanged.
            View child = this.container.getChildAt(this.data.selectedIndex);
            if (child == null) {
                return;
            }
            // LTR aligns the crumb's left edge with the content start: a child at left 300 with
            // padding 16 scrolls to 284. RTL puts its right edge the padding width in from the
            // view's right edge.
            int target = getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ?
                    child.getLeft() - this.container.getPaddingStart() :
                    child.getRight() - getWidth() + this.container.getPaddingStart();
            // The first scroll, or one made while hidden, jumps instead of animating.
            if (!this.firstScroll && isShown()) {
                smoothScrollTo(target, 0);
            } else {
                scrollTo(target, 0);
            }
            this.firstScroll = false;
        }
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        if (!isInLayout()) {
            super.jumpDrawablesToCurrentState();
        }
    }

    @Override
    public final void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);
        // Cleared before the pending scroll runs, so scrollToSelected reads real positions instead
        // of deferring again.
        this.layoutRequested = false;
        if (this.scrollPending) {
            scrollToSelected();
            this.scrollPending = false;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View.MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void requestLayout() {
        this.layoutRequested = true;
        super.requestLayout();
    }

    public void setData(BreadcrumbData newData) {
        BreadcrumbData oldData = this.data;
        // Equal data is ignored, so repeated calls neither rebind nor scroll.
        if (oldData == null || !oldData.equals(newData)) {
            BreadcrumbData oldData2 = this.data;
            boolean isPopping = true;
            // Moving to an ancestor (same root, fewer entries, and a path of "/" or whole leading
            // segments of the old path) keeps the old data object and all its crumbs. Only the selection
            // changes, so /a/b/c back to /a keeps four crumbs and selects index 1.
            if (!(oldData2 != null &&
                    newData.root == oldData2.root && newData.entries.size() < oldData2.entries.size() &&
                    (newData.path.equals("/") || oldData2.path.startsWith(
                            newData.path.endsWith("/") ? newData.path : newData.path + "/")) ?
                    false : isPopping)) {
                // Going up to an ancestor keeps the current crumbs and only moves the selection
                this.data.selectedIndex = newData.entries.size() - 1;
            } else {
                // A different root also drops every crumb view so all are inflated fresh; the same
                // root keeps existing views for reuse.
                BreadcrumbData oldData3 = this.data;
                if (oldData3 != null && oldData3.root != newData.root) {
                    this.data = newData;
                    LinearLayout linearLayout = this.container;
                    if (linearLayout != null) {
                        linearLayout.removeAllViews();
                    }
                } else {
                    this.data = newData;
                }
            }
            // After an ancestor move this.data still holds the old entries, so nothing is removed.
            // Otherwise surplus views go from the front, which is harmless because every remaining
            // child is rebound below.
            while (this.data.entries.size() < this.container.getChildCount()) {
                this.container.removeViewAt(0);
            }
            CheckableLinearLayout checkableLinearLayout;
            // Inflates only the shortfall, so two children and five entries add three views at the
            // front.
            for (int size = this.container.getChildCount(); size < this.data.entries.size(); size++) {
                checkableLinearLayout = (CheckableLinearLayout) LayoutInflater.from(
                        getContext()).inflate(R.layout.fragment_breadcrumb_item, this.container, false);
                TextView textView = (TextView) checkableLinearLayout.findViewById(R.id.text);
                ImageView imageView = (ImageView) checkableLinearLayout.findViewById(
                        R.id.arrowImage);
                ImageView imageView2 = (ImageView) checkableLinearLayout.findViewById(
                        R.id.iconImage);
                this.container.addView(checkableLinearLayout, 0);
            }
            for (int i = 0; i < this.data.entries.size(); i++) {
                CheckableLinearLayout checkableLinearLayout2 = (CheckableLinearLayout) this.container.getChildAt(i);
                TextView textView2 = checkableLinearLayout2.findViewById(R.id.text);
                ImageView imageView3 = checkableLinearLayout2.findViewById(R.id.arrowImage);
                ImageView imageView4 = checkableLinearLayout2.findViewById(R.id.iconImage);
                BreadcrumbEntry breadcrumbEntry = this.data.entries.get(i);
                textView2.setText(breadcrumbEntry.title);
                // Only the first crumb can show an icon; other views get a transparent image so a
                // reused view keeps no old one.
                if (breadcrumbEntry.iconRes != -1 && i == 0) {
                    imageView4.setVisibility(View.VISIBLE);
                    imageView4.setImageResource(breadcrumbEntry.iconRes);
                } else {
                    imageView4.setVisibility(View.GONE);
                    imageView4.setImageResource(android.R.color.transparent);
                }
                imageView3.setVisibility(i == this.data.entries.size() - 1 ? View.GONE : View.VISIBLE);
                // The selected crumb is activated, opaque and bold; the rest are 70% opaque and
                // normal weight.
                checkableLinearLayout2.setActivated(i == this.data.selectedIndex);
                textView2.setAlpha(i == this.data.selectedIndex ? 1.0f : 0.7f);
                textView2.setTypeface(null, i == this.data.selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
                checkableLinearLayout2.setOnClickListener(new TocItemClickListener(this, i, breadcrumbEntry, 2));
            }
            scrollToSelected();
        }
    }

    public void setListener(BreadcrumbListener breadcrumbListener) {
        this.listener = breadcrumbListener;
    }
}
