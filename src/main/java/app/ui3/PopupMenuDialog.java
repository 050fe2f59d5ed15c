package app.ui3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.MenuEntry;

/**
 * The popup list of a SimpleMenuPreference. Mode 0 shows it as a menu laid over the preference
 * row, with the selected entry over the row; mode 1, used when the entries are too wide for a
 * menu, shows it as a centred dialog-like list. A picked entry goes to callback.
 */
public final class PopupMenuDialog extends PopupWindow {
    public static final int POPUP_MENU = 0;
    public static final int DIALOG = 1;

    /** Per mode: [0] the entries' side padding, [1] the list's top and bottom padding. */
    public final int[][] paddings = new int[2][2];
    public final int[] elevations = new int[2];
    public final int itemHeight;
    public final int margin;
    public final RecyclerView list;
    public MenuEntry callback;
    public CharSequence[] entries;
    public int selectedIndex;
    public int mode;
    public View parent;

    public PopupMenuDialog(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, 0, defStyleRes);
        float density = context.getResources().getDisplayMetrics().density;
        paddings[POPUP_MENU][0] = (int) (16 * density);
        paddings[POPUP_MENU][1] = (int) (8 * density);
        paddings[DIALOG][0] = (int) (24 * density);
        paddings[DIALOG][1] = (int) (16 * density);
        elevations[POPUP_MENU] = (int) (8 * density);
        elevations[DIALOG] = (int) (24 * density);
        itemHeight = (int) (48 * density);
        margin = (int) (16 * density);

        setFocusable(true);
        setOutsideTouchable(false);
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            setBackgroundDrawable(new ColorDrawable(a.getColor(0, 0xFFFFFFFF)));
            a.recycle();
        }

        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setItemAnimator(null);
        list.setAdapter(new PopupAdapter(this));
        // The list is clipped to the popup background's outline.
        list.setOutlineProvider(new TargetOutlineProvider(0, this));
        list.setClipToOutline(true);
        setContentView(list);
    }

    /**
     * Shows the entries for the row anchor inside container (the list holding the row);
     * extraMargin is the row's start offset of its text.
     */
    public void show(View anchor, View container, int extraMargin) {
        if (entries == null || entries.length == 0) {
            return;
        }

        Context context = anchor.getContext();
        int available = container.getWidth() - margin * 2;
        int widest = 0;
        android.widget.TextView probe = new android.widget.TextView(context);
        probe.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (CharSequence entry : entries) {
            probe.setText(entry);
            probe.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            widest = Math.max(widest, probe.getMeasuredWidth());
        }

        mode = widest + paddings[POPUP_MENU][0] * 2 > available - extraMargin ? DIALOG : POPUP_MENU;
        list.getAdapter().notifyDataSetChanged();
        list.setPadding(0, paddings[mode][1], 0, paddings[mode][1]);
        setElevation(elevations[mode]);
        parent = container;

        Rect bounds = new Rect();
        container.getGlobalVisibleRect(bounds);
        int listHeight = entries.length * itemHeight + paddings[mode][1] * 2;
        int maxHeight = bounds.height() - margin * 2;
        int height = Math.min(listHeight, maxHeight);
        int x;
        int y;

        if (mode == DIALOG) {
            setWidth(available);
            setHeight(height);
            x = bounds.left + margin;
            y = bounds.top + (bounds.height() - height) / 2;
        } else {
            int width = Math.min(widest + paddings[POPUP_MENU][0] * 2, available - extraMargin);
            setWidth(width);
            setHeight(height);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            x = location[0] + extraMargin;
            // The selected entry lies over the row, as far as the container's bounds allow.
            y = location[1] + (anchor.getHeight() - itemHeight) / 2 - paddings[mode][1] - selectedIndex * itemHeight;
            y = Math.max(bounds.top + margin, Math.min(y, bounds.bottom - margin - height));
        }

        if (height < listHeight) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(selectedIndex, (height - itemHeight) / 2);
        } else {
            list.scrollToPosition(0);
        }

        // Kind 0 shows the popup, kind 1 moves one that is already showing.
        container.post(new PopupTask(this, x, y, isShowing() ? 1 : 0));
    }

    public static void showAt(PopupMenuDialog popup, int x, int y) {
        if (popup.parent != null && popup.parent.getWindowToken() != null) {
            popup.showAtLocation(popup.parent, Gravity.NO_GRAVITY, x, y);
        }
    }

    public static void moveTo(PopupMenuDialog popup, int x, int y) {
        popup.update(x, y, popup.getWidth(), popup.getHeight());
    }
}
