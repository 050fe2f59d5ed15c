package app.metadata.toc;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * A small confirmation popup raised from a view: an optional icon, a message and a confirm
 * button (its label confirmRes, else the message). Confirming runs performAction() and closes the
 * popup; a tap outside, Back, N or Escape closes it without acting, and Y confirms (see
 * ReaderKeyFrameLayout mode 0). Resource fields left at -1 are not shown.
 */
public abstract class ReaderController {
    public final Context context;
    public final View anchor;
    public int messageRes = -1;
    public int confirmRes = -1;
    public int iconRes = -1;
    public PopupWindow popup;

    public ReaderController(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    /** The change that a confirmation applies. */
    public abstract void performAction();

    public void show() {
        dismiss();
        ReaderKeyFrameLayout root = new ReaderKeyFrameLayout(this, this.context, 0);
        root.setFocusableInTouchMode(true);
        root.setOnTouchListener(new ReaderTouchListener(0, this));
        View card = LayoutInflater.from(this.context).inflate(R.layout.popup_confirm_action, root, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, params);
        // The card swallows its own touches, so only touches around it dismiss.
        card.setClickable(true);

        ImageView icon = card.findViewById(R.id.confirm_icon);
        if (this.iconRes != -1) {
            icon.setImageResource(this.iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView message = card.findViewById(R.id.confirm_message);
        if (this.messageRes != -1) {
            message.setText(this.messageRes);
        } else {
            message.setVisibility(View.GONE);
        }
        Button ok = card.findViewById(R.id.confirm_ok);
        if (this.confirmRes != -1) {
            ok.setText(this.confirmRes);
        }
        ok.setOnClickListener(new ReaderControlClickListener(this, 0));
        card.findViewById(R.id.confirm_cancel).setOnClickListener(new ReaderControlClickListener(this, 1));

        PopupWindow window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popup = window;
        window.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
        root.requestFocus();
    }

    public void confirm() {
        performAction();
    }

    public void dismiss() {
        PopupWindow window = this.popup;
        this.popup = null;
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
