/*
 * Menu entry showing a title, subtitle and icon from resource ids, where 0 means unset, with
 * optional switching between a default and an alternate title and icon. attachItem inflates one of
 * two layouts into an item, binds its child views, applies the stored resources and performs one
 * toggle. It then adds the item to the parent, with the item acting as its own click and
 * long-click listener. A click dismisses the overlay behind menuListener, if any, then toggles.
 */
package app.comic.browser;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.TouchGestureHelper;
import app.ui4.ActionDispatcher;
import app.ui4.BookSelection;

public abstract class MenuItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	public TextView titleView;
	public TextView subtitleView;
	public ImageView iconView;

	/**
	 * Always true, so each visibility choice based on it shows the text.
	 */
	public final boolean showText = true;

	public int titleRes = 0;
	public int subtitleRes = 0;
	public int iconRes = 0;

	/**
	 * With alternating on, alternateState picks the alternate pair when true and flips on every
	 * toggle.
	 */
	public boolean alternating = false;
	public boolean alternateState = false;

	public int iconAltRes = 0;
	public int iconDefaultRes = 0;

	public int titleAltRes = 0;
	public int titleDefaultRes = 0;

	public MenuItemView(Context context) {
		super(context);

		new PointF();
	}

	public void setDimenSpec(MenuItemSpec lp) {
	}

	public static void attachItem(MenuItemSpec spec, MenuItemView item) {
		ViewGroup group = spec.parent;
		LayoutInflater inflater = LayoutInflater.from(group.getContext());
		// Variant 0 picks the default item layout; any other value picks the horizontal one.
		int layoutRes = spec.variant == 0 ? R.layout.fragment_reader_menu_item : R.layout.fragment_reader_menu_item_horizontal;

		// With attachToRoot true, inflate returns the item itself, so the lookups below search the
		// item.
		View inflated = inflater.inflate(layoutRes, item, true);

		if (inflated == null)
			throw new RuntimeException("Could not inflate the menu item");

		item.titleView = (TextView) inflated.findViewById(R.id.menu_title);
		item.subtitleView = (TextView) inflated.findViewById(R.id.menu_subtitle);
		item.iconView = (ImageView) inflated.findViewById(R.id.menu_icon);

		// Setters called before attach found no views and did nothing, so the stored ids are
		// applied here.
		item.updateTitle();
		item.updateSubtitle();

		item.setIconInternal(item.iconRes);

        // Same steps as toggleTitle: starting with alternateState false, the default pair is shown
        // and the state becomes true, so the first click shows the alternate pair.
        if (item.alternating) {
            if (item.titleView != null && item.titleAltRes != 0 && item.titleDefaultRes != 0) {
                item.titleView.setVisibility(item.showText ? View.VISIBLE : View.GONE);
                item.titleView.setText(item.alternateState ? item.titleAltRes : item.titleDefaultRes);
            }

            if (item.iconAltRes != 0 && item.iconDefaultRes != 0)
                item.setIconInternal(item.alternateState ? item.iconAltRes : item.iconDefaultRes);

            item.alternateState = !item.alternateState;
        }

        item.setOnClickListener(item);
        item.setOnLongClickListener(item);

		group.addView(item);
	}

	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
		this.updateTitle();
	}

	public void setSubtitle(int subtitleRes) {
		this.subtitleRes = subtitleRes;
		this.updateSubtitle();
	}

	public void setIcon(int iconRes) {
		this.iconRes = iconRes;
		this.setIconInternal(iconRes);
	}

	public ImageView getIconView() {
		return iconView;
	}

    /**
     * An id of 0 leaves the current image in place.
     */
    private void setIconInternal(int res) {
        if (iconView != null) {
            if (res != 0) iconView.setImageResource(res);
        }
    }

	public final void updateTitle() {
		if (titleView != null) {
			// A title id of 0 leaves the view as it was instead of hiding it.
			if (titleRes != 0) {
				titleView.setVisibility(showText ? View.VISIBLE : View.GONE);
				titleView.setText(titleRes);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	}

	public final void updateSubtitle() {
		if (subtitleView != null) {
			// With a subtitle present the title becomes a single marquee line; setSelected(true)
			// is what lets a TextView marquee scroll.
			subtitleView.setVisibility(showText && subtitleRes != 0 ? View.VISIBLE : View.GONE);
			if (subtitleRes != 0) {
				if (titleView != null) {
					titleView.setSingleLine(true);
					titleView.setLines(1);
					titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					titleView.setSelected(true);
				}
				subtitleView.setText(subtitleRes);
				subtitleView.setSelected(true);
			}
		}
	}

	public final void toggleTitle() {
		if (alternating) {
			if (titleView != null && titleAltRes != 0 && titleDefaultRes != 0) {
				titleView.setVisibility(showText ? View.VISIBLE : View.GONE);
				titleView.setText(alternateState ? titleAltRes : titleDefaultRes);
			}

			if (iconAltRes != 0 && iconDefaultRes != 0)
				setIconInternal(alternateState ? iconAltRes : iconDefaultRes);

			alternateState = !alternateState;
		}
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

        // Each attach creates a new helper with a BookSelection listener; no field keeps it.
        new TouchGestureHelper(this).listener = new BookSelection(20, this);
	}

	@Override
	public void onClick(View view) {
		// menuListener.target must be a ReaderMenuOverlay; the menu is dismissed before the title
		// toggles.
		if (menuListener != null)
			((ReaderMenuOverlay) menuListener.target).dismiss();
		toggleTitle();
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	/**
	 * May be null, in which case a click only toggles.
	 */
	public ActionDispatcher menuListener;
}
