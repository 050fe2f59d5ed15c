/*
 * Holds the captured property values for one view, keyed by string, plus the transitions that
 * target it. Two instances are equal when they refer to the same view object and hold equal value
 * maps. targetedTransitions is ignored by both equals and hashCode.
 */
package app.transition;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.metadata.util.ConnectionType;
import app.util.PathUtils;

public final class TransitionValues {
    public final ArrayList<Transition> targetedTransitions = new ArrayList();
    public final HashMap<String, Object> values = new HashMap();
    public final View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof TransitionValues)) {
            return false;
        }
        TransitionValues transitionValues = (TransitionValues) object;
        // Views are compared by identity and maps by content.
        if (this.view == transitionValues.view && this.values.equals(transitionValues.values)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals; a null view makes this throw.
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }

    @Override
    public final String toString() {
        String stringBuilder;
        StringBuilder builder = ConnectionType.builderOf("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n", "    view = ");
        builder.append(this.view);
        builder.append("\n");
        stringBuilder = builder.toString();
        stringBuilder = PathUtils.concat(stringBuilder, "    values:");
        // Each value becomes an indented "key: value" line, in HashMap iteration order.
        Iterator<String> it = this.values.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            stringBuilder = (stringBuilder + "    " + key + ": " + this.values.get(key) + "\n");
        }
        return stringBuilder;
    }
}
