/*
 * NamedKey subtype that only forwards the id and name.
 */
package app.codec;

public final class LongNamedKey extends NamedKey {
    public LongNamedKey(long id, String name) {
        super(id, name);
    }
}
