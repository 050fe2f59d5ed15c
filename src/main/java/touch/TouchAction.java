package touch;

import app.reader.action.ReaderAction;
import app.reader.action.TapZone;

/**
 * What one tap zone of the reader does: the action for a tap and for a long tap, each with its
 * enabled flag (stored as [zone, tap, tapEnabled, longTap, longTapEnabled] in
 * "touch_reader_touch_actions").
 */
public final class TouchAction {
    public final TapZone zone;
    public final ReaderAction tapAction;
    public final boolean tapEnabled;
    public final ReaderAction longTapAction;
    public final boolean longTapEnabled;

    public TouchAction(TapZone zone, ReaderAction tapAction, boolean tapEnabled, ReaderAction longTapAction, boolean longTapEnabled) {
        this.zone = zone;
        this.tapAction = tapAction;
        this.tapEnabled = tapEnabled;
        this.longTapAction = longTapAction;
        this.longTapEnabled = longTapEnabled;
    }

    public static TouchAction create(TapZone zone, ReaderAction tapAction, boolean tapEnabled, ReaderAction longTapAction, boolean longTapEnabled) {
        return new TouchAction(zone, tapAction, tapEnabled, longTapAction, longTapEnabled);
    }
}
