/*
 * NamedKey subtype that only forwards the id and name.
 */
package app.codec;

public final class TaggedNamedKey extends NamedKey {
    public TaggedNamedKey(long id, String name) {
        super(id, name);
    }
}
