/*
 * Pairs a tag, checked by Checks.notNull, with an unchecked value.
 */
package app.prefs;

import app.util.Checks;

public final class TaggedValue {
    public final String tag;
    public final String value;

    public TaggedValue(String tag, String value) {
        Checks.notNull("tag", tag);
        this.tag = tag;
        this.value = value;
    }
}
