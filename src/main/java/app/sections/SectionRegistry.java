package app.sections;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.toolbar.ToolbarButtonController;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the reader's toolbar buttons. Each button class is registered with its default
 * place: 1 the pool of unplaced buttons, 2 the top bar, 3 the plugin bar. attach builds one
 * button of each class and sorts them into the three lists, following the order saved by the
 * button editor in "reader_buttons_position" ("tag:place;" with place 0 pool, 1 top bar, 2 plugin
 * bar); buttons missing from that string keep their default place.
 */
public final class SectionRegistry {
    public final int kind;
    public final LinkedHashMap<Class<? extends ToolbarButtonController>, Integer> registered = new LinkedHashMap<>();
    public final ArrayList<ToolbarButtonController> allButtons = new ArrayList<>();
    public final ArrayList<ToolbarButtonController> topBarButtons = new ArrayList<>();
    public final ArrayList<ToolbarButtonController> pluginButtons = new ArrayList<>();

    public SectionRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * A class registered again keeps its first place in the order and takes the new section.
     */
    public final void register(int section, Class<? extends ToolbarButtonController> type) {
        registered.put(type, section);
    }

    /**
     * Builds the buttons for the given context; clickable is passed to each button (the editor
     * screen builds them unclickable, so they can be dragged).
     */
    public final void attach(Context context, boolean clickable) {
        allButtons.clear();
        topBarButtons.clear();
        pluginButtons.clear();
        ArrayList<ToolbarButtonController> built = new ArrayList<>();
        for (Map.Entry<Class<? extends ToolbarButtonController>, Integer> entry : registered.entrySet()) {
            try {
                built.add(entry.getKey().getConstructor(Context.class, Boolean.class).newInstance(context, clickable));
            } catch (Exception e) {
                e.printStackTrace();
                built.add(null);
            }
        }
        String saved = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("reader_buttons_position", "");
        if (saved != null && !saved.isEmpty()) {
            for (String item : saved.split(";")) {
                int sep = item.indexOf(':');
                if (sep <= 0) continue;
                try {
                    int tag = Integer.parseInt(item.substring(0, sep).trim());
                    int place = Integer.parseInt(item.substring(sep + 1).trim());
                    for (int i = 0; i < built.size(); i++) {
                        ToolbarButtonController button = built.get(i);
                        if (button != null && button.getConfig().tag == tag) {
                            listForPlace(place).add(button);
                            built.set(i, null);
                            break;
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        int i = 0;
        for (Integer section : registered.values()) {
            ToolbarButtonController button = built.get(i++);
            if (button != null) listForPlace(section - 1).add(button);
        }
    }

    public final ArrayList<ToolbarButtonController> listForPlace(int place) {
        if (place == 1) return topBarButtons;
        if (place == 2) return pluginButtons;
        return allButtons;
    }

    public final void addTopBarButtons(ViewGroup container, Fragment host) {
        addButtons(topBarButtons, container, host);
    }

    public final void addPluginButtons(ViewGroup container, Fragment host) {
        addButtons(pluginButtons, container, host);
    }

    public final void addAllButtons(ViewGroup container) {
        addButtons(allButtons, container, null);
    }

    public static void addButtons(ArrayList<ToolbarButtonController> buttons, ViewGroup container, Fragment host) {
        for (ToolbarButtonController button : buttons) {
            button.host = host;
            button.attachTo(container);
        }
    }

    /**
     * Takes every button out of its bar and drops its host, before another reader takes the bars.
     */
    public final void clear() {
        for (int place = 0; place < 3; place++) {
            for (ToolbarButtonController button : listForPlace(place)) {
                if (button.button != null && button.button.getParent() != null) {
                    ((ViewGroup) button.button.getParent()).removeView(button.button);
                }
                button.host = null;
            }
        }
    }

    /**
     * Drops every button's host, then tells the button that its reader is gone: a closing reader
     * (whose comic may never have opened) is no longer read by its buttons.
     */
    public final void release() {
        for (int place = 0; place < 3; place++) {
            for (ToolbarButtonController button : listForPlace(place)) {
                button.host = null;
                button.onDetached();
            }
        }
    }
}
