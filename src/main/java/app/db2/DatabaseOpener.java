package app.db2;

import config.DatabaseConfiguration;

/**
 * Opens a connection from a configuration. The returned connection is Closeable and should be
 * closed by the caller.
 */
public interface DatabaseOpener
{
    DatabaseConnection open( DatabaseConfiguration config );
}
