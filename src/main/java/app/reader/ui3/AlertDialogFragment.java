/*
 * Shows a configurable alert dialog. The caller sets its fields, usually through newInstance and
 * setContent, before the view is created, and onViewCreated reads them once to fill the title,
 * message, icon and buttons. The OK and Cancel buttons, the Back, Escape, Y and N keys and every
 * dismissal all report to one DialogCallback. An optional show-again key can suppress the dialog
 * through a stored preference. An optional countdown keeps OK disabled while CountdownTask ticks
 * on a background thread.
 */
package app.reader.ui3;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import listeners.CheckedChangeListener;
import app.ui2.BaseDialogFragment;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Locale;

public class AlertDialogFragment extends BaseDialogFragment
        implements View.OnClickListener {

    /**
     * Resource ids where 0 means unset. They are read only in onViewCreated, and only when the
     * built-in layout is used.
     */
    public int iconRes;
    public int messageRes, titleRes;
    public String message;
    /**
     * A nonzero value replaces the built-in alert layout. Such a layout must still contain
     * dialog_content; the title, message and buttons are optional.
     */
    public int layoutRes = 0;
    public boolean showCancel;

    public boolean cancelable;

    /**
     * Milliseconds left before OK is enabled. CountdownTask lowers this field in place, so it
     * reads 0 once the countdown ends.
     */
    public int countdownMs = 0;

    public DialogCallback callback;

    public boolean showAgainEnabled = false;
    public String showAgainKey;

    public int okTextRes;
    /**
     * Final, so the cancel label can only be the default set in the constructor.
     */
    public final int cancelTextRes;

    public boolean showTranslator = false;

    /**
     * Reads the same DialogShow_ preference that onViewCreated checks, and returns true when the
     * key was never stored.
     */
    public static boolean isShowAgainEnabled(String key) {
        var app = KuroReaderApp.getInstance();
        return app.prefs.getBooleanPreference("DialogShow_".concat(key), true);
    }

    /**
     * Applies style 0 with the design dialog theme through setStyle before the fragment is shown.
     */
    public static AlertDialogFragment newInstance() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        int style = 0, theme = R.style.CurrentTheme_DesignDialog;

        fragment.setStyle(style, theme);
        return fragment;
    }

    public AlertDialogFragment() {
        this.okTextRes = R.string.dialog_ok;
        this.cancelTextRes = R.string.dialog_cancel;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On restore from saved state, dismiss() is called at once, the same call the
        // buttons use to close the dialog.
        if (savedInstanceState != null) {
            dismiss();
        }

        var mainLayout = view.findViewById(R.id.dialog_content);
        mainLayout.setClipToOutline(true);

        // When the stored preference is false, the dialog dismisses itself, but the rest of this
        // method still runs. Otherwise the show-again checkbox is revealed and given a
        // CheckedChangeListener that holds this fragment.
        if (this.showAgainEnabled) {
            boolean shouldShow = KuroReaderApp.getInstance().prefs.getBooleanPreference("DialogShow_" + this.showAgainKey, true);

            if (!shouldShow) {
                dismiss();
            } else {
                var chk = (CheckBox) view.findViewById(R.id.show_again);
                if (chk != null) {
                    chk.setVisibility(View.VISIBLE);

                    chk.setOnCheckedChangeListener(new CheckedChangeListener(7, this));
                }
            }
        }

        setCancelable(cancelable);
        view.setClickable(!cancelable);

        // Only the built-in layout is filled from the fields. If both messageRes and message are
        // set, the string wins because it is applied second. If neither is set, the message view
        // is hidden.
        if (layoutRes == 0) {
            if (iconRes != 0)
                ((TextView) view.findViewById(R.id.dialog_title)).setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            if (titleRes != 0)
                ((TextView) view.findViewById(R.id.dialog_title)).setText(this.titleRes);
            if (messageRes != 0) {
                ((TextView) view.findViewById(R.id.dialog_message)).setText(this.messageRes);
                view.findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
            }
            if (message != null) {
                ((TextView) view.findViewById(R.id.dialog_message)).setText(this.message);
                view.findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
            }
            if (this.messageRes == 0 && this.message == null) {
                view.findViewById(R.id.dialog_message).setVisibility(View.GONE);
            }
        }

        var btnCancel = (Button) view.findViewById(R.id.cancel_button);
        var btnOk = (Button) view.findViewById(R.id.ok_button);

        // Both buttons are looked up with null checks, so a custom layout may leave out either
        // one.
        if (btnCancel != null) {
            btnCancel.setText(cancelTextRes);
            btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
            btnCancel.setOnClickListener(this);
        }

        if (btnOk != null) {
            btnOk.setOnClickListener(this);

            // For example, countdownMs 5000 shows a disabled OK labelled like OK (5), and the
            // background task then counts it down one second at a time.
            if (countdownMs != 0) {
                final var text = getString(okTextRes);
                btnOk.setEnabled(false);
                btnOk.setText(String.format(Locale.getDefault(), "%s (%d)", text, countdownMs / 1000));
                var thread = new Thread(new CountdownTask(this, btnOk, text, 0));
                thread.start();
            } else {
                btnOk.setText(this.okTextRes);
            }
        }

        // Fills the translator credit with a flag image and HTML text, whose links become
        // clickable through LinkMovementMethod. Any exception, such as a layout without these
        // views, is swallowed.
        if (showTranslator) {
            try {
                var text = (TextView) view.findViewById(R.id.email_links);
                var icon = (ImageView) view.findViewById(R.id.icon_flag);
                icon.setImageResource(R.drawable.country_flag);

                var flag = getString(R.string.translation_translator_contact);

                text.setText(Html.fromHtml(flag));
                text.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean handleKeyEvent(final KeyEvent event) {
        // A dialog that can't be cancelled handles no key at all, not even Y or N. It returns
        // false so the event passes on.
        if (!cancelable)
            return false;

        // Only the first key-down with no modifiers is mapped: Back and Escape cancel, Y confirms
        // and N cancels.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                if (event.hasModifiers(0)) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_ESCAPE:
                            if (cancelable) {
                                dismiss();
                                if (callback != null)
                                    callback.onCancel2();
                            }

                            return true;

                        case KeyEvent.KEYCODE_Y:
                            dismiss();
                            if (callback != null)
                                callback.onConfirm();
                            return true;

                        case KeyEvent.KEYCODE_N:
                            dismiss();
                            if (callback != null)
                                callback.onCancel2();
                            return true;
                    }
                }
            }
        }

        // Back events the block above did not match, such as key-up, repeats or presses with
        // modifiers, still dismiss the dialog and report a cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (callback != null)
                callback.onCancel2();
            return true;
        }

        return false;
    }

    @Override
    public boolean isFixedSize() {
        return true;
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        // Inflates straight into the container given by the base class, and uses alert_dialog when
        // no custom layout is set.
        if (layoutRes != 0)
            inflater.inflate(layoutRes, contentContainer, true);
        else
            inflater.inflate(R.layout.alert_dialog, contentContainer, true);
    }


    /**
     * Turns the feature on; the preference is stored under DialogShow_ followed by this key.
     */
    public void setShowAgainKey(String showAgainKey) {
        this.showAgainEnabled = true;
        this.showAgainKey = showAgainKey;
    }

    /**
     * Both buttons call dismiss() before running the callback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_button) {
            dismiss();
            if (callback != null) callback.onCancel2();
        } else if (id == R.id.ok_button) {
            dismiss();
            if (callback != null) callback.onConfirm();
        }
    }


    /**
     * Recomputes the width from getView() after rotation or other configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustDialogWidth(getView());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including the button and key paths and the automatic ones in
        // onViewCreated. Callers therefore get onDismiss in addition to any onCancel2 or
        // onConfirm.
        super.onDismiss(dialog);

        if (callback != null)
            callback.onDismiss();
    }

    /**
     * Must run before the view is created, because onViewCreated reads these fields only once.
     */
    public void setContent(
            int titleRes,
            int messageRes,
            boolean showCancelButton,
            boolean cancelable,
            DialogCallback callback
    ) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        showCancel = showCancelButton;
        this.cancelable = cancelable;
        this.callback = callback;
    }
}
