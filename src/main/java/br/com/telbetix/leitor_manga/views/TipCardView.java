/*
 * A card that inflates its own layout with an icon, a title, a message and an action button, then
 * fills them from styled attributes. refreshViews sets each part's content and visibility from the
 * fields, where a non-zero resource id wins over a string and a part with neither is hidden. Most
 * setters store a value and call refreshViews. setIcon only stores its value, which appears at the
 * next refresh.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.ui4.StyleableIds;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;

public class TipCardView extends LinearLayoutCompat {

    public String titleText;
    public int titleRes;
    public String messageText;
    public int messageRes;
    public int iconRes;
    /**
     * Set only from attributes, so after construction the action button can gain text only through
     * a resource id.
     */
    public final String actionText;
    public int actionRes;
    public int actionIconRes;
    /**
     * Kept so each refresh reapplies it to the button.
     */
    public OnClickListener actionListener;

    public final ImageView iconView;

    public final TextView titleView;

    public final TextView messageView;

    public final MaterialButton actionButton;

    public TipCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);

        // Inflate the view from XML
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_card_tip, this);

        // Get the views from the layout
        iconView = view.findViewById(R.id.tip_icon);
        // Inflating with this as root adds the layout's children to this card, so each lookup
        // searches those children.
        titleView = view.findViewById(R.id.tip_title);
        messageView = view.findViewById(R.id.tip_message);
        actionButton = view.findViewById(R.id.tip_action);

        // Get the attributes from the XML

        TypedArray a;
        // Without XML attributes, values come from the CurrentTheme style instead.
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, StyleableIds.viewAttrs);
        } else {
            a = context.obtainStyledAttributes(R.style.CurrentTheme, StyleableIds.viewAttrs);
        }

        // icon size and dismissible flag are read but not used
        a.getDimensionPixelSize(
                0,
                Utils.dpToPixelsFor(getContext(), 15)
        );

        // 0 means no icon, and refreshViews then hides the icon view.
        iconRes = a.getResourceId(4, 0);

        titleText = a.getString(6);

        messageText = a.getString(5);
        a.getBoolean(3, false);

        actionText = a.getString(2);
        actionIconRes = a.getResourceId(1, 0);

        // Runs while the TypedArray is still open, but uses only values already copied into
        // fields.
        refreshViews();

        // Clean up
        a.recycle();
    }

    public int getIcon() {
        return iconRes;
    }

    public int getMessage() {
        return messageRes;
    }

    public String getMessageStr() {
        return messageText;
    }

    public int getTitle() {
        return titleRes;
    }

    public String getTitleStr() {
        return titleText;
    }

    /**
     * Each part has its own try block, and any exception returns at once, leaving later parts
     * unchanged. For example, if the icon resource fails to load, the title, message and button
     * are not updated on that pass. When both titleRes and titleText are set, the resource is
     * shown.
     */
    public final void refreshViews() {
        if (iconView != null)
            try {
                if (iconRes != 0) {
                    iconView.setVisibility(VISIBLE);
                    iconView.setImageResource(iconRes);
                } else {
                    iconView.setVisibility(GONE);
                }
            } catch (Exception e) {
                return;
            }

        if (titleView != null) {
            try {
                if (titleRes != 0) {
                    titleView.setVisibility(VISIBLE);
                    titleView.setText(titleRes);
                } else if (titleText != null) {
                    titleView.setVisibility(VISIBLE);
                    titleView.setText(titleText);
                } else {
                    titleView.setVisibility(GONE);
                }
            } catch (Exception e) {
                return;
            }
        }

        if (messageView != null) {
            try {
                if (messageRes != 0) {
                    messageView.setVisibility(VISIBLE);
                    messageView.setText(messageRes);
                } else if (messageText != null) {
                    messageView.setVisibility(VISIBLE);
                    messageView.setText(messageText);
                } else {
                    messageView.setVisibility(GONE);
                }
            } catch (Exception e) {
                return;
            }
        }

        if (actionButton != null) {
            try {
                // The listener is attached even when the button ends up hidden.
                actionButton.setOnClickListener(actionListener);
                if (actionRes != 0) {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setText(actionRes);
                    actionButton.setIconResource(actionIconRes);
                } else if (actionText != null) {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setText(actionText);
                    actionButton.setIconResource(actionIconRes);
                } else {
                    actionButton.setVisibility(GONE);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Does not call refreshViews, so the new icon shows only after another setter or an explicit
     * refresh.
     */
    public void setIcon(int icon) {
        iconRes = icon;
        return;
    }

    /**
     * The argument is ignored; only a refresh happens.
     */
    public void setIsDismissible(final boolean dismissible) {
        refreshViews();
    }

    public void setMessage(int message) {
        messageRes = message;
        refreshViews();
    }

    public void setMessage(String message) {
        messageText = message;
        refreshViews();
    }

    /**
     * Stored first so a later refreshViews keeps it; with no button in the layout it is only
     * stored.
     */
    public void setOnActionButtonClickListener(final OnClickListener l) {
        this.actionListener = l;
        if (this.actionButton ==
                null) return;
        this.actionButton.setOnClickListener(l);
    }

    public void setTitle(int title) {
        titleRes = title;
        refreshViews();
    }

    public void setTitle(String title) {
        titleText = title;
        refreshViews();
    }
}
