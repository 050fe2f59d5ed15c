/*
 * NamedKey subtype that only forwards the id and name.
 */
package app.codec;

public final class PrefixNamedKey extends NamedKey {
    public PrefixNamedKey(long id, String name) {
        super(id, name);
    }
}
