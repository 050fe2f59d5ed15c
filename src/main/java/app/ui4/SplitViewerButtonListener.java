/*
 * Shared click handler for the buttons of the reader-layout setup screen, with op picking the
 * action. Ops 1, 2 and 9 set control-bar positions 2, 3 and 0, and any unlisted op sets 1. Ops 5
 * to 8 each toggle one expandable editor section, and op 4 acts as back. Op 0 saves the current
 * button arrangement and op 3 resets it. Both of these work on the "reader_buttons_position"
 * string preference: op 0 writes it and op 3 empties it.
 */
package app.ui4;

import android.view.View;

import app.sections.SectionRegistry;
import app.reader.ReaderUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;

import java.util.ArrayList;

public final class SplitViewerButtonListener implements View.OnClickListener {
    public final int op;
    public final SplitViewerSetupActivity host;

    public SplitViewerButtonListener(SplitViewerSetupActivity activity, int op) {
        this.op = op;
        this.host = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (op) {
            case 1: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                host.setControlBarPosition(2);
                return;
            }
            case 2: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                host.setControlBarPosition(3);
                return;
            }
            case 6: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;

                View stylingOptionsView = host.findViewById(R.id.edit_visibility_view);

                // A visible section goes to expandHeight and a hidden one to expandView, so the
                // call chosen follows the section's visibility at each click. Ops 5, 7 and 8
                // repeat this pattern for their own view ids.
                if (stylingOptionsView.getVisibility() == View.VISIBLE) {
                    ReaderUtils.expandHeight(stylingOptionsView);
                } else {
                    ReaderUtils.expandView(stylingOptionsView);
                }
                return;
            }
            case 4: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                host.onBackPressed();
                return;
            }
            case 0: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                saveCurrentButtonsPosition();
                return;
            }
            case 7: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                View actionsView = host.findViewById(R.id.edit_gesture_view);

                if (actionsView.getVisibility() == View.VISIBLE) {
                    ReaderUtils.expandHeight(actionsView);
                } else {
                    ReaderUtils.expandView(actionsView);
                }
                // break leaves a switch that has nothing after it, so it has the same effect as
                // the return used in the other cases.
                break;
            }

            case 3: {
                // The reset runs in a fixed order. It clears the helper's three lists, which must
                // be ArrayLists for the casts, registers the plugins, empties the three button
                // rows and stores an empty layout string. Only then does it rebuild the rows
                // through the helper.
                SectionRegistry helper = host.layoutHelper;

                ((ArrayList) helper.allButtons).clear();
                ((ArrayList) helper.topBarButtons).clear();
                ((ArrayList) helper.pluginButtons).clear();

                host.registerPlugins();

                host.pluginsBarView.removeAllViews();
                host.topBarButtons.removeAllViews();
                host.allButtonsLayout.removeAllViews();

                // The key is stored as an empty string rather than removed, which is the same
                // value that saving three empty rows would produce.
                KuroReaderApp.getInstance().prefs.saveString("reader_buttons_position", "");

                host.layoutHelper.attach(host, false);
                host.layoutHelper.addPluginButtons(host.pluginsBarView, null);
                host.layoutHelper.addTopBarButtons(host.topBarButtons, null);
                host.layoutHelper.addAllButtons(host.allButtonsLayout);
                // Long-click listeners are installed after the rows are refilled, so they reach
                // the children that were just added.
                host.setupLongClickListeners();

                app.dialogs.MessageDialog.show(host, R.drawable.ic_save_warning,
                        R.string.set_buttons_position_reset_message, 0);
                return;
            }

            case 9: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                host.setControlBarPosition(0);
                return;
            }
            case 8: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;

                View positionEditorView = host.findViewById(R.id.edit_position_view);

                if (positionEditorView.getVisibility() == View.VISIBLE) {
                    ReaderUtils.expandHeight(positionEditorView);
                } else {
                    ReaderUtils.expandView(positionEditorView);
                }
                return;
            }
            case 5: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;

                View actionsView = host.findViewById(R.id.style_edit_controls);

                if (actionsView.getVisibility() == View.VISIBLE) {
                    ReaderUtils.expandHeight(actionsView);
                } else {
                    ReaderUtils.expandView(actionsView);
                }
                return;
            }
            // Op 3 and every op not listed above, including negative values, end here and select
            // position 1.
            default: {
                int invalidPos = SplitViewerSetupActivity.DEFAULT_VALUE;
                host.setControlBarPosition(1);
                return;
            }
        }
    }

    /**
     * Serializes the rows as "tag:row;" entries in child order, using 0 for all buttons, 1 for the
     * top bar and 2 for the plugins bar. For example, tags a and b in the all-buttons row and c in
     * the top bar give "a:0;b:0;c:1;". Children without a tag are skipped, and each tag is written
     * through its toString.
     */
    private void saveCurrentButtonsPosition() {
        SplitViewerSetupActivity ref = host;

        StringBuilder buttons = new StringBuilder();
        for (int i = 0; i < ref.allButtonsLayout.getChildCount(); i++) {
            Object v = ref.allButtonsLayout.getChildAt(i).getTag();
            if (v != null) {
                buttons.append(v);
                buttons.append(":0;");
            }
        }
        for (int i = 0; i < ref.topBarButtons.getChildCount(); i++) {
            Object v = ref.topBarButtons.getChildAt(i).getTag();
            if (v != null) {
                buttons.append(v);
                buttons.append(":1;");
            }
        }
        for (int i = 0; i < ref.pluginsBarView.getChildCount(); i++) {
            Object v = ref.pluginsBarView.getChildAt(i).getTag();
            if (v != null) {
                buttons.append(v);
                buttons.append(":2;");
            }
        }
        KuroReaderApp.getInstance().prefs.saveString("reader_buttons_position", buttons.toString());
        ref.unsavedChanges = true;
        // The confirmation dialog appears only after the string has been written and the flag has
        // been set.
        app.dialogs.MessageDialog.show(ref, R.drawable.ic_save_outline, R.string.set_buttons_position_saved, 0);
    }
}
