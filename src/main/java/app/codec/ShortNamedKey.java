/*
 * NamedKey subtype that only forwards the id and name.
 */
package app.codec;

public final class ShortNamedKey extends NamedKey {
    public ShortNamedKey(long id, String name) {
        super(id, name);
    }
}
