/*
 * Shows a dialog for choosing the reader action bound to a tap or long tap, together with a switch
 * that enables it. newInstance stores the action code and both flags in the arguments, and
 * onCreate reads them back. onViewCreated selects the radio button for the current action, then
 * wires the radio group, the switch and the cancel button to action-coded listeners.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.selectors.ActionHost;
import app.reader.action.ReaderAction;
import listeners.CheckedChangeListener;
import listeners.ClickListener;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

public class TouchActionSelectorFragment extends BaseDialogFragment {
    public ActionHost selectorHost;
    public boolean actionEnabled;
    public ReaderAction touchAction;
    public boolean longClick;

    public TouchActionSelectorFragment() {
    }

    public static TouchActionSelectorFragment newInstance(ReaderAction touchPos, boolean enabled, boolean longClick) {
        TouchActionSelectorFragment frag = new TouchActionSelectorFragment();
        // The style is set here, so instances built with the bare constructor keep the default
        // dialog style.
        frag.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // Stores only the action's code, which onCreate turns back into an action with fromCode.
        args.putInt("touchPos", touchPos.code);
        args.putBoolean("actionEnabled", enabled);
        args.putBoolean("longClick", longClick);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle bundle = this.getArguments();
        // If there are no arguments, touchAction stays null and both flags stay false, so no radio
        // button is selected.
        if (bundle != null) {
            // Missing keys default to code 0, enabled true and a plain tap.
            touchAction = ReaderAction.fromCode(bundle.getInt("touchPos", 0));
            this.actionEnabled = bundle.getBoolean("actionEnabled", true);
            this.longClick = bundle.getBoolean("longClick", false);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Set the dialog title
        TextView title = (TextView) v.findViewById(android.R.id.title);
        // The long flag only changes the title.
        title.setText(longClick ? R.string.reader_actions_long_tap : R.string.reader_actions_tap);

        // Set up the enable switch
        MaterialSwitch enableSwitch = (MaterialSwitch) v.findViewById(R.id.switchWidget);
        enableSwitch.setChecked(actionEnabled);
        // The switch starts from the passed state, then a listener coded 6 reports each change to
        // this dialog.
        enableSwitch.setOnCheckedChangeListener(new CheckedChangeListener(6, this));
        // Make the whole thing clickable to toggle the state visually
        ((ViewGroup) title.getParent())
                .setOnClickListener(new ClickListener(enableSwitch, 2));

        // Add the radio buttons
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radio_actions);

        // List of all the supported actions and their corresponding radio buttons
        Pair<?, ?>[] actions = {
                new Pair<>(ReaderAction.PAGE_NEXT, R.id.action_next_page),
                new Pair<>(ReaderAction.PAGE_PREVIOUS, R.id.action_previous_page),
                new Pair<>(ReaderAction.CHAPTER_NEXT, R.id.action_next_chapter),
                new Pair<>(ReaderAction.CHAPTER_PREVIOUS, R.id.action_previous_chapter),
                new Pair<>(ReaderAction.BOOK_NEXT, R.id.action_next_book),
                new Pair<>(ReaderAction.BOOK_PREVIOUS, R.id.action_previous_book),
                new Pair<>(ReaderAction.UI_TOGGLE, R.id.action_fullscreen_toggle),
                new Pair<>(ReaderAction.UI_SHOW, R.id.action_fullscreen_show),
                new Pair<>(ReaderAction.UI_HIDE, R.id.action_fullscreen_hide),
        };

        // Check the current action in place
        for (Pair<?, ?> action : actions) {
            // Matches with ==, so only the same object as a listed constant selects a button. An
            // action missing from the list leaves every button unchecked. The initial check
            // happens before the group's listener is attached, so it fires no callback.
            if (action.first == touchAction) {
                radioGroup.check((Integer) action.second);
            }
        }

        // Callback for the radio buttons
        radioGroup.setOnCheckedChangeListener(new SettingsCheckListener(this, actions, enableSwitch, 1));

        // Add the cancel button
        ((MaterialButton) v.findViewById(R.id.btn_cancel_action)).setOnClickListener(new ClickDispatcher(2, this));
    }

    @Override
    public boolean isFixedSize() {
        return true;
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup content) {
        inflater.inflate(R.layout.fragment_action_selector, content, true);
    }
}
