/*
 * Edits what a tap and a long tap do in each of nine reader screen sections. onCreate fills
 * sectionActions from the JSON saved under touch_reader_touch_actions, or from the two default
 * arrays. It then gives each section view its label from updateSectionLabel and attaches the
 * shared click and long-click listeners. saveActions writes the array back in the same format, so
 * it relies on onCreate having filled all nine slots first.
 */
package br.com.telbetix.leitor_manga.activities;

import app.reader.action.ReaderAction;
import app.reader.action.TapZone;

import app.ui2.BaseActivity;

import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;

import app.ui4.ReaderActionLongClickListener;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import org.json.JSONArray;
import org.json.JSONException;

import touch.TouchAction;

public class CustomizeReaderActionsActivity extends BaseActivity {
    
    public static final int NO_OPTIONS = 0;
    /**
     * Index i in sectionIds, both default arrays and sectionActions names the same section, row by
     * row from top-left 0 to bottom-right 8. The default path also uses i as the TapZone code.
     */
    public final int[] sectionIds = new int[]{R.id.section_top_left, R.id.section_top_center, R.id.section_top_right, R.id.section_center_left, R.id.section_center, R.id.section_center_right, R.id.section_bottom_left, R.id.section_bottom_center, R.id.section_bottom_right};
    /**
     * By default a tap on the left column goes back a page, a tap on the middle column toggles the
     * UI, and a tap on the right column goes forward a page.
     */
    public final ReaderAction[] defaultTapActions = new ReaderAction[]{ReaderAction.PAGE_PREVIOUS, ReaderAction.UI_TOGGLE, ReaderAction.PAGE_NEXT, ReaderAction.PAGE_PREVIOUS, ReaderAction.UI_TOGGLE, ReaderAction.PAGE_NEXT, ReaderAction.PAGE_PREVIOUS, ReaderAction.UI_TOGGLE, ReaderAction.PAGE_NEXT};
    /**
     * Default long taps move by book in the top row and by chapter in the middle and bottom rows,
     * with the middle column again toggling the UI.
     */
    public final ReaderAction[] defaultLongTapActions = new ReaderAction[]{ReaderAction.BOOK_PREVIOUS, ReaderAction.UI_TOGGLE, ReaderAction.BOOK_NEXT, ReaderAction.CHAPTER_PREVIOUS, ReaderAction.UI_TOGGLE, ReaderAction.CHAPTER_NEXT, ReaderAction.CHAPTER_PREVIOUS, ReaderAction.UI_TOGGLE, ReaderAction.CHAPTER_NEXT};
    public final TouchAction[] sectionActions = new TouchAction[9];
    public final listeners.TargetClickListener tapClickListener = new listeners.TargetClickListener(12, this);
    public final ReaderActionLongClickListener longPressListener = new ReaderActionLongClickListener(this, 1);

    /** Stores the nine section actions as a JSON array of [zone, tap, tapEnabled, longTap, longTapEnabled]. */
    public static void saveActions(CustomizeReaderActionsActivity activity) {
        TouchAction[] sectionActions = activity.sectionActions;
        JSONArray actionsJson = new JSONArray();
        // Entries are written in section order, so position v in the array is read back into
        // sectionActions[v]. A section with tap enabled and long tap disabled stores [zone, tap,
        // 1, longTap, 0].
        for (int sectionIndex = 0; sectionIndex < 9; sectionIndex++) {
            JSONArray actionData = new JSONArray();
            actionData.put(sectionActions[sectionIndex].zone.code);
            actionData.put(sectionActions[sectionIndex].tapAction.code);
            actionData.put(sectionActions[sectionIndex].tapEnabled ? 1 : 0);
            actionData.put(sectionActions[sectionIndex].longTapAction.code);
            actionData.put(sectionActions[sectionIndex].longTapEnabled ? 1 : 0);
            actionsJson.put(actionData);
        }
        // The whole array replaces the previous saved string under the same key that onCreate
        // reads.
        KuroReaderApp.getInstance().prefs.saveString("touch_reader_touch_actions", actionsJson.toString());
    }

    @Override
    public final void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.activity_scale_up_fade_in_enter, R.anim.activity_slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_reader_actions);
        // On Android 15 and later the window content view (id 16908290, android.R.id.content) gets
        // the secondary background colour and inset handling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View contentView = this.findViewById(16908290);
            contentView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(contentView, null, InterpolatorFactory.create(), true);
        }

        ViewGroup sectionsList = this.findViewById(R.id.sections_list);
        // Read straight from SharedPreferences with a null default, so an absent key goes to the
        // default branch.
        String prefsJson = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("touch_reader_touch_actions", null);
        int sectionIndex = 0;
        // Missing or unreadable saved actions fall back to the defaults
        if(prefsJson != null && !prefsJson.isEmpty()) {
            try {
                JSONArray jsonActions = new JSONArray(prefsJson);
                // Each entry is read in the order saveActions writes it, and an enabled flag
                // counts as on only when it is exactly 1.
                for(int v = 0; v < jsonActions.length(); ++v) {
                    JSONArray actionData = jsonActions.getJSONArray(v);
                    this.sectionActions[v] = TouchAction.create(TapZone.fromCode(actionData.getInt(0)), ReaderAction.fromCode(actionData.getInt(1)), actionData.getInt(2) == 1, ReaderAction.fromCode(actionData.getInt(3)), actionData.getInt(4) == 1);
                }
            } catch(JSONException e) {
                // A parse error at any entry resets all nine slots, overwriting entries already
                // read, so no mix of saved and default actions is kept.
                for(int v = 0; v < 9; ++v) {
                    this.sectionActions[v] = TouchAction.create(TapZone.fromCode(v), this.defaultTapActions[v], true, this.defaultLongTapActions[v], true);
                }
            }
        } else {
            for(int v = 0; v < 9; ++v) {
                this.sectionActions[v] = TouchAction.create(TapZone.fromCode(v), this.defaultTapActions[v], true, this.defaultLongTapActions[v], true);
            }
        }

        // Both listeners are single instances shared by all nine section views.
        while(sectionIndex < 9) {
            TextView sectionView = (TextView)sectionsList.findViewById(this.sectionIds[sectionIndex]);
            this.updateSectionLabel(sectionView, this.sectionActions[sectionIndex]);
            sectionView.setOnClickListener(this.tapClickListener);
            sectionView.setOnLongClickListener(this.longPressListener);
            ++sectionIndex;
        }

        // The reset listener is handed sectionsList, the container holding the nine section views.
        this.findViewById(R.id.reset_button).setOnClickListener(new ActionClickListener2(this, 14, sectionsList));
    }

    /**
     * The label stacks the tap title and action, a blank line, then the long-tap title and action.
     * An enabled action is bold, and a disabled one is bold italic with strikethrough. Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public final void updateSectionLabel(TextView sectionView, TouchAction action) {
        String title1 = this.getString(R.string.reader_actions_tap);
        String title2 = this.getString(R.string.reader_actions_long_tap);
        String label1 = this.getString(action.tapAction.labelRes);
        String label2 = this.getString(action.longTapAction.labelRes);
        SpannableStringBuilder spanned1 = new SpannableStringBuilder(label1);
        if(action.tapEnabled) {
            spanned1.setSpan(new StyleSpan(Typeface.BOLD), 0, label1.length(), 33);
        } else {
            spanned1.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, label1.length(), 33);
            spanned1.setSpan(new StrikethroughSpan(), 0, label1.length(), 33);
        }

        SpannableStringBuilder spanned2 = new SpannableStringBuilder(label2);
        if(action.longTapEnabled) {
            spanned2.setSpan(new StyleSpan(Typeface.BOLD), 0, label2.length(), 33);
        } else {
            spanned2.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, label2.length(), 33);
            spanned2.setSpan(new StrikethroughSpan(), 0, label2.length(), 33);
        }

        SpannableStringBuilder result = (new SpannableStringBuilder(title1)).append("\n");
        result.append(spanned1).append("\n\n").append(title2).append("\n");
        result.append(spanned2);
        sectionView.setText(result);
    }
}
