/*
 * A DataHolder subclass that records a type code given at construction; its constructor passes the
 * fixed values 1 and false to the DataHolder constructor.
 */
package app.reader.ui2;

import app.reader.DataHolder;

import java.util.Map;

public final class PreferenceMapHandler extends DataHolder {
    public final int type;

    public PreferenceMapHandler(int type) {
        super(1, false);
        this.type = type;
    }

    @Override
    public final void setParams(Map map) {
    }

    private void applyControlPrefs(Map<String, Object> map) {

    }

    private void applyReaderPrefs(Map<String, Object> map) {

    }

    private void applyOverlayPrefs(Map<String, Object> map) {

    }

    private void applyScrollPrefs(Map<String, Object> map) {

    }

    private void applyNavigationPrefs(Map<String, Object> map) {

    }

}
