/*
 * Base for list rows, each reporting a position index and a type code (0 comic, 1 header).
 */
package app.model2;

public abstract class ListItem {
    public abstract int getIndex();
    public abstract int getType();
}
