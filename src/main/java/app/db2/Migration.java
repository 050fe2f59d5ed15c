/*
 * A named migration step that applies its changes through a StatementBinder.
 */
package app.db2;

public interface Migration
{
    String getName();
    void migrate( StatementBinder connection );
}
