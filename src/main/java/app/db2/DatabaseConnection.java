package app.db2;

import java.io.Closeable;

import sqlite.DbTransaction;

/**
 * Closeable, so it can be used in try-with-resources.
 */
public interface DatabaseConnection extends Closeable
{
    void setWriteAheadLoggingEnabled( boolean enabled );
    DbTransaction getStatement();
}
