package app.reader.ui2;

import app.reader.DataHolder;

import java.util.Map;

/**
 * Exit shared-element callback set before a single book is opened (1 from the file list, 2 from
 * the library). Like PreferenceMapHandler it maps nothing itself, so the shared views are matched
 * by their transition names; reason tells which list started the viewer.
 */
public final class ActivityStartReason extends DataHolder {
    public final int reason;

    public ActivityStartReason(int reason) {
        super(1, false);
        this.reason = reason;
    }

    @Override
    public final void setParams(Map map) {
    }
}
